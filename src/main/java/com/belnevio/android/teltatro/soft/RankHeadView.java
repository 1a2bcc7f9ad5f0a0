/*
 * Fills a three-slot header (gold, silver, copper) from a list of app beans. Each slot gets an
 * icon, a name, a ProgressButton that calls AppStateBusiness.excuteFunction, and a tap area that
 * opens DetailActivity with the bean's detailUrl. The constructor inflates the layout, binds and
 * fills the views, and registers the instance with SystemEvent for install, uninstall, app change
 * and upgrade. On install, uninstall or app change, onEvent resets each filled slot's button and
 * sets its text again. clearListeners removes the same four registrations.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;

import java.util.List;

/**
 * 排行榜的headview
 */
public class RankHeadView implements SystemEvent.EventListener {

	private LinearLayout mView = null;
	private Context mContext = null;

	private ImageView gold_iv, silver_iv, copper_iv;
	private TextView gold_tv, silver_tv, copper_tv;
	private ProgressButton gold_pb, silver_pb, copper_pb;
	private List<AppBean> mList;

	private LinearLayout gold_btn;

	private LinearLayout silver_btn;

	private LinearLayout copper_btn;

	private AppBean goldBean;

	private AppBean silverBean;

	private AppBean copperBean;

	public RankHeadView(final Context context, List<AppBean> list,
			ViewGroup parentView) {
		mContext = context;
		mList = list;
		// attachToRoot is false, so parentView only supplies layout parameters and the header is
		// not added to it here.
		mView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.rankhead_layout, parentView, false);
		findViews();
		setViews();
		setListeners();

		// From here on the instance receives events until clearListeners removes these four
		// registrations.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
	}

	private void findViews() {
		gold_iv = (ImageView) mView.findViewById(R.id.gold_iv);
		silver_iv = (ImageView) mView.findViewById(R.id.silver_iv);
		copper_iv = (ImageView) mView.findViewById(R.id.copper_iv);

		gold_tv = (TextView) mView.findViewById(R.id.gold_tv);
		silver_tv = (TextView) mView.findViewById(R.id.silver_tv);
		copper_tv = (TextView) mView.findViewById(R.id.copper_tv);

		gold_pb = (ProgressButton) mView.findViewById(R.id.gold_pb);
		silver_pb = (ProgressButton) mView.findViewById(R.id.silver_pb);
		copper_pb = (ProgressButton) mView.findViewById(R.id.copper_pb);

		gold_btn = (LinearLayout) mView.findViewById(R.id.gold_btn);
		silver_btn = (LinearLayout) mView.findViewById(R.id.silver_btn);
		copper_btn = (LinearLayout) mView.findViewById(R.id.copper_btn);
	}

	private void setViews() {
		UiHelper.updateAppProgress(mView);

		// Slots are filled only when the list has exactly three items. With null, fewer or more,
		// the beans stay null and the views keep their layout defaults. Later event refreshes then
		// skip every slot.
		if (mList != null && mList.size() == 3) {
			goldBean = mList.get(0);
			silverBean = mList.get(1);
			copperBean = mList.get(2);

			// A null entry among the three leaves just that slot unfilled, with no listeners set
			// on it.
			if (goldBean != null) {
				PandaImageHelper.load(gold_iv, goldBean.logo,
						R.drawable.default_app_icon);
				gold_tv.setText(goldBean.name);
				final ProgressButton tmpb = gold_pb;
				gold_pb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the goldBean field when clicked and passes it along with this
						// slot's button.
						AppStateBusiness.excuteFunction(mContext, goldBean,
								tmpb);
					}
				});

				gold_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = goldBean.detailUrl;
						Intent intent = new Intent(mContext,
								DetailActivity.class);
						intent.putExtra("URL", url);
						mContext.startActivity(intent);
					}
				});

				// notifyDataHeadView repeats this reset, text and tag sequence on each refresh;
				// the tag is the bean's resId.
				gold_pb.resetButton();
				AppStateBusiness.setBtnText(mContext, goldBean, gold_pb);
				gold_pb.setTag(goldBean.resId);
			}

			if(silverBean != null) {
				PandaImageHelper.load(silver_iv, silverBean.logo,
						R.drawable.default_app_icon);
				silver_tv.setText(silverBean.name);
				final ProgressButton tmpb = silver_pb;
				silver_pb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppStateBusiness.excuteFunction(mContext, silverBean,
								tmpb);
					}
				});

				silver_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = silverBean.detailUrl;
						Intent intent = new Intent(mContext,
								DetailActivity.class);
						intent.putExtra("URL", url);
						mContext.startActivity(intent);
					}
				});
				silver_pb.resetButton();
				AppStateBusiness.setBtnText(mContext, silverBean, silver_pb);
				silver_pb.setTag(silverBean.resId);
			}

			if(copperBean != null) {
				PandaImageHelper.load(copper_iv, copperBean.logo,
						R.drawable.default_app_icon);
				copper_tv.setText(copperBean.name);
				final ProgressButton tmpb = copper_pb;
				copper_pb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppStateBusiness.excuteFunction(mContext, copperBean,
								tmpb);
					}
				});

				copper_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = copperBean.detailUrl;
						Intent intent = new Intent(mContext,
								DetailActivity.class);
						intent.putExtra("URL", url);
						mContext.startActivity(intent);
					}
				});
				copper_pb.resetButton();
				AppStateBusiness.setBtnText(mContext, copperBean, copper_pb);
				copper_pb.setTag(copperBean.resId);
			}
		}
	}

	private void setListeners() {

	}

	public View getRankHeadView() {
		return mView;
	}

	/**
	 * Refreshes only the buttons, not icons or names, and only for slots whose bean was set by
	 * setViews.
	 */
	private void notifyDataHeadView() {

		// 当程序安装或卸载需要对headview进行更新
		if (goldBean != null) {
			gold_pb.resetButton();
			AppStateBusiness.setBtnText(mContext, goldBean, gold_pb);
			gold_pb.setTag(goldBean.resId);
		}

		if(silverBean != null) {
			silver_pb.resetButton();
			AppStateBusiness.setBtnText(mContext, silverBean, silver_pb);
			silver_pb.setTag(silverBean.resId);
		}

		if(copperBean != null) {
			copper_pb.resetButton();
			AppStateBusiness.setBtnText(mContext, copperBean, copper_pb);
			copper_pb.setTag(copperBean.resId);
		}
	}

	/**
	 * Removes the same four event types registered in the constructor.
	 */
	public void clearListeners() {
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		// Only these three of the four registered types trigger a refresh; an upgrade event is
		// received and ignored.
		if (eventType == SystemEventConst.EVENT_TYPE_INSTALL
				|| eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
				|| eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
			notifyDataHeadView();
		}
	}
}
