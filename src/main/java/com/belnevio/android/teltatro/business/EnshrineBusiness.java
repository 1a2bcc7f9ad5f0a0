/*
 * Queries and changes a resource's favourite status on the server. The caller sets the id and
 * request type, then calls request. Type 0 calls GetFavstatus, while 1 and 2 send act 241 and 242.
 * Each path builds a URL with the common parameters and passes it to NetFetcherImp, whose fetch
 * handler stores the Code in mErrorCode and updates isFavor. The caller's Handler then receives a
 * message whose what is the Code, or -100 when no server Code is available. getFavstatus reads
 * isFavor afterwards.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.os.Handler;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.net.BaseJsonFetchHandler;
import com.belnevio.android.teltatro.net.NetFetcherImp;
import com.belnevio.android.teltatro.net.ServerSideThrowException;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

import org.json.JSONObject;

/**
 * 收藏业务类 <p>
 * 
 */
public class EnshrineBusiness {
    
    private int           mResId; 
    /**
     * Shared by every request from this instance, and overwritten as each response is parsed.
     */
    protected int         mErrorCode = -100;             // 错误码
    /**
     * Also read inside getSetFavorCallback when the response arrives, so changing the type before
     * then changes how isFavor is set.
     */
    int              mType;                              // 请求类型
    private boolean       isFavor;                       // 是否已经收藏
   
    /**
     * 构造方法 <p>
     * @param id
     */
    public EnshrineBusiness(int id) {
        mResId = id;
    }
    /**
     * 重置资源ID<p>
     * 
     * @param id
     */
    public void resetResId(int id) {
        mResId = id;
    }
   
    /**
     * 设置请求类型 <p>
     * @param type
     */
    public void setRequestType(int type) {
        mType = type;
    }

    /**
     * 收藏请求 <p>
     * @param handle
     */
    public void request(Handler handle) {
        // An unknown type sends no request and no message.
        switch (mType) {
            case 0:
                getFavor(handle);
                break;
            case 1:
                setFavor(handle);
                break;
            case 2:
                cancelFavor(handle);
                break;
            default:
                break;
        }
    }
    /**
     * 获取收藏状态 <p>
     * @param handler
     */
    private void getFavor(Handler handler) {
        NetFetcherImp fetcher = new NetFetcherImp();
        UrlParse parse = new UrlParse(SystemConst.BASE_URL).appendRegion("soft.ashx").appendRegion("GetFavstatus");
        parse.putValue("resId", String.valueOf(mResId));
        // Common parameters are added before toString, so the logged URL and the requested URL
        // both carry them.
        UrlManager.setCommonUrlParam(parse);
        fetcher.setHandler(getGetFavorHandler(handler)); 
        fetcher.setUrl(parse.toString());
        LogUtil.d("EnshrineFetcher","parse.toString()="+parse.toString());
        fetcher.request();
    }

    /**
     * 取消收藏请求 <p>
     * @param handle
     */
    private void cancelFavor(Handler handle) {
        NetFetcherImp fetcher = new NetFetcherImp();
        UrlParse parse = new UrlParse(SystemConst.BASE_URL).appendRegion("softs.ashx");
        parse.putValue("act", "242");
        parse.putValue("resId", String.valueOf(mResId));
        UrlManager.setCommonUrlParam(parse);
        fetcher.setHandler(getSetFavorCallback(handle)); 
        fetcher.setUrl(parse.toString());
        fetcher.request();
    }
    /**
     * 收藏请求 <p>
     * @param handle
     */
    private void setFavor(Handler handle) {
        NetFetcherImp fetcher = new NetFetcherImp();
        UrlParse parse = new UrlParse(SystemConst.BASE_URL).appendRegion("softs.ashx");
        parse.putValue("act", "241");
        parse.putValue("resId", String.valueOf(mResId));
        UrlManager.setCommonUrlParam(parse);
        fetcher.setHandler(getSetFavorCallback(handle)); 
        fetcher.setUrl(parse.toString());
        fetcher.request();
    }
    /**
     * 收藏/取消收藏异步回调<p>
     * @param handler 
     * @return
     */
    private NetFetcherImp.IFetchHandler getSetFavorCallback(final Handler handler) {
        return new BaseJsonFetchHandler() {

            protected void onSuccess(final Object obj) {
                // On this path mErrorCode is 0, so the caller sees what = 0.
                handler.sendEmptyMessage(mErrorCode);
            }

            protected void onReceivedData(String content) throws Exception {
                try {
                    JSONObject json = new JSONObject(content);
                    mErrorCode = json.getInt("Code");
                    if (mErrorCode == 0) {
                        // Inside this branch mErrorCode is 0, so type 1 yields true and any other
                        // type, such as 2, yields false.
                        if (mType == 1){
                            isFavor = (mErrorCode == 0) ? true : false;
                            isFavor = (mErrorCode == 10069) ? true : isFavor;
                        } else {
                            isFavor =  (mErrorCode != 0 ) ? true : false;
                        }
                        sendSuccessMessage(content);
                    }
                    else {
                        String desc = json.optString("ErrorDesc");
                        // A non-zero Code is turned into a failure, so onFailure shows the toast
                        // and hands the Code to the caller's Handler.
                        sendErrorMessage(-99,
                                new ServerSideThrowException(mErrorCode, desc));
                    }
                } catch (Exception e) {
                    // A JSON error is not a ServerSideThrowException, so it reaches the caller as
                    // -100.
                    sendErrorMessage(e);
                    e.printStackTrace();
                }
            }

            protected void onFailure(final Throwable error) {
                error.printStackTrace();
                if (error instanceof ServerSideThrowException) {
                    ServerSideThrowException e = (ServerSideThrowException) error;
                    // Type 1 is passed for both add and remove, so failures of either show a
                    // toast.
                    onError(handler, 1, e.getMessageCode(), e.getMessage());
                } else {
                    onError(handler, 1, -100, error.getMessage());
                }
                
            }
        };
    }
    /**
     * 获取收藏状态异步回调<p>
     * @param handler 
     * @return
     */
    private NetFetcherImp.IFetchHandler getGetFavorHandler(final Handler handler) {
        return new  BaseJsonFetchHandler() {
            @Override
            protected void onSuccess(Object obj) {
                handler.sendEmptyMessage(mErrorCode);
            }

            @Override
            protected void onReceivedData(String data) throws Exception {
                try {
                    JSONObject json = new JSONObject(data);
                    mErrorCode = json.getInt("Code");
                    // Result is read before Code is checked, so a response without a boolean
                    // Result becomes a parse error with -100. By then mErrorCode already holds the
                    // server Code.
                    isFavor = json.getBoolean("Result");
                    if ( mErrorCode == 0) {
                        sendSuccessMessage(data);
                    } else {
                        String desc = json.optString("ErrorDesc");
                        sendErrorMessage(-99,
                                new ServerSideThrowException(mErrorCode, desc));
                    }
                } catch (Exception e) {
                    sendErrorMessage(e);
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                error.printStackTrace();
                if (error instanceof ServerSideThrowException) {
                    ServerSideThrowException e = (ServerSideThrowException) error;
                    // Type 0 keeps query failures silent, with no toast.
                    onError(handler, 0, e.getMessageCode(), e.getMessage());
                } else {
                    onError(handler, 0, -100, error.getMessage());
                }
                
            }
        };
    }
    
    public boolean getFavstatus() {
        return isFavor;
    }
    /**
     * 错误处理
     * @param handler 调用方的Handler，以错误码为msg.what收到消息
     * @param type 请求类型
     * @param messageCode 错误码
     * @param message 错误信息
     */
    private void onError(Handler handler, final int type, final int messageCode, final String message) {
        // Any showing WaitingView is dismissed first so the spinner does not outlive the failed
        // request.
        if (WaitingView.isShow()) {
            WaitingView.cancelProgress();
        }

        Context ctx = Teltatro.getContext();
        // Only type 1 triggers the generic toast, and the Handler message is sent in every case.
        if ( type != 0){
            ToastUtil.showToast(ctx, ctx.getString(2131296965));
        }
        handler.sendEmptyMessage(messageCode);
    }
}
