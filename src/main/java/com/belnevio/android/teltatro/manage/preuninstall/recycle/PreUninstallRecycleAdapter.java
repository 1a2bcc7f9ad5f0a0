/*
 * Backs a list of recycled package beans with checkable rows and keeps the checked rows in a map
 * keyed by APK path. getView reuses rows through a holder and sets each check box from the map. A
 * click on the row is routed into the check box, so both paths update the map the same way. After
 * each bind, each check change and each empty count, allSelectedCtrl compares the map size with
 * the data size and tells the listener when the list enters or leaves the all-selected state.
 * Callers edit the lists returned by getData and getSelectedData directly and then refresh the
 * adapter.
 */
package com.belnevio.android.teltatro.manage.preuninstall.recycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreUninstallRecycleAdapter extends BaseAdapter {
	/**
	 * 上下文环境
	 */
	private Context mCtx;
	/**
	 * 数据源
	 */
	private List<PreUninstallRecycleBean> mData;
	/**
	 * Last all-selected state sent to the listener, so allSelectedCtrl sends false only once after
	 * the list stops being all selected, not on every later check change.
	 */
	private boolean mAllSelected = false;
	/**
	 * 选中的数据源
	 */
	private Map<String, PreUninstallRecycleBean> mSelectedData;
	private OnAllSelectedListener mOnAllSelectedListener;
	
	
	public PreUninstallRecycleAdapter (Context ctx) {
		mCtx = ctx;
		mData = new ArrayList<PreUninstallRecycleBean>();
		mSelectedData = new HashMap<String, PreUninstallRecycleBean>();
	}
	
	/**
	 * 外界设置是否全选监听接口
	 * @param l 监听接口
	 */
	public void setOnAllSelectedListener(OnAllSelectedListener l) {
		mOnAllSelectedListener = l;
	}
	
	/**
	 * 获取数据源
	 * @return 数据源
	 */
	public List<PreUninstallRecycleBean> getData() {
		return mData;
	}
	
	/**获取选中的数据
	 * @return Map集合，以安装包路径为键，值为PreUninstallRecycleBean对象
	 */
	public Map<String, PreUninstallRecycleBean> getSelectedData() {
		return mSelectedData;
	}
	
	/**获取选中的个数
	 * @return
	 */
	public int getSelectedNum() {
		return mSelectedData.size();
	}

	@Override
	public int getCount() {
		final int count = mData.size();
		// An empty list draws no rows, so getView never calls allSelectedCtrl; checking here lets
		// the listener hear false when the last row goes away while all rows were selected.
		if (count == 0) {
			allSelectedCtrl();
		}
		return count;
	}

	@Override
	public PreUninstallRecycleBean getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder holder;
		if (convertView == null) {
			convertView = createItem();
			holder = initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DataHolder) convertView.getTag();
		}
		setViewContent(convertView, holder, getItem(position), position);
		return convertView;
	}

	/**设置视图内容
	 * @param convertView
	 * @param holder
	 * @param position
	 */
	private void setViewContent(View convertView, final DataHolder holder, 
			final PreUninstallRecycleBean bean, final int position) {
		
		holder.nameView.setText(bean.getSoftName());
		holder.sizeView.setText(bean.getPackageSize());
		holder.iconView.setImageDrawable(bean.getIcon());
		// The listener is cleared before setChecked because a recycled row still carries the
		// previous bean's listener, which would otherwise add or remove that old bean in the map.
		holder.selectView.setOnCheckedChangeListener(null);
		holder.selectView.setChecked(mSelectedData.containsKey(bean.getApkPath()));
		holder.selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					if(!mSelectedData.containsKey(bean.getApkPath())) {
						mSelectedData.put(bean.getApkPath(), bean);
					}
				} else {
					if(mSelectedData.containsKey(bean.getApkPath())) {
						mSelectedData.remove(bean.getApkPath());
					}
				}
				allSelectedCtrl();
			}
		});
		
		// A click anywhere on the row flips the check box, which then runs the check listener
		// above, so the map is updated in one place.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.selectView.setChecked(!holder.selectView.isChecked());
			}
		});
		allSelectedCtrl();
		
	}
	
	/**全选监听控制
	 */
	private void allSelectedCtrl() {
		if (mOnAllSelectedListener != null) {
			// Compares counts only, not keys: with 3 rows and 3 checked paths it reports true. An
			// empty list is never all selected, and false is sent only if the last report was
			// true.
			if (mSelectedData.size() >= mData.size() && mData.size() != 0) {
				mOnAllSelectedListener.onAllSelected(true);
				mAllSelected = true;
			} else if (mAllSelected) {
				mOnAllSelectedListener.onAllSelected(false);
				mAllSelected = false;
			}
		}
	}
	/**
	 * 初始化视图控件参数
	 * @param convertView 
	 * @return holder
	 */
	private DataHolder initHolder(View convertView) {
		DataHolder holder = new DataHolder();
		holder.iconView = (ImageView) convertView.findViewById(R.id.icon_item_img);
		holder.nameView = (TextView) convertView.findViewById(R.id.name_item_txt);
		holder.sizeView = (TextView) convertView.findViewById(R.id.size_item_txt);
		holder.selectView = (CheckBox) convertView.findViewById(R.id.select_item_chk);
		return holder;
	}
	
	/**
	 * 创建每一个项的对象
	 * @return 每一项的对象
	 */
	private View createItem() {
		return View.inflate(mCtx, R.layout.pre_uninstall_recycle_item, null);
	}
	
	class DataHolder {
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		CheckBox selectView;
	}
	
	public interface OnAllSelectedListener {
		/**全选状态发生改变时处理
		 * @param status true全选
		 */
		public void onAllSelected(boolean status);
	}
}
