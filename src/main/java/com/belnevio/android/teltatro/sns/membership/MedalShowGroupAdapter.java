/*
 * Fills a ListView with one row per medal category; each row shows the category logo, name and
 * bonus points, plus a GridView of that category's medals backed by its own MedalShowAdapter.
 * initView has to run before the list is used, because it stores the category list and attaches
 * this adapter. Tapping a medal branches on its status. Status 2 sends a receive request on an
 * AsyncTask; a zero code updates the medal, shows a reward dialog, refreshes the grid and fires a
 * medal-changed event. Any other status fetches details through FetchDataHelper, parses them into
 * MedalDetailBean2 and shows a detail dialog; both paths show a waiting indicator and cancel it
 * when the request ends.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchMembershipHandler;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalShowGroupAdapter extends BaseAdapter {
    private Context mContext;
    private ListView mListView; 
    /**
     * Holds the caller's list itself, set only by initView; getCount, getItem and the click
     * listener read it without a null check, so initView must come first.
     */
    ArrayList<MedalShowActivity.MedalCategoryBean> mMedalCategorys;
    public MedalShowGroupAdapter(Context context, ListView listView){
        mContext = context;
        mListView = listView;
    }
    
    public void initView(ArrayList<MedalShowActivity.MedalCategoryBean> myMedals){
        mMedalCategorys = myMedals;
        // Attaching the adapter here makes the ListView query getCount and getView at once, which
        // is why the list is stored on the line before.
        mListView.setAdapter(this);
    }
    
    @Override
    public int getCount() {
        return mMedalCategorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mMedalCategorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell categories apart.
        return 0;
    }

    @Override
    public View getView(final int gourpPosition, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if(convertView==null){
            convertView = View.inflate(mContext, R.layout.medal_show_group_view, null);
            holder = new HolderView();
            holder.groupIcon = (ImageView)convertView.findViewById(R.id.group_view);
            holder.title = (TextView)convertView.findViewById(R.id.medal_title);
            holder.bonusPoints = (TextView)convertView.findViewById(R.id.bonus_points);
            holder.medalShowGrid = (GridView)convertView.findViewById(R.id.medal_show_grid);
            holder.medalShowGridAdapter = new MedalShowAdapter(mContext, holder.medalShowGrid);
            
            convertView.setTag(holder);
        }else{
            holder = (HolderView) convertView.getTag();
        }
        final MedalShowAdapter adapter = holder.medalShowGridAdapter;
        final MedalShowActivity.MedalCategoryBean groupBean = mMedalCategorys.get(gourpPosition);
        // Rebinding the row's existing grid adapter to this category's medals is what keeps a
        // recycled row from showing another category's grid.
        holder.medalShowGridAdapter.initView(groupBean.mMedals);
        final RemoteImage logoImage = RemoteImage.getRemoteImage(groupBean.imgSrc);
        PandaImageHelper.load(holder.groupIcon, logoImage, R.drawable.home_placeholder, true);
        holder.title.setText(groupBean.name);
        holder.bonusPoints.setText(mContext.getString(R.string.medal_task_bonus_points, String.valueOf(groupBean.bonusPoints)));
        // The height uses the bean's count field, not mMedals.size(). For count 7, (7-1)/3+1 gives
        // 3 rows, so 3×90dp+10dp. For count 0, Java's integer division truncates (-1)/3 to 0,
        // still giving one row.
        int count = mMedalCategorys.get(gourpPosition).count;
        // grid height: three medals per row, 90dp per row plus 10dp padding
        holder.medalShowGrid.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((count-1)/3+1)*ScreenUtil.dip2px(90)+ScreenUtil.dip2px(10)));
        // The listener is replaced on every bind, so a recycled grid always answers for the
        // category now shown in it.
        holder.medalShowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The medal is looked up in mMedalCategorys at click time through the captured
                // group position and the grid position.
                MedalShowActivity.MedalDetailBean medalDetailBean = mMedalCategorys.get(gourpPosition).mMedals.get(position);
                // Status 2 takes the receive path; every other status only opens the detail
                // dialog.
                if(2!=medalDetailBean.status){
                    String url = UrlManager.getMedal(SessionBusiness.getInstance().getUserUin(), String.valueOf(medalDetailBean.id));
                    requestMedalDetail2(url);
                }else{
                    String url = UrlManager.receiveMedal(SessionBusiness.getInstance().getUserUin(), String.valueOf(medalDetailBean.id));
                    receiveMedal(adapter, medalDetailBean, url);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views and its grid adapter in the row's tag, so findViewById and adapter
     * creation run once per inflated row.
     */
    class HolderView{
        ImageView groupIcon;
        TextView title;
        TextView bonusPoints;
        GridView medalShowGrid;
        MedalShowAdapter medalShowGridAdapter;
        
    }
    
    
    /**
     * loadJSON runs on the background thread and onPostExecute on the UI thread. A null result, a
     * missing code key (getInt throws JSONException), a nonzero code or any exception in the
     * dialog setup all end in the same network-error toast.
     */
    protected void receiveMedal(final MedalShowAdapter adapter, final MedalShowActivity.MedalDetailBean mMedalDetailBean, String url) {
        WaitingView.showProgress(mContext);
        new AsyncTask<String, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return JSONUtil.loadJSON(params[0]);
            }

            @Override
            protected void onPostExecute(JSONObject obj) {
                WaitingView.cancelProgress();
                if (null != obj) {
                    try {
                        int mErrorCode = obj.getInt("code");
                        // A nonzero code, or an exception in this block, shows an error toast
                        // instead of the dialog.
                        if (mErrorCode == 0) {
                            int bonusPoints = obj.optInt("bonusPoints");
                            // The bean is the same object the grid adapter displays, so setting
                            // status 1 here and calling notifyDataSetChanged below redraws that
                            // medal. A later tap then takes the detail path, not the receive path.
                            mMedalDetailBean.status = 1;
                            MedalRecieverDialog medalRecieverDialog = new MedalRecieverDialog(mContext);
                            
                            String revDes = mContext.getString(R.string.medal_task_reciver_medal_des, mMedalDetailBean.name, String.valueOf(bonusPoints));
                            Spanned rewardSp = null;
                            // With zero or negative points, the description is cut before its
                            // first full-width comma, which drops the points clause. rewardSp
                            // stays null, so the dialog gets an empty reward string.
                            if(bonusPoints<=0){
                                revDes = revDes.substring(0, revDes.indexOf("，"));
                            }else{
                                // For 20 points this gives "+20" followed by the
                                // medal_task_reward_phase2 text, which is then placed into the
                                // medal_task_reward template and parsed as HTML.
                                String jijin = "+" +String.valueOf(bonusPoints) +  mContext.getString(R.string.medal_task_reward_phase2);
                                rewardSp = Html.fromHtml(mContext.getString(R.string.medal_task_reward, jijin));
                            }
                            medalRecieverDialog.setDialogContentAnimation(mMedalDetailBean.imgSrc, mMedalDetailBean.name, revDes, rewardSp == null ? "" : rewardSp.toString());
                            medalRecieverDialog.show();
                            adapter.notifyDataSetChanged();
                            // Broadcasts the change so other parts of the app listening for
                            // EVENT_TYPE_USERMEDAL_CHANGED can refresh their medal data.
                            SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_USERMEDAL_CHANGED);
                        } else {
                            ToastUtil.showToast(mContext, R.string.check_network_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, R.string.check_network_error);
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.check_network_error);
                }
            }
        }.execute(url);
    }
    
    /**
     * parseData turns the response into MedalDetailBean2. Both onSuccess and onFailed cancel the
     * waiting indicator, so it closes whichever way the request ends.
     */
    protected void requestMedalDetail2(String url) {
        WaitingView.showProgress(mContext);
        FetchDataHelper.request(url, new FetchMembershipHandler<MedalDetailBean2>() {

            @Override
            protected MedalDetailBean2 parseData(JSONObject jsonObject) throws JSONException {
                MedalDetailBean2 mMedalDetailBean = new MedalDetailBean2();
                mMedalDetailBean.initDataFromJson(jsonObject);
                return mMedalDetailBean;
            }

            @Override
            protected void onSuccess(MedalDetailBean2 result) {
                WaitingView.cancelProgress();
                MedalDetailDialog medalDetailDialog = new MedalDetailDialog(mContext);
                // Built before the points check but only used when bonusPoints is positive;
                // otherwise a null reward Spanned reaches the dialog.
                String jijin =  "+" + String.valueOf(result.bonusPoints) +  mContext.getString(R.string.medal_task_reward_phase2);
                Spanned conditionSp = Html.fromHtml(mContext.getString(R.string.medal_task_condition, result.desc));
                Spanned validitySp = Html.fromHtml(mContext.getString(R.string.medal_task_vadlidity, result.validShow));
                Spanned rewardSp = null;
                if(result.bonusPoints>0){
                    rewardSp = Html.fromHtml(mContext.getString(R.string.medal_task_reward, jijin));
                }
                medalDetailDialog.setDialogContentSp(result.imgSrc, result.name , conditionSp, rewardSp, validitySp);
                // The dialog gets the status from the detail response, not from the grid's bean.
                medalDetailDialog.setStatu(result.status);
               
                medalDetailDialog.show();
            }

            @Override
            protected void onFailed(int code, Throwable ex) {
                WaitingView.cancelProgress();
                ToastUtil.showToast(mContext, R.string.check_network_error);
            }
        });
    }
   
    /**
     * Declared as an inner, non-static class so initDataFromJson can read strings through the
     * outer adapter's mContext.
     */
    class MedalDetailBean2 {
        int id; // medalId
        int status; // 状态
        String updateTime; // 更新时间
        String endTime; // 结束时间
        String name; // 名字
        int validDays; // 持续时间

        String imgSrc; // 奖牌的大图logo
        String validShow; // 持续时间
        
        int cateId; // 类目id
        String desc; // 描述
        int bonusPoints;//积分

        /**
         * Fields use opt getters, so missing keys become 0 or empty strings instead of throwing;
         * the JSONException in the signature comes from no call shown here.
         */
        public void initDataFromJson(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.optInt("id");
            this.status = jsonObject.optInt("status");
            this.updateTime = jsonObject.optString("updateTime");
            
            this.endTime = jsonObject.optString("endTime");
            
            // Unless the value ends in "null" or has no "T", keeps only the text before the first
            // "T", as in the date part of an ISO-8601 timestamp.
            if(!this.endTime.endsWith("null") && this.endTime.indexOf("T") >= 0){
                this.endTime = this.endTime.substring(0, this.endTime.indexOf("T"));
            }
            this.validDays = jsonObject.optInt("validDays");
            this.name = jsonObject.optString("name");
            this.imgSrc = jsonObject.optString("imgSrc");
            
            // The image name and validity text depend on status and validDays, so both must be
            // read before this point. With status 0, "m.png" becomes "m_192_gray.png"; otherwise
            // it becomes "m_192.png". replace changes every ".png" in the string, not just the
            // suffix.
            if(status==0){
                this.imgSrc = this.imgSrc.replace(".png",  "_192_gray.png");
                // A validDays of 0 gives the waiting-to-get text in both branches; a nonzero value
                // is formatted with medal_short_exist_longest here and with medal_short_exist for
                // other statuses.
                if(0==validDays){
                    this.validShow = mContext.getString(R.string.medal_detail_watting_to_get);
                }else{
                    this.validShow = mContext.getString(R.string.medal_short_exist_longest, String.valueOf(validDays));
                }
            }else{
                this.imgSrc = this.imgSrc.replace(".png",  "_192.png");
                if(0==validDays){
                    this.validShow = mContext.getString(R.string.medal_detail_watting_to_get);
                }else{
                    this.validShow = mContext.getString(R.string.medal_short_exist, String.valueOf(validDays));
                }
            }

            this.cateId = jsonObject.optInt("cateId");
            this.desc = jsonObject.optString("desc");
            // Read last, so it plays no part in the status and validity choices above;
            // requestMedalDetail2 uses it to decide whether a reward line appears.
            bonusPoints = jsonObject.optInt("bonusPoints");
        }

    }
    
}
