/*
 * Builds the safety section of an app detail page from the bean's safeInfo. initView inflates the
 * layout and can add an official badge. It then takes four warning categories, scanProvider, ad,
 * privacy and pay. For each active one it puts a summary icon in a horizontal row and detail rows
 * in a collapsible panel. Each icon adds to count and size, and these decide whether the runnable
 * is posted through the handler to slide the row sideways. A report link opens a dialog holding a
 * WebView, and that page's JavaScript closes the dialog through a bridge; formatWarnCateTextView
 * and getStateColor turn a state value into a drawable and a text colour.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.bean.WarnBean;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.web.BaseWebClient;
import com.belnevio.android.teltatro.web.JavaScriptIFC;

import java.util.List;

/**
 * The constructor passes the context and bean to DetailAppModule, which supplies the mContext and
 * mBean fields used throughout.
 */
public class AppAuthenticationModule extends DetailAppModule {
    /**
     * Assigned only inside initView when safeInfo is present. The runnable animates this row, and
     * it is posted only after that assignment.
     */
    LinearLayout warnIconLayout;
    /**
     * count is a rough width estimate for the icon row: 80 for the official badge and 110 per
     * shown category. size is the number of icons added. Nothing in this class resets either
     * field, so each further initView call adds to the earlier totals.
     */
    int count = 0, size = 0;

    AppAuthenticationModule(Context ctx, SoftDetialBean Bean) {
        super(ctx, Bean);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the module. The
     * delayed post in initView then runs the animation on that thread.
     */
    private Handler handler = new Handler();

    // Scrolls the warning icon row to the left when it does not fit on screen
    public Runnable runnable = new Runnable() {
        // Each run plays the slide once. It is posted once per qualifying initView call and is
        // never re-posted from here.
        @Override
        public void run() {

            AnimationSet set = new AnimationSet(true);

            // Moves the row from its own position to one full width of itself to the left, with no
            // vertical motion. A 300 px wide row ends 300 px to the left of where it started.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            set.addAnimation(animation);
            set.setDuration(3000);
            // With fillAfter false the row snaps back to its laid-out position once the 3000 ms
            // slide ends, instead of staying off-screen.
            set.setFillAfter(false);
            warnIconLayout.startAnimation(set);
        }
    };

    /**
     * Text colours picked by getStateColor: state 0 or 1 gives green, 2 gives the yellow value, 3
     * gives red and 4 gives gray.
     */
    static final int COLOR_GREEN = Color.rgb(113, 167, 1);
    static final int COLOR_YELLOW = Color.rgb(248, 105, 0);
    static final int COLOR_RED = Color.rgb(221, 3, 3);
    static final int COLOR_GRAY = Color.rgb(118, 118, 118);

    /**
     * Returns the inflated view in every outcome. When safeInfo is null it comes back exactly as
     * inflated. When any step inside the try throws, the view is returned hidden.
     */
    public View initView() {
        View mLayout = null;
        try {
            mLayout = View.inflate(mContext, R.layout.app_detail_module_authentication, null);
            final WarnBean bean = mBean.safeInfo;
            // Without safety info no listeners are attached and no rows are built.
            if (bean != null) {
                LinearLayout brief = (LinearLayout) mLayout.findViewById(R.id.brief);
                final LinearLayout power = (LinearLayout) mLayout.findViewById(R.id.powerlayout);
                final RelativeLayout powerContainer = (RelativeLayout) mLayout.findViewById(R.id.powercontainer);
                warnIconLayout = (LinearLayout) mLayout.findViewById(R.id.warnicon);

                final Button powerBriefIcon = (Button) mLayout.findViewById(R.id.power_breif_layout);
                TextView reportText = (TextView) mLayout.findViewById(R.id.report);
                // The report link works even when no warning category is present, because it is
                // wired before any category checks.
                reportText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NdWrapAnalytics.onEvent(mContext, 181017);
                        final View view = View.inflate(mContext, R.layout.app_report_custorm_dialog, null);
                        final WebView reportView = (WebView) view.findViewById(R.id.report_webview);

                        // The report page address is the fixed base URL plus a fixed path. Next,
                        // the app's resource id is added as resid, and then the shared parameters
                        // are added by UrlManager, so the loaded URL carries both.
                        String reportUrl = new StringBuilder().append(SystemConst.BASE_URL)
                                .append("/soft/phone/Report.aspx?act=265").toString();
                        UrlParse parse = new UrlParse(reportUrl);
                        parse.putValue("resid", new StringBuilder().append(mBean.resId).toString());
                        UrlManager.setCommonUrlParam(parse);
                        // JavaScript must be on for the report page to reach the bridge registered
                        // below.
                        reportView.getSettings().setJavaScriptEnabled(true);
                        reportView.setWebViewClient(new BaseWebClient(mContext));
                        reportView.loadUrl(parse.toString());

                        final SystemAlertDialog reportDialog = new SystemAlertDialog.Builder(mContext)
                                .setTitle(R.string.app_detail_report_title).setView(view).create();
                        // Pages in this WebView reach this object under the name "Android".
                        // Calling closeReportWindow always dismisses the dialog, and a success
                        // toast appears only when the page passes true.
                        reportView.addJavascriptInterface(new JavaScriptIFC() {
                            public void closeReportWindow(boolean reportResult) {
                                reportDialog.dismiss();
                                if (reportResult) {
                                    ToastUtil.showToast(mContext, R.string.app_detail_report_success);
                                }
                            }
                        }, "Android");
                        reportDialog.show();
                    }
                });

                // setTextSize(float) takes scaled-pixel units, so this is 14 sp; detail context
                // lines use 13 sp.
                float commTextsize = 14;
                // Official apps get an icon-only TextView plus a green label in the icon row. This
                // adds 80 to count and 1 to size before any category is counted.
                if (AppTypeBusiness.isOfficalType(mBean.appType)) {
                    TextView textView = new TextView(mContext);
                    textView.setTextColor(getStateColor(COLOR_GREEN));
                    textView.setSingleLine();
                    textView.setText(mContext.getString(R.string.app_detail_official_type));
                    textView.setCompoundDrawablePadding(4);

                    TextView officialIcon = new TextView(mContext);
                    officialIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_state_safe, 0, 0, 0);

                    warnIconLayout.addView(officialIcon);

                    textView.setTextSize(commTextsize);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(10, 0, 0, 0);
                    textView.setLayoutParams(lp);
                    warnIconLayout.addView(textView);
                    count += 80;
                    size++;
                }

                // 扫描结果
                WarnBean.WarnCategory scanCate = bean.warnCategorys.get("scanProvider");

                // A category that is missing from the map or has state 0 is skipped entirely. It
                // adds no icon, no detail rows and no width.
                if (scanCate != null && scanCate.state != 0) {

                    TextView scanIconView = new TextView(mContext);
                    // The two-argument overload gives the row icon a 10 px left margin only. The
                    // panel header uses 10 px on the left, 10 px on top and 5 px below to separate
                    // the sections.
                    formatWarnCateTextView(scanIconView, scanCate);
                    warnIconLayout.addView(scanIconView);

                    count += 110;
                    size++;

                    TextView scanIconDetailView = new TextView(mContext);
                    formatWarnCateTextView(scanIconDetailView, scanCate, 10, 10, 0, 5);
                    power.addView(scanIconDetailView);

                    // A null warnItems list throws inside the try, and the catch then hides the
                    // whole module.
                    List<WarnBean.WarnItem> items = scanCate.warnItems;

                    for (WarnBean.WarnItem item : items) {
                        // Items with state 0 or an empty title produce nothing; the remaining ones
                        // each get a horizontal row holding an icon and a label.
                        if (item != null && item.state != 0) {
                            String itemTitle = item.title;
                            if (!TextUtils.isEmpty(itemTitle)) {
                                LinearLayout itemlayout = new LinearLayout(mContext);
                                itemlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                                        LayoutParams.WRAP_CONTENT));
                                itemlayout.setOrientation(LinearLayout.HORIZONTAL);
                                itemlayout.setGravity(Gravity.CENTER_VERTICAL);
                                power.addView(itemlayout);
                                ImageView iconView = new ImageView(mContext);
                                // The icon is a fixed 14 dp square, converted to pixels by
                                // ScreenUtil. Its margins, like all the others here, are raw
                                // pixels.
                                LinearLayout.LayoutParams iconspamParam = new LinearLayout.LayoutParams(
                                        ScreenUtil.dip2px(14), ScreenUtil.dip2px(14));
                                iconspamParam.setMargins(10, 5, 0, 5);
                                iconView.setLayoutParams(iconspamParam);
                                PandaImageHelper.load(iconView, RemoteImage.getListIcon(item.icon), 0);
                                itemlayout.addView(iconView);
                                TextView itemView = new TextView(mContext);
                                itemView.setTextColor(Color.BLACK);
                                LinearLayout.LayoutParams itempspamParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);
                                itempspamParam.setMargins(0, 5, 0, 5);
                                itemView.setLayoutParams(itempspamParam);
                                itemView.setTextSize(commTextsize);
                                // Builds "title result-label:verdict". The verdict is the safe
                                // string only for state 1; any other nonzero state shows the
                                // unknown string.
                                String text = new StringBuilder().append(itemTitle)
                                        .append(" ")
                                        .append(mContext.getString(R.string.app_scanresult))
                                        .append(":")
                                        .append((item.state == 1 ? mContext
                                                .getString(R.string.app_scanresult_safe)
                                                : mContext.getString(R.string.app_scanresult_unknown)))
                                        .toString();
                                SpannableStringBuilder style = new SpannableStringBuilder(text);
                                int iconlen = 0, titlelen = 0;
                                // iconlen stays 0, so the colour span starts after the title plus
                                // the six characters of the literal " 扫描结果:". For a 3-character
                                // title the span starts at index 9 and runs to the end, colouring
                                // only the verdict. This lines up with the built text only when
                                // R.string.app_scanresult has the same four characters as that
                                // literal.
                                titlelen = iconlen + itemTitle.length() + " 扫描结果:".length();

                                // The verdict is coloured by the item's own state, not the
                                // category's, so one category can list items in different colours.
                                style.setSpan(new ForegroundColorSpan(getStateColor(item.state)), titlelen, text.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemView.setText(style);
                                itemlayout.addView(itemView);
                            }
                        }
                    }
                }

                //广告
                WarnBean.WarnCategory adCate = bean.warnCategorys.get("ad");

                // The ad category mirrors the scan category in the icon row and panel header. Its
                // items show only their title, indented 40 px, with no icon or verdict.
                if (adCate != null && adCate.state != 0) {

                    TextView adIconView = new TextView(mContext);
                    formatWarnCateTextView(adIconView, adCate);

                    warnIconLayout.addView(adIconView);

                    count += 110;
                    size++;

                    TextView adIconDetialView = new TextView(mContext);
                    formatWarnCateTextView(adIconDetialView, adCate, 10, 10, 0, 5);

                    power.addView(adIconDetialView);

                    List<WarnBean.WarnItem> items = adCate.warnItems;
                    for (WarnBean.WarnItem item : items) {
                        if (item != null && item.state != 0) {
                            if (!TextUtils.isEmpty(item.title)) {
                                TextView itemView = new TextView(mContext);
                                itemView.setText(item.title);
                                itemView.setTextColor(Color.BLACK);
                                itemView.setTextSize(commTextsize);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);
                                lp.setMargins(40, 0, 0, 0);
                                itemView.setLayoutParams(lp);
                                power.addView(itemView);
                            }
                        }
                    }
                }

                WarnBean.WarnCategory privacyCate = bean.warnCategorys.get("privacy");
                if (privacyCate != null && privacyCate.state != 0) {

                    TextView privacyIconView = new TextView(mContext);
                    formatWarnCateTextView(privacyIconView, privacyCate);

                    warnIconLayout.addView(privacyIconView);

                    count += 110;
                    size++;

                    TextView privacyIconDetailView = new TextView(mContext);
                    formatWarnCateTextView(privacyIconDetailView, privacyCate, 10, 10, 0, 5);

                    power.addView(privacyIconDetailView);

                    // Privacy items can give two lines, the title at 14 sp and the context text at
                    // 13 sp. Either line is left out when its string is empty.
                    List<WarnBean.WarnItem> items = privacyCate.warnItems;
                    for (WarnBean.WarnItem item : items) {
                        if (item != null && item.state != 0) {

                            // One LayoutParams object is shared by the title and context views of
                            // an item, so both get the same 40 px left indent.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            lp.setMargins(40, 0, 0, 0);

                            if (!TextUtils.isEmpty(item.title)) {
                                TextView itemView = new TextView(mContext);
                                itemView.setTextColor(Color.BLACK);
                                itemView.setTextSize(commTextsize);
                                itemView.setText(item.title);
                                itemView.setLayoutParams(lp);
                                power.addView(itemView);
                            }

                            if (!TextUtils.isEmpty(item.context)) {
                                TextView contentView = new TextView(mContext);
                                contentView.setText(item.context);
                                contentView.setTextColor(Color.BLACK);
                                contentView.setTextSize(commTextsize - 1);
                                contentView.setLayoutParams(lp);
                                power.addView(contentView);
                            }
                        }
                    }
                }

                // The pay category is built exactly like privacy, and it counts toward count and
                // size in the same way.
                WarnBean.WarnCategory payCate = bean.warnCategorys.get("pay");
                if (payCate != null && payCate.state != 0) {

                    TextView payIconView = new TextView(mContext);
                    formatWarnCateTextView(payIconView, payCate);

                    warnIconLayout.addView(payIconView);

                    count += 110;
                    size++;

                    TextView payIconDetailView = new TextView(mContext);
                    formatWarnCateTextView(payIconDetailView, payCate, 10, 10, 0, 5);

                    power.addView(payIconDetailView);

                    List<WarnBean.WarnItem> items = payCate.warnItems;
                    for (WarnBean.WarnItem item : items) {
                        if (item != null && item.state != 0) {

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            lp.setMargins(40, 0, 0, 0);

                            if (!TextUtils.isEmpty(item.title)) {
                                TextView itemView = new TextView(mContext);
                                itemView.setTextColor(Color.BLACK);
                                itemView.setTextSize(commTextsize);
                                itemView.setText(item.title);
                                itemView.setLayoutParams(lp);
                                power.addView(itemView);
                            }

                            if (!TextUtils.isEmpty(item.context)) {
                                TextView contentView = new TextView(mContext);
                                contentView.setText(item.context);
                                contentView.setTextColor(Color.BLACK);
                                contentView.setTextSize(commTextsize - 1);
                                contentView.setLayoutParams(lp);
                                power.addView(contentView);
                            }
                        }
                    }
                }

                // Only scan, ad and privacy decide whether the toggle is wired and the brief area
                // is shown. If pay is the only active category, its icon and rows are built but
                // brief is hidden.
                if ((scanCate != null && scanCate.state != 0)
                        || (adCate != null && adCate.state != 0)
                        || (privacyCate != null && privacyCate.state != 0)) {
                    powerBriefIcon.setOnClickListener(new View.OnClickListener() {

                        // Each toggle listener keeps its own open flag starting at false. The
                        // first click expands the panel, swaps in the close drawable and logs
                        // 181015; the next click collapses it and logs 181016.
                        private boolean visiable = false;

                        @Override
                        public void onClick(View v) {

                            if (this.visiable) {
                                NdWrapAnalytics.onEvent(mContext, 181016);
                                powerBriefIcon.setBackgroundResource(R.drawable.module_trigger_open_btn);
                                powerContainer.setVisibility(View.GONE);
                                power.setVisibility(View.GONE);
                                this.visiable = false;
                            } else {
                                NdWrapAnalytics
                                        .onEvent(mContext, 181015);
                                powerBriefIcon.setBackgroundResource(R.drawable.module_trigger_close_btn);
                                powerContainer.setVisibility(View.VISIBLE);
                                power.setVisibility(View.VISIBLE);
                                this.visiable = true;
                            }
                        }
                    });

                    // The slide starts 2 s later when count plus a 50 px allowance is wider than
                    // the screen, or when there are more than three icons. An official app with
                    // three categories gives count 80 + 330 = 410 and size 4, so it slides at any
                    // width. Two categories give count 220, which slides only on screens narrower
                    // than 270 px.
                    if (SystemVal.sysWidth < count + 50 || size > 3) {
                        handler.postDelayed(runnable, 2000);
                    }
                    brief.setVisibility(View.VISIBLE);
                } else {
                    brief.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            mLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
        return mLayout;
    }

    /**
     * Shorthand for a 10 px left margin and zero elsewhere, used for the icons in the summary row.
     */
    private void formatWarnCateTextView(TextView textView, WarnBean.WarnCategory cate) {
        formatWarnCateTextView(textView, cate, 10, 0, 0, 0);
    }

    /**
     * Static, so it can be called without a module instance. A null category or state 0 hides the
     * view instead of filling it.
     */
    public static void formatWarnCateTextView(TextView textView, WarnBean.WarnCategory cate, int marginleft,
                                              int marginTop, int marginRight, int marginBottom) {
        if (cate != null && cate.state != 0) {
            // States 1 to 4 each select a leading drawable. Any other nonzero state gets no
            // drawable but still shows the title in the default green.
            if (cate.state == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_state_safe, 0, 0, 0);
            } else if (cate.state == 2) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_state_risk, 0, 0, 0);
            } else if (cate.state == 3) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_state_possibility_risk, 0, 0, 0);
            } else if (cate.state == 4) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_state_credibility, 0, 0, 0);
            }
            textView.setCompoundDrawablePadding(4);
            textView.setTextColor(getStateColor(cate.state));
            textView.setText(cate.title);
            textView.setSingleLine();
            textView.setTextSize(14);

            // A fresh LayoutParams is made on each call, so margins set for one view never leak
            // into another.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(marginleft, marginTop, marginRight, marginBottom);

            textView.setLayoutParams(lp);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * State 0 and 1 share green, and any value outside 0 to 4 also falls back to green through the
     * initial assignment, because the switch has no default.
     */
    private static int getStateColor(final int state) {
        int color = COLOR_GREEN;
        switch (state) {
            case 0:
            case 1:
                color = COLOR_GREEN;
                break;
            case 2:
                color = COLOR_YELLOW;
                break;
            case 3:
                color = COLOR_RED;
                break;
            case 4:
                color = COLOR_GRAY;
                break;
        }
        return color;
    }
}
