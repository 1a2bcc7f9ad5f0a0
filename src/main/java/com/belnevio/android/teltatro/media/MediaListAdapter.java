/*
 * Binds MediaSource items to list rows, loads pages of them over the network and tracks which ones
 * were read. doRequest parses each JSON reply into beans, marks beans whose id is in the static
 * mReadList, and hands them to the base adapter's appendData. A tap logs an analytics event by
 * position, records the item as read and opens TopicArticleActivity with its detail URL and media
 * id. mType picks the row subtitle and the analytics event sent after each successful reply.
 */
package com.belnevio.android.teltatro.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsListViewAdapter;
import com.belnevio.android.teltatro.net.ActionHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.topic.TopicArticleActivity;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaListAdapter extends AbsListViewAdapter<MediaSource, MediaListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * true shows source and release time in a row; false shows release time only and logs tabId
     * with the page number.
     */
    private boolean mType = true;
    private String tabId;
    
    /**
     * 用于存储 本次阅读所有浏览记录的列表
     */
    public static List<String> mReadList = new ArrayList<String>();

    public MediaListAdapter(Context context, ListView viewContainer, String dataUrl,boolean type,String tab) {
        super(context, viewContainer, dataUrl);
        mContext = context;
        mType = type;
        tabId = tab;
    }


    /**
     * Called for each bound row. The text colour shows read state, so setReadStatus and filterData
     * must set hasRead before the rows refresh.
     */
    @Override
    protected void setViewContent(ViewHolder holder, MediaSource bean, int position) {

        PandaImageHelper.load(holder.ico, RemoteImage.getListIcon(bean.iconUrl), R.drawable.media_list_default);
        holder.description.setText(bean.title);
        
        if(mType){
        	holder.sourceAndTime.setText(mContext.getString(R.string.source_and_time, bean.source, bean.releaseTime));
        }else{
        	holder.sourceAndTime.setText(mContext.getString(R.string.source_and_time_one, bean.releaseTime));
        }
        // Only the exact string "1" shows the recommend badge; any other value, blank included,
        // hides it.
        if (bean.isRecommend.equals("1")) {
            holder.recommendImg.setVisibility(View.VISIBLE);
        } else {
            holder.recommendImg.setVisibility(View.GONE);
        }
        
        /**
         * 设置 已读和未读 
         */
        if(bean.hasRead){
            holder.description.setTextColor(mContext.getResources().getColor(R.color.media_has_read));//已读 内容
        }else{
            holder.description.setTextColor(mContext.getResources().getColor(R.color.media_not_read));//未读 内容
        }
        
    }

    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.media_list_item, null);
    }

    @Override
    protected ViewHolder initHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.ico = (ImageView) view.findViewById(R.id.ico);
        holder.description = (TextView) view.findViewById(R.id.description);
        holder.sourceAndTime = (TextView) view.findViewById(R.id.source_time);
        holder.recommendImg = (ImageView) view.findViewById(R.id.recommend);

        return holder;
    }

    @Override
    protected void onDataItemClick(View view, int position) {
       // Read marking happens before the activity starts, so the row already shows as read when
       // the user comes back.
       userAction(position);
       setReadStatus(position, true);
        Intent intent = new Intent(mContext, TopicArticleActivity.class);
        intent.putExtra("URL", mBeanList.get(position).detailUrl);
        intent.putExtra("MediaId",mBeanList.get(position).sourceId);
        mContext.startActivity(intent);
    }
    
    /**
     * Positions 0 to 2 each send their own event. Positions 3 to 9 send 200044 plus the offset, so
     * position 5 sends 200046, and position 10 and above send nothing.
     */
    private void userAction(int position){
    	switch (position) {
		case 0:
			NdWrapAnalytics.onEvent(mContext, 200038);
			break;
		case 1:
			NdWrapAnalytics.onEvent(mContext, 200039);
			break;
		case 2:
			NdWrapAnalytics.onEvent(mContext, 200040);
			break;
		default:
			break;
		}
    	
    	if(position>=3&&position<=9){
    		int temp = position - 3;
    		NdWrapAnalytics.onEvent(mContext, (200044+temp));
    	}
    }
    
    /**
     * Returns false without change when the list is null or empty or position is not below its
     * size. Otherwise it sets the flag, adds the id to mReadList once and refreshes the rows.
     * Passing false clears the bean's flag but leaves its id in mReadList.
     */
    public boolean setReadStatus(int position,boolean status){
        boolean result = false;
        if(mBeanList != null && mBeanList.size() != 0 && mBeanList.size() > position){
            mBeanList.get(position).hasRead = status;
            if(!mReadList.contains(mBeanList.get(position).id)){
                mReadList.add(mBeanList.get(position).id);
            }
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }


    @Override
    protected void doRequest(String url) {
        FetchDataHelper.request(url, 
                new ActionHandler(){

                    @Override
                    protected void onSuccess(Object data) {
                        JSONObject json = (JSONObject) data;
                        // A missing reply or a Code other than "0" is reported as a loading error,
                        // and a missing Result object as a parse error.
                        if (json == null || !json.optString("Code").equals("0")) {

                            notifyRequestError(mContext.getResources().getString(R.string.data_loading_error));
                        } else {
                            JSONObject temp = json.optJSONObject("Result");
                            if (temp == null) {

                                notifyRequestError(mContext.getResources().getString(R.string.data_parse_error));
                            } else {
                                // Both branches run the same parse and read marking; only the
                                // appendData call differs when the request state is 3.
                                if (getRequestState() == 3) {
                                    appendData(
                                            filterData(MediaSource.parseJson(temp
                                                    .optJSONArray("items"))),
                                            temp.optBoolean("atLastPage"), 0);
                                } else {
                                    appendData(
                                            filterData(MediaSource.parseJson(temp
                                                    .optJSONArray("items"))),
                                            temp.optBoolean("atLastPage"));
                                }
                                ((PullToRefreshListView) mListView).onLoadingComplete();

                            }
                        }
                        // Sent after every success callback, even when the reply was rejected
                        // above.
                        if(mType){
                        	NdWrapAnalytics.onEvent(mContext, 180004, mCurrentPage + "");
                        }else{
                        	NdWrapAnalytics.onEvent(mContext, 180003, new StringBuilder(String.valueOf(tabId)).append(",").append(mCurrentPage).toString());
                        }
                        
                    }

                    @Override
                    protected void onFailed(int code, Throwable e) {
                        // A network failure shows the same message as a reply with a bad Code.
                        notifyRequestError(mContext.getResources().getString(
                                R.string.data_loading_error));
                    }
        });
        
    }
    
    
    /**
     * Marks read items in place and returns the same list, unchanged when it is null or empty or
     * no read ids exist. It only ever sets hasRead to true: with mReadList [a] and items a and b,
     * only a is marked.
     */
    private List<MediaSource> filterData(List<MediaSource> list){
        
        List<MediaSource> temp = list;
        if(temp == null || temp.size() == 0 || mReadList.size() == 0){
          return temp;  
        }
        
        for(int i = 0;i<temp.size();i++){
            if(mReadList.contains(temp.get(i).id)){
                temp.get(i).hasRead = true;
            }
        }
        
        return temp;
    }
    
    
    /**
     * Called from MediaActivity.onResume so items marked read through the shared list show as
     * read; does nothing while mReadList is empty.
     */
    public void noifyDataFilter(){
        if(mReadList != null && mReadList.size() != 0){
            mBeanList = filterData(mBeanList);
            notifyDataSetChanged();
        }
    
    }
    

    class ViewHolder {
        public ImageView ico, recommendImg;
        public TextView description, sourceAndTime;
    }

}
