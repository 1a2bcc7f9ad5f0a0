/*
 * Runs an app search and shows the results in a list. The constructor builds the first search URL
 * from the keyword and fills the static checksum that every URL builder here hashes, so it must
 * run before doRequest. doRequest fetches results through FetchDataHelper, turns each JSON item
 * into an AppBean with parseItem, and then, in onSuccessed, fills a header with theme, category
 * and column rows, a correction line and a row of related words from a second request, before
 * appending the beans to the list. Rows are bound in three stages: text in setViewContent, and
 * either cached state while scrolling or a full image load plus the download click handler.
 * Clicking a related word or the correction sets the static kfrom to 2 and asks the hosting
 * SearchActivity to search again.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsAppListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.ActionHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchSearchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果展示页面适配器
 */
public class SearchAppAdapter extends AbsAppListViewAdapter<SearchAppAdapter.ViewHolder>{
   
    /**
     * Log tag used by the callbacks and by the static URL builders.
     */
    public static String TAG="SearchAppAdapter";
  
    
    /**
     * When true, setViewContent puts the 1-based position before the name, so position 0 shows as
     * "1. name".
     */
    protected boolean isShowRank=false;
    
    Handler wordsHandler=new Handler(){};
    
    /**
     * Header views found in searchHeadView: relateWordView is hidden on a failed request and shown
     * when related words arrive, relateWordLayout holds one TextView per word, and correctView
     * appears only when the server returns a correction word.
     */
    private View relateWordView;      
    private LinearLayout relateWordLayout;
    private TextView correctView;
    
    /**
     * The order of steps matters: checksum is set before getSearchUrl, which hashes it, and the
     * static kfrom is read into the URL before it is cleared. A kfrom of 2 left by a related-word
     * click therefore goes into this search only. The URL passed to super is empty and is replaced
     * by mUrl right after.
     */
    public SearchAppAdapter(Context context, ListView view , String keyword,View searchHeadView) {
        super(context, view,"");
        // The fields are joined with "_$_": a fixed prefix, the firmware version, the device IMEI,
        // and a trailing separator. The field is static, so each new adapter overwrites the value
        // used by all URL builders.
        checksum = "7400_$_4_$_" + SystemVal.firmwareVersion + "_$_" +TelephoneUtil.getIMEI(context) +"_$_";
        mUrl=getSearchUrl(keyword, kfrom);
        mContext=context;
        // Puts kfrom back to 0 once this search's URL has used it, so later URLs report 0 until a
        // click sets it again.
        if(kfrom!=0){
           kfrom=0;
        }
        this.keyword=keyword;
        // The header layout must contain these three ids; the callbacks call setVisibility and
        // setText on them without null checks.
        correctView=(TextView) searchHeadView.findViewById(R.id.textView_correct);
        relateWordView=searchHeadView.findViewById(R.id.searchRelateWords);
        relateWordLayout=(LinearLayout) searchHeadView.findViewById(R.id.relateWords);
        // onSuccessed uses the inflater to create one cate_info_item row for each theme, category
        // or accepted column.
        mInflater=(LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void initCommonView(){
        // The loading view and the header container are created here; onSuccessed later adds its
        // entry rows to headView.
        mLoadView=new LoadingView(mContext, View.inflate(mContext, R.layout.common_loading, null));
        headView=new LinearLayout(mContext);
        // Vertical, so each added theme, category or column row stacks below the previous one.
        headView.setOrientation(LinearLayout.VERTICAL);
    }
    
    private LayoutInflater mInflater;
    
    /**
    * 点击条目的动作
    * @param view view对象
    * @param position 所属位置
    */
    @Override
    protected void onDataItemClick(View view, int position) {

        //点击进入普通详情页面,传入url地址.
        AppBean item=mBeanList.get(position);
        
        // detailUrl was filled by parseItem from the response's detail URL template.
        String url=item.detailUrl;

        // The item URL is parsed so that UrlManager can add the shared request parameters before
        // DetailActivity receives the full string under the "URL" extra.
        UrlParse urlParse=new UrlParse();
        urlParse.iniUrl(url);
        UrlManager.setCommonUrlParam(urlParse);
        Intent intent=new Intent(mContext,DetailActivity.class);
        intent.putExtra("URL", urlParse.toString());
        
        mContext.startActivity(intent);
    }
    
    /**
     * keyword is kept so that getRelateWordUrl can request related words for the same term once
     * results arrive.
     */
    private String keyword;
    /**
     * Static and shared by every instance; the constructor writes it and all three URL builders
     * hash it with MD5.
     */
    private static String checksum;
    /**
     * Static keyword-source code sent as kfrom: 0 by default, and set to 2 by related-word and
     * correction clicks just before a new search starts.
     */
    private static int kfrom=0;
    private DataLoadFinishListener mDataLoadListener;
    
    /**
     * The listener gets false when the request fails or returns an empty list, and true when at
     * least one result comes back.
     */
    public void setDataoadFinishListener(DataLoadFinishListener l){
        mDataLoadListener=l;
    }
    
    /**
     * 数据加载完成监听器
     */
    public interface DataLoadFinishListener{
        /**
         * 数据加载完成只回调的方法，
         * @param success 是否加载成功
         */
        void dataLoadFinish(boolean success);
    }
    
    /**
    * 执行网络请求
    * @param url 网络地址
    */
    @Override
    protected void doRequest(String url) {
        
        // The handle calls parseItem for each result item, then onSuccessed with the item list and
        // the header lists, or onError on failure.
        FetchDataHelper.request(url, new FetchSearchListHandle<AppBean>(){
            /**
             * 失败回调
            * 
            * @param statusCode
            *            状态码
            * @param errorMsg
            *            错误信息
             */     
            @Override
            public void onError(int statusCode, String errorMsg) {
                // If the header view is missing, the error is dropped: there is no error notice
                // and no listener callback.
                if(relateWordView != null){
                    notifyRequestError(errorMsg);
                    if(mDataLoadListener!=null)
                        mDataLoadListener.dataLoadFinish(false);
                    relateWordView.setVisibility(View.GONE);
                }
            }
            
            
            @Override
            public AppBean parseItem(JSONObject obj) throws JSONException {
                AppBean bean=new AppBean();
                // detailUrl and the download URL fields come from the handle, so each bean builds
                // its links from the response's shared templates.
                bean.initDataFromJsonOptimize(obj, this.detailUrl, this.downloadUrl,this.downloadUrl2);
                return bean;
            }
            
           

            /**
             * 成功获取数据回调
            * 
            * @param result
            *            请求结果
            * @param mTagList
            *            标签列表
            * @param mCateList
            *            分类列表
            * @param mColumnList
            *            栏目列表
            * @param wordList 纠正关键字
             */
            @Override
            public void onSuccessed(DataResult<AppBean> result,List<TagBean> mTagList,final List<CateBean> mCateList,final List<ColumnBean> mColumnList,final List<String> wordList){
                LogUtil.d("SearchAppAdapter", "SearchAppAdapter \u6570\u636e\u6210\u529f\u8fd4\u56de  result = "+result.recordCount+mTagList.size()+mCateList.size()+mColumnList.size()+wordList.size());
                // A request that succeeds with zero results still reports false, the same as an
                // error.
                if(mDataLoadListener!=null){
                    if(result.list.size()>0)
                        mDataLoadListener.dataLoadFinish(true);
                    else
                        mDataLoadListener.dataLoadFinish(false);
                }
                LogUtil.d("SearchAppAdapter", "SearchAppAdapter \u6570\u636e\u6210\u529f\u8fd4\u56de \u76f8\u5173\u8bcd\u641c\u7d22");
                //已经获取到数据
                FetchDataHelper.request(getRelateWordUrl(keyword), new ActionHandler() {
                    
                    @Override
                    protected void onSuccess(Object obj) {
                        LogUtil.d("SearchAppAdapter","data"+obj.toString());
                        // The related-word response must be a JSON object with a "words" array; if
                        // the array is missing or empty, the row keeps its current state.
                        JSONArray array=((JSONObject)obj).optJSONArray("words");
                        LogUtil.d("SearchAppAdapter","words"+array);
                        if(array != null && array.length()>0){
                            relateWordView.setVisibility(View.VISIBLE);
                            // Old word views are removed first, so repeated responses replace the
                            // row instead of adding to it.
                            relateWordLayout.removeAllViews();
                            for(int i=0 ;i< array.length();i++){
                                try {
                                    // A word that is not a String throws ClassCastException; the
                                    // catch below skips only that word.
                                    final String relateWord=(String) array.get(i);
                                    TextView textView=new TextView(mContext);
                                    textView.setSingleLine();
                                    textView.setText(relateWord);
                                    textView.setTextSize(17f);
                                    textView.setTextColor(0xff317cd3);
                                    // The underline and blue colour make each word look like a
                                    // link.
                                    textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    textView.getPaint().setAntiAlias(true);
                                    textView.setPadding(10, 0, 10, 0);
                                    relateWordLayout.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            NdWrapAnalytics.onEvent(mContext, 160026);
                                            // kfrom is set before setSearchContext so the new
                                            // search URL carries kfrom=2. This click needs
                                            // mContext to be a SearchActivity, otherwise the cast
                                            // throws.
                                            kfrom=2;
                                            ((SearchActivity)mContext).setSearchContext(relateWord,1);
                                        }
                                    });
                                    
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                
               // One counter serves all three loops; each later loop resets it to 0.
               int i=0;
                //主题
                if(mTagList.size()>0){
                    LogUtil.d(TAG, "mTagList");
                    for(;i<mTagList.size();i++){
                        final TagBean bean=mTagList.get(i);
                        View aView=mInflater.inflate(R.layout.cate_info_item, null);
                        ImageView icon=(ImageView) aView.findViewById(R.id.icon);
                        TextView cateName=(TextView)aView.findViewById(R.id.nameView);
                        TextView cateSummary=(TextView)aView.findViewById(R.id.cateSummary);
                        PandaImageHelper.load(icon,new UrlImage(bean.icon) , R.drawable.home_def_icon);
                        // Html.fromHtml renders any markup in the server-supplied name and summary
                        // as styled text.
                        cateName.setText(Html.fromHtml(bean.name));
                        cateSummary.setText(Html.fromHtml(bean.summary));
                        headView.addView(aView);
                        aView.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                NdWrapAnalytics.onEvent(mContext, 160027);
                                CommonSkipPageBO commonSkipPageBo=new CommonSkipPageBO(v.getContext());
                                // A theme row opens its URL through CommonSkipPageBO with -1 as
                                // the second argument, the same call that category rows use.
                                commonSkipPageBo.startSkipByAct(bean.url,-1);
                            }
                        });
                    }
                }
                
                //分类
                if(mCateList.size()>0){
                    LogUtil.d(TAG, "mCateList");
                    for(i=0;i<mCateList.size();i++){
                        final CateBean bean=mCateList.get(i);
                        View aView=mInflater.inflate(R.layout.cate_info_item, null);
                        ImageView icon=(ImageView) aView.findViewById(R.id.icon);
                        TextView cateName=(TextView)aView.findViewById(R.id.nameView);
                        TextView cateSummary=(TextView)aView.findViewById(R.id.cateSummary);
                        PandaImageHelper.load(icon,new UrlImage(bean.icon) , R.drawable.home_def_icon);
                        cateName.setText(Html.fromHtml(bean.name));
                        cateSummary.setText(Html.fromHtml(bean.summary));
                        headView.addView(aView);
                        aView.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // A category click takes the same path as a theme click but logs
                                // no analytics event.
                                CommonSkipPageBO commonSkipPageBo=new CommonSkipPageBO(v.getContext());
                                commonSkipPageBo.startSkipByAct(bean.url, -1);
                            }
                        });
                    }
                }
                //跳到其它界面
                if(mColumnList.size()>0){
                    LogUtil.d(TAG, "mColumnList");
                    for(i=0;i<mColumnList.size();i++){
                        final ColumnBean bean=mColumnList.get(i);
                        int sAct=bean.sAct;//跳转的类别
                        // A column gets a row only if its sAct is one of the listed values; for
                        // example, 432 adds a row and any other value is skipped without a trace.
                        if(bean.sAct == 431
                           ||bean.sAct == 432
                           ||bean.sAct == 433
                           ||bean.sAct == 434
                           ||bean.sAct == 11
                           ||bean.sAct == 11
                           ||bean.sAct == 350
                           ||bean.sAct == 340)
                            
                        {
                            View aView=mInflater.inflate(R.layout.cate_info_item, null);
                            ImageView icon=(ImageView) aView.findViewById(R.id.icon);
                            TextView cateName=(TextView)aView.findViewById(R.id.nameView);
                            TextView cateSummary=(TextView)aView.findViewById(R.id.cateSummary);
                            PandaImageHelper.load(icon,new UrlImage(bean.icon) , R.drawable.home_def_icon);
                            cateName.setText(Html.fromHtml(bean.name));
                            cateSummary.setText(Html.fromHtml(bean.summary));
                            headView.addView(aView);
                            aView.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    NdWrapAnalytics.onEvent(mContext, 160025);
                                    CommonSkipPageBO commonSkipPageBo=new CommonSkipPageBO(v.getContext());
                                    // Column rows are routed by sAct and targetUrl, not by a plain
                                    // url like themes and categories.
                                    commonSkipPageBo.startSkipFromAct_102(bean.sAct, bean.targetUrl);
                                }
                            });
                        }
                        
                    }
                }
                //检错提示
                if(wordList.size()>0){
                    LogUtil.d(TAG, "wordList");
                    // Only the first correction word is shown and used for the click.
                    final String key=wordList.get(0);
                    String text=mContext.getString(R.string.text_relate_words, key);
                    SpannableStringBuilder spanTxt=new SpannableStringBuilder(text);
                    // The red span covers indices 7 to 7+len, which assumes the formatted string
                    // puts key at index 7; for key "abc" it colours indices 7 to 10. If the text
                    // is shorter than 7+len, setSpan throws.
                    int len=key.length();
                    // 修改提示字符串时需同步修改这里的起始位置
                    spanTxt.setSpan(new ForegroundColorSpan(Color.RED), 7, 7+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    correctView.setText(spanTxt);
                    correctView.setVisibility(View.VISIBLE);
                    correctView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            NdWrapAnalytics.onEvent(mContext, 160021);
                            kfrom=2;
                            ((SearchActivity)mContext).setSearchContext(key,1);
                        }
                    });
                }
                
                // Results are appended only after the header work, passing last and index from the
                // result so the base class can page.
                appendData(result.list, result.last, result.index); 
              
            }

        });
        if(mCurrentPage>1){
        }
    }

    
    
    /**
    * 使用数据更新界面
    * @param holder holder，复用对象的holder
    * @param info 数据
    * @param position 位置
    */
    @Override
    protected void setViewContent(ViewHolder holder, AppBean info,
            int position) {
        // Binds only the text and state fields; the icon and the click handler are set by the two
        // scroll-state methods.
        final AppBean item=info;
        Context context=mContext;
        if(isShowRank){
            holder.nameView.setText(position+1+". "+info.name);
        }else{
            holder.nameView.setText(info.name);
        }
        holder.numberView.setText(context.getString(R.string.text_download_number, info.number ));
        // speciesType 2 gets the speed badge and a different button background; every other type
        // shows a badge chosen by AppTypeBusiness.
        if(info.speciesType == 2){//捷游应用加速标示
            holder.appType.setVisibility(View.VISIBLE);
            holder.appType.setBackgroundResource(R.drawable.hispeed_type_icon);
            holder.stateView.setBackgroundResource(R.drawable.app_diy_bt_bottom);
        }else{
            
            AppTypeBusiness.showType(holder.appType, info.appType);
            holder.stateView.setBackgroundResource(R.drawable.btn_all_listitem_normal);
        } 
        AppStateBusiness.setVersionSizeText(context, info, holder.version_size_View, 12);

        // Builds the star row from item.star with filled and empty star drawables.
        UiHelper.composeStarView(context, holder.starLinear, item.star,R.drawable.ic_app_star_selector,R.drawable.ic_app_star_unselector);
        //查找真正的按钮资源
        holder.stateView.resetButton();
    }

    /**
    * 滑动停止时更新相关控件
    * @param holder holder复用对象
    * @param bean 数据
    * @param position 位置
    */
    @Override
    protected void setOnScrollIdleView(ViewHolder holder, AppBean bean,
            int position) {
        // The full image load and the click listener are set here, unlike in
        // setOnScrollViewContent. A click runs the app's action, then refreshes this button's
        // progress.
        final AppBean info=bean;
        final ProgressButton pb=holder.stateView;
        PandaImageHelper.load(holder.icon, bean.logo, R.drawable.home_def_icon);
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppStateBusiness.excuteFunction(mContext, info, pb);
                UiHelper.updateAppProgress(pb);
            }
        });
        // The tag is set before the list-wide progress refresh below, so a recycled row shows the
        // current app's resId.
        holder.stateView.setTag(Integer.valueOf(bean.resId));
        AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
        UiHelper.updateAppProgress(mListView);
    }

    /**
    * 滑动过程中的控件更新操作
    * @param holder 复用holder
    * @param bean 数据
    * @param position 位置
    */
    @Override
    protected void setOnScrollViewContent(ViewHolder holder, AppBean bean,
            int position) {
        // While scrolling, the icon load gets two extra flags and the button text comes from a
        // cache; no click listener is attached.
        holder.stateView.setTag(Integer.valueOf(bean.resId));
        PandaImageHelper.load(holder.icon, bean.logo, R.drawable.home_def_icon,true,false);
        AppStateBusiness.setBtnTextFromCache(mContext, bean, holder.stateView);
    }

    /**
    * 获取列表项布局
    * @return 列表项目的布局view
    */
    @Override
    protected View createItem() {
        // initHolder expects soft_item1 to contain every id it looks up.
        return View.inflate(mContext, R.layout.soft_item1, null);
    }
    
    
    
    /**
    * 初始化holder资源
    * @param convertView 列表项布局
    * @return ViewHolder
    */
    @Override
    protected ViewHolder initHolder(View convertView) {

        ViewHolder holder=new ViewHolder();
        holder.icon=(ImageView)convertView.findViewById(R.id.icon);
        holder.appType = (ImageView) convertView.findViewById(R.id.appType);
        holder.numberView=(TextView)convertView.findViewById(R.id.numberView);
        holder.nameView=(TextView)convertView.findViewById(R.id.nameView);
        holder.starLinear=(LinearLayout)convertView.findViewById(R.id.starLinear);
        holder.version_size_View = (TextView) convertView.findViewById(R.id.version_and_size);
        holder.stateView=(ProgressButton)convertView.findViewById(R.id.stateView);
        return holder;
    }
    
    /**
     * Holds the row views found once by initHolder, so binding does not repeat findViewById.
     */
    public class ViewHolder{
        public ImageView appType;
        public  ImageView icon;
        public  TextView nameView;
        public  TextView numberView;
        public  LinearLayout starLinear;//一组显示分数的区域star
        public  TextView version_size_View;
        public  ProgressButton stateView;

    }
    
    /**
     * 获取应用搜索地址
     * @param keyword 搜索关键字
     * @param kfrom 搜索来源
     * @return 搜索目标网址
     */
    public static String getSearchUrl(String keyword,int kfrom){
        
        // The checksum parameter hashes the static checksum, so a call made before any adapter is
        // constructed hashes whatever checksum holds at that moment.
        UrlParse urlParse=new UrlParse();
        urlParse.iniUrl(SystemConst.SOFT_SEARCH_URL);
        urlParse.appendRegion("service.ashx");
        
        urlParse.putValue("act", "2203");
        // 25 results are requested per page.
        urlParse.putValue("size", "25");//指定每页请求的数据条数
        urlParse.putValue("proj", "7400");//客户端项目代码
        urlParse.putValue("kfrom", "" + kfrom);//关键字来源
        urlParse.putValue("checksum", MD5Util.encode(checksum));//加密串
        // One-argument URLEncoder.encode uses the platform default charset.
        urlParse.putValue("keyword", URLEncoder.encode(keyword));//关键字
        urlParse.putValue("iv", 9);//版本

        LogUtil.d(TAG, urlParse.toString()+"\n"+urlParse.getUrlParam());
        
        return urlParse.toString();
    } 
    
    /**
     * 设置过滤条件的网址
     * @param keyword 关键字
     * @param marktype 标签类型
     * @param adstype 广告类型
     * @param isChinese 是否是中文
     */
    public void setFilterUrl(String keyword,int marktype,int adstype,int isChinese){
        
        // Only replaces mUrl with the filtered URL, keeping the current static kfrom; no request
        // is made here.
        mUrl=getSearchUrl(keyword, kfrom, marktype, adstype, isChinese);
    }
    
    /**
     * 获取过滤后的链接
     * @param keyword 关键字
     * @param kfrom 搜索来源
     * @param marktype 标签类型
     * @param adstype 广告类型
     * @param isChinese 是否是中文
     * @return 过滤后的链接
     */
    public static String getSearchUrl(String keyword,int kfrom,int marktype,int adstype,int isChinese){

        // Same base parameters as the plain builder, plus marktype, adstype and iscn.
        int actNo=2203;
        UrlParse urlParse=new UrlParse();
        urlParse.iniUrl(SystemConst.SOFT_SEARCH_URL);
        urlParse.appendRegion("service.ashx");
        
        urlParse.putValue("act", actNo);
        urlParse.putValue("size", "25");//指定每页请求的数据条数
        urlParse.putValue("proj", "7400");//客户端项目代码
        urlParse.putValue("kfrom", "" + kfrom);//关键字来源
        urlParse.putValue("keyword", URLEncoder.encode(keyword));//关键字
        urlParse.putValue("iv", 9);//版本

        urlParse.putValue("checksum", MD5Util.encode(checksum));
        
        urlParse.putValue("marktype", 	marktype);//	软件标签类型
        urlParse.putValue("adstype", 	adstype);//	广告类型
        urlParse.putValue("iscn", 	isChinese);//	是否纯中文(0|1)
        
        LogUtil.d(TAG, urlParse.toString()+"\n"+urlParse.getUrlParam());
        
        return urlParse.toString();
    }
    
    /**
     * 获取搜索相关词条
     * @param keyword 关键字
     * @return 获取搜索相关词条的链接
     */
    public String getRelateWordUrl(String keyword){

        UrlParse urlParse=new UrlParse();
        // Related words come from a different host constant and ask for 5 words. kfrom here is
        // fixed at "3" and does not use the static field.
        urlParse.iniUrl(SystemConst.SOFT_SEARCH_KEYWORD_URL);
        urlParse.appendRegion("service.ashx");
        
        urlParse.putValue("act", "599");
        urlParse.putValue("platform", "Android");//系统类型
        urlParse.putValue("pad", "0");
        urlParse.putValue("size", "5");//指定每页请求的数据条数
        urlParse.putValue("keyword", URLEncoder.encode(keyword));//关键字
        urlParse.putValue("iv", 2);//版本
        urlParse.putValue("checksum", MD5Util.encode(checksum));
        urlParse.putValue("osv", "4.1");
        urlParse.putValue("kfrom", "3");

        return urlParse.toString();
    }
    
}
