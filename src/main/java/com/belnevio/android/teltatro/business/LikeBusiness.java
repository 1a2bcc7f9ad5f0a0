/*
 * Caches the user's like and unlike marks for detail items and topics, keyed by id, and keeps them
 * in step with LikeProvider's local store. When the signed-in account differs from the last one,
 * it fetches both kinds of marks from the server, wipes the store, bulk-inserts the result and
 * rebuilds the cache. Reads and single updates go through the two static maps, which initData
 * builds from the store on first use. Each single update writes both the map and the store.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.net.FetchArrayHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.provider.LikeProvider;
import com.belnevio.android.teltatro.provider.LikeProvider.LikeInfo;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeBusiness{
    
    /**
     * Maps item id to like status for detail items; null until initData or resetData first builds
     * it from the store.
     */
    private static Map<Integer, Integer> mDetailMap = null;
    private static Map<Integer, Integer> mTopicMap = null;

    /**
     * Server-side type codes, sent joined by a comma in the request and mapped back to
     * LikeInfo.TYPE_DETAIL or TYPE_TOPIC when the reply is parsed.
     */
    private static int SERVER_TYPE_DETAIL = 1;
    private static int SERVER_TYPE_TOPIC = 20;

    /**
     * 更新本地数据库 
     * @param context
     */
    public static void updateData(final Context context){
        // Nothing in this method stores the current account as the last one, so the refetch
        // repeats on every call until something else updates key_last_useraccount.
        String lastUserName = PreferenceUtil.getString(context, "key_last_useraccount");
        String currUserName = PreferenceUtil.getString(context, "key_current_useraccount");
        if(currUserName != null && !currUserName.equals(lastUserName)){
            //当前账号与上次账号不同时，重新拉取用户的点赞数据
            requestData(context);
        }
    }
    
    private static void requestData(final Context context) {
        UrlParse urlParse = new UrlParse();
        urlParse.iniUrl(SystemConst.BASE_URL);
        urlParse.appendRegion("softs.ashx");
        urlParse.putValue("act", 273);
        urlParse.putValue("iv", 2);
        //多个类型用逗号分隔
        urlParse.putValue("type", SERVER_TYPE_DETAIL+","+SERVER_TYPE_TOPIC);
        // Each reply element carries a type code and an items object holding a digg array (likes)
        // and a bury array (unlikes). For example, {type:1, items:{digg:[5], bury:[7]}} yields id
        // 5 as a liked detail and id 7 as an unliked detail.
        FetchDataHelper.request(urlParse.toString(), new FetchArrayHandler<List<LikeInfo>>(){
            @Override
            protected List<LikeInfo> parseData(final JSONArray jsonArray) throws JSONException {
                List<LikeInfo> list = new ArrayList<LikeProvider.LikeInfo>();
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonChild = jsonArray.getJSONObject(i);
                    int type = jsonChild.getInt("type");
                    JSONArray listLike = jsonChild.getJSONObject("items").getJSONArray("digg");
                    JSONArray listUnLike = jsonChild.getJSONObject("items").getJSONArray("bury");
                    if(listLike != null && listLike.length() > 0){
                        //点赞
                        for(int j=0; j<listLike.length(); j++){
                            int id = listLike.getInt(j);
                            LikeInfo likeInfo = new LikeInfo();
                            likeInfo.id = id;
                            likeInfo.status = LikeInfo.STATUS_LIKE;
                            // A type code other than 1 or 20 leaves likeInfo.type unassigned here,
                            // so that entry is stored but matches neither cache map.
                            if(type == SERVER_TYPE_DETAIL){
                                likeInfo.type = LikeInfo.TYPE_DETAIL;
                            }else if(type == SERVER_TYPE_TOPIC){
                                likeInfo.type = LikeInfo.TYPE_TOPIC;
                            }
                            list.add(likeInfo);
                        }
                    }
                    if(listUnLike != null && listUnLike.length() > 0){
                        //踩
                        for(int j=0; j<listUnLike.length(); j++){
                            int id = listUnLike.getInt(j);
                            LikeInfo likeInfo = new LikeInfo();
                            likeInfo.id = id;
                            likeInfo.status = LikeInfo.STATUS_UNLIKE;
                            if(type == SERVER_TYPE_DETAIL){
                                likeInfo.type = LikeInfo.TYPE_DETAIL;
                            }else if(type == SERVER_TYPE_TOPIC){
                                likeInfo.type = LikeInfo.TYPE_TOPIC;
                            }
                            list.add(likeInfo);
                        }
                    }
                }
                return list;
            }

            @Override
            protected void onSuccess(final List<LikeInfo> list) {
                //数据获取到后持久化，并更新内存中数据
                clearAndBatchInsert(context, list);
            }

            // On failure the store and the cache keep their previous contents.
            @Override
            protected void onFailed(final int code, final Throwable error) {}
        });
    }
    
    /**
     * 清空，并执行一次批量插入
     * @param context
     * @param list
     */
    private static void clearAndBatchInsert(final Context context, final List<LikeInfo> list){
        // The order matters: the store is cleared, then refilled, then the cache is rebuilt from
        // it, so the maps end up matching exactly what the store now holds.
        LikeProvider.clear(context);
        LikeProvider.batchInsert(context, list);
        resetData(context);
    }
    
    /**
     * 插入或更新点赞数据，并更新缓存中数据
     * @param context
     * @param likeInfo
     */
    public static void insertOrUpdate(final Context context, final LikeInfo likeInfo){
        // initData must run first so the maps exist before put. A type that matches neither
        // constant updates only the store.
        initData(context);
        if(likeInfo.type == LikeInfo.TYPE_DETAIL){
            mDetailMap.put(likeInfo.id, likeInfo.status);
        }else if(likeInfo.type == LikeInfo.TYPE_TOPIC){
            mTopicMap.put(likeInfo.id, likeInfo.status);
        }
        LikeProvider.insertOrUpdate(context, likeInfo);
    }
    
    /**
     * 获取某个点赞数据的状态
     * @param context
     * @param likeInfo
     * @return
     */
    public static int getStatus(final Context context, final LikeInfo likeInfo){
        initData(context);
        // A null likeInfo, or a type that matches neither constant, returns this 0. A known type
        // with an id absent from its map returns STATUS_NONE.
        int status = 0;
        if(likeInfo != null){
            if(likeInfo.type == LikeInfo.TYPE_DETAIL){
                if(mDetailMap.containsKey(likeInfo.id)){
                    status = mDetailMap.get(likeInfo.id);
                }else{
                    status = LikeInfo.STATUS_NONE;
                }
            }else if(likeInfo.type == LikeInfo.TYPE_TOPIC){
                if(mTopicMap.containsKey(likeInfo.id)){
                    status = mTopicMap.get(likeInfo.id);
                }else{
                    status = LikeInfo.STATUS_NONE;
                }
            }
        }
        return status;
    }
    
    private static void initData(final Context context){
        // The maps are built only once here; later refreshes happen through resetData from
        // clearAndBatchInsert.
        if(mDetailMap == null || mTopicMap == null){
            resetData(context);
        }
    }
    
    /**
     * Always replaces both maps with new ones rather than clearing them. If the store holds the
     * same id twice for one type, the later row wins.
     */
    private static void resetData(final Context context){
        mDetailMap = new HashMap<Integer, Integer>();
        mTopicMap = new HashMap<Integer, Integer>();
        List<LikeInfo> list = LikeProvider.getLikes(context);
        Iterator<LikeInfo> iterator = list.iterator();
        while(iterator.hasNext()){
            LikeInfo likeInfo = iterator.next();
            if(likeInfo.type == LikeInfo.TYPE_DETAIL){
                mDetailMap.put(likeInfo.id, likeInfo.status);
            }else if(likeInfo.type == LikeInfo.TYPE_TOPIC){
                mTopicMap.put(likeInfo.id, likeInfo.status);
            }
        }
    }


}
