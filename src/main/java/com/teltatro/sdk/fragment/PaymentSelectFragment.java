/*
 * Shows the payment methods for one commodity order, loads the user's balance in a background
 * task, and sends a tapped method into one of several flows. A flow either starts another payment
 * activity for a result, loads a provider page in the embedded WebView, or asks the host activity
 * to collect a code. getInstance packs the order into the arguments, and onCreateView reads them,
 * starts GetSurplusTask and fills the list either from PaymentItemOption.getOptions() or from a
 * remote method list. Every network handler switches the shared loading view, content view and
 * WebView through doPreTask, doRedirectTask and doPostTask. Results that page JavaScript posts
 * back reach onPostJsInterface on the UI thread.
 */
package com.teltatro.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.lib.HrConfig;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.config.HrMyCardBillingType;
import com.teltatro.lib.module.options.PayType;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.response.mart.PayMethodListJson;
import com.teltatro.lib.module.response.mart.PriceListJson;
import com.teltatro.lib.module.response.mart.SurplusData;
import com.teltatro.lib.module.response.mart.SurplusRes;
import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.BaseJavaScriptInterface;
import com.teltatro.lib.network.handler.DynamicListHandler;
import com.teltatro.lib.network.handler.DynamicPayHandler;
import com.teltatro.lib.network.handler.HappyGoHandler;
import com.teltatro.lib.network.handler.HappyGoJavascriptInterface;
import com.teltatro.lib.network.handler.MyCardBillingHandler;
import com.teltatro.lib.network.handler.MyCardBillingJavaScriptInterface;
import com.teltatro.lib.network.handler.PhoneBillHandler;
import com.teltatro.lib.network.handler.PhoneBillJavaScriptInterface;
import com.teltatro.lib.network.task.HrUserBalance;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;
import com.teltatro.sdk.TeltatroCheckoutActivity;
import com.teltatro.sdk.TeltatroPaymentActivity;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.transcation.TranscationOrder;
import com.teltatro.sdk.module.widget.IPaymentItemCallbacks;
import com.teltatro.sdk.module.widget.listitem.PaymentItemOption;
import com.teltatro.sdk.module.widget.listitem.PaymentTypeAdapter;
import com.teltatro.sdk.widget.TeltatroFridayCodeDialog;
import com.teltatro.sdk.widget.TeltatroOnViewVisibilityClickListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentSelectFragment extends PaymentBaseFragment {

    /**
     * Static, so it is shared by every instance and outlives a recreated fragment. It is set only
     * in the prepaid branch that opens TeltatroPaymentActivity for a non-svcdeposit item.
     */
    private static PaymentItemOption mLastFocusItemOpt = null;

    /**
     * Panel with a "don't show again" checkbox. It starts hidden, and its button writes the
     * checkbox state to HrPreferences before hiding it.
     */
    private View mViewReaded;
    private CheckBox mChkDontShow;
    private Button mButtonReaded;

    /**
     * mDialog is created empty in onCreateView, and initDialogView attaches mViewDialogWhenPay to
     * it before each payment attempt.
     */
    private View mViewDialogWhenPay;
    private AlertDialog mDialog;

    /**
     * Looked up lazily in initDialogView, which runs on every item tap. setDialogView and both
     * result dialogs therefore depend on a tap having happened first.
     */
    private TextView mTitle;
    private Button mButtonSuccess, mButtonFail;
    private TextView mResult;

    /**
     * Collapsible account panel: the open and close views toggle mViewUserInfo through
     * mOnViewVisibilityListener, which is built only after the balance arrives.
     */
    private View mButtonUserInfoOpen, mButtonUserInfoClose;
    private View mViewUserInfo;
    private TextView mTextAccount, mTextPrice;

    private ListView mListView;
    private PaymentTypeAdapter mPaymentAdapter;
    private IPaymentItemCallbacks mAction;
    private TeltatroOnViewVisibilityClickListener mOnViewVisibilityListener;

    /**
     * One WebView shared by every web-based flow. JavaScript interfaces are added to it under the
     * names "Android" and "HappyGo", and its client is switched between redirectClient and
     * redirectHappyGoClient.
     */
    private WebView mWebRedirect;

    private RecyclerView mRecyclerView;
    private TeltatroFridayCodeDialog mFridayCodeDialog;

    /**
     * Cancelled in onStop while running and rebuilt in onStart, so the balance is fetched again
     * after the fragment returns from the background mid-request.
     */
    private GetSurplusTask mGetSurPlusTask;

    /**
     * When true, the list is loaded remotely as in prepaid mode, and taps go through useDynamicPay
     * instead of the per-type switch.
     */
    private boolean mIsDynamic = false;
    /**
     * Item remembered when the code dialog is opened for a stored-value method. doSvc later reads
     * its API URI.
     */
    private PaymentItemOption mPaymentItem;

    private PaymentSelectCallbacks mPaymentSelectCallbacks;

    /**
     * Creates the dialog on the first call only. Later calls return the same instance and ignore
     * their argument. mSvcDynamicPayHandler uses the field directly, so this getter must have run
     * before a deposit request starts.
     */
    public TeltatroFridayCodeDialog getFridayCodeDialog(Activity activity) {
        if (mFridayCodeDialog == null) {
            mFridayCodeDialog = new TeltatroFridayCodeDialog(activity);
        }
        return mFridayCodeDialog;
    }

    /**
     * iconUrl is stored only when non-null, so a missing icon leaves the "commodity_icon" key
     * absent. Name, price, id and info travel together as one TranscationOrder parcel under
     * "commodity".
     */
    public static PaymentSelectFragment getInstance(int frgType, int payOrPrepaid, String commodityName, double commodityPrice, String commodityId, String commodityInfo, String authCode, String appPackageName, String appVersionCode, String clientId, String iconUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("frg_type", frgType);
        bundle.putInt("pay_type", payOrPrepaid);
        bundle.putString("auth_code", authCode);
        bundle.putString("package_name", appPackageName);
        bundle.putString("app_version", appVersionCode);
        bundle.putString("client_id", clientId);
        if (iconUrl != null) {
            bundle.putString("commodity_icon", iconUrl);
        }

        TranscationOrder order = new TranscationOrder(commodityName, commodityPrice);
        order.setProductId(commodityId);
        order.setProductInfo(commodityInfo);
        bundle.putParcelable("commodity", order);

        PaymentSelectFragment fragment = new PaymentSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host activity must implement PaymentSelectCallbacks. Otherwise attaching fails at once
     * with a ClassCastException, before any view is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mPaymentSelectCallbacks = (PaymentSelectCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "InflateParams"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.teltatro__payment_select_frg, container, false);

        mViewLoading = view.findViewById(R.id.view_loading);
        mViewContent = view.findViewById(R.id.view_content);
        // Content stays hidden until GetSurplusTask gets a correct balance response and makes it
        // visible.
        mViewContent.setVisibility(View.GONE);

        // Without arguments there is no order, so the flow ends as failed through
        // mPaymentCallbacks. The rest of the method still runs.
        if (getArguments() != null) {
            setTranscationOrder((TranscationOrder) getArguments().getParcelable("commodity"));
        } else {
            mPaymentCallbacks.onFinish(false, null);
        }

        mViewHeaderPadding = view.findViewById(R.id.view_payment_header_padding);

        mTextAccount = (TextView) view.findViewById(R.id.text_account);
        mTextPrice = (TextView) view.findViewById(R.id.text_price);
        mViewUserInfo = view.findViewById(R.id.view_account_info);
        mButtonUserInfoOpen = view.findViewById(R.id.view_userinfo_open);
        mButtonUserInfoClose = view.findViewById(R.id.view_userinfo_close);
        // The listener is only configured here. build() is called in GetSurplusTask.onPostExecute
        // once the account and amount are shown.
        mOnViewVisibilityListener = new TeltatroOnViewVisibilityClickListener()
                .setOpenClickView(mButtonUserInfoOpen)
                .setCloseClickView(mButtonUserInfoClose)
                .setTargetView(mViewUserInfo);

        mViewReaded = view.findViewById(R.id.view_payment_readed);
        mViewReaded.setVisibility(View.GONE);
        mChkDontShow = (CheckBox) view.findViewById(R.id.chk_point_desc_readed);
        mButtonReaded = (Button) view.findViewById(R.id.btn_point_desc_readed);
        mButtonReaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChkDontShow != null) {
                    HrPreferences.setPointRead(activity, mChkDontShow.isChecked());
                }
                showViewReaded(HrConfig.PaymentPoingDescVisiableType.Disable);
            }
        });

        // The task keeps the inflater and root view so that setPayHeader can be applied after the
        // balance loads, and so that onStart can rebuild the task with the same views.
        mGetSurPlusTask = new GetSurplusTask(activity, mAuthCode, inflater, view);
        mGetSurPlusTask.setLoadingView(mViewLoading);

        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool keeps
        // this fetch from waiting behind other queued tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetSurPlusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetSurPlusTask.execute();
        }


        mListView = (ListView) view.findViewById(R.id.list_payment_select_type);

        // mWebRedirect is assigned further down, which is enough because taps only come after the
        // view is built. Each tap resets the dialog and puts back redirectClient, which the
        // cash-rebate flow may have replaced, and blanks the page before dispatching.
        mAction = new IPaymentItemCallbacks() {
            @Override
            public void onPaymentItemClickListener(PaymentItemOption item) {
                initDialogView();
                mWebRedirect.setWebViewClient(redirectClient);
                mWebRedirect.loadUrl("about:blank");
                onItemClickListener(item);
            }
        };

        // Prepaid and dynamic modes ask the server for the methods, and mPayMethodListHandler
        // fills the list. Every other case uses the local options plus a reward header row.
        if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID || mIsDynamic) {
            getPayMethodList(mPayMethodListHandler);
        } else {
            // The header row's button runs onCashRebateType, which starts the cash-rebate flow
            // only when exactly one such option exists.
            View rewardView = inflater.inflate(R.layout.teltatro__payment_listitem_reward, null, false);
            Button useReward = (Button) rewardView.findViewById(R.id.button_payment_listitem_reward);
            useReward.setOnClickListener(onHeaderCashRebateClickListener);
            mListView.addHeaderView(rewardView);

            mPaymentAdapter = new PaymentTypeAdapter(activity, PaymentItemOption.getOptions(), mAction);
            mPaymentAdapter.setNoticeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (Integer) v.getTag();
                }
            });

            mListView.setAdapter(mPaymentAdapter);
        }

        mWebRedirect = (WebView) view.findViewById(R.id.webview_payment_redirect);
        // JavaScript must be on, because results are read by loading a javascript: URL and through
        // the registered interfaces.
        mWebRedirect.getSettings().setJavaScriptEnabled(true);
        mWebRedirect.setWebViewClient(redirectClient);
        mWebRedirect.setVisibility(View.GONE);

        mDialog = new AlertDialog.Builder(activity).create();
        mViewDialogWhenPay = inflater.inflate(R.layout.teltatro__view_payment, null);

        return view;
    }

    /**
     * Does nothing on the first start, because the task from onCreateView is not cancelled. After
     * onStop cancelled a running fetch, a new task is built from the old one's inflater and root
     * view and run the same way.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGetSurPlusTask != null && mGetSurPlusTask.isCancelled()) {
            mGetSurPlusTask = new GetSurplusTask(getActivity(), mAuthCode, mGetSurPlusTask.inflater, mGetSurPlusTask.rootView);
            mGetSurPlusTask.setLoadingView(mViewLoading);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mGetSurPlusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mGetSurPlusTask.execute();
            }
        }
    }

    /**
     * Only a fetch that is still running is cancelled. A finished task is left alone, so onStart
     * does not fetch the balance again.
     */
    @Override
    public void onStop() {
        if (mGetSurPlusTask != null && mGetSurPlusTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetSurPlusTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Handles the stored-value deposit started by doSvc. The code dialog shows the loading state.
     * onProcessing and onRedirect are empty, so this flow never uses the WebView.
     */
    private DynamicPayHandler<SurplusData> mSvcDynamicPayHandler = new DynamicPayHandler<SurplusData>() {
        @Override
        public void onPreTask() {
            mFridayCodeDialog.onLoading();
        }

        @Override
        public void onProcessing(String orderId) {

        }

        @Override
        public void onRedirect(String url) {

        }

        @Override
        public void onCompleted(DynamicPayResJson<SurplusData> data) {
            mFridayCodeDialog.onStopLoading();
            mFridayCodeDialog.dismiss();
            if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                Context ctx = getActivity();


                String title = ctx.getString(R.string.teltatro__trading_complete);
                // Built as the prefix string, then the deposit value, then the point suffix. A
                // deposit of 100 reads as that prefix, then 100, then the suffix.
                String msg = ctx.getString(R.string.colon_prepaid) + data.getData().getDeposit() + ctx.getString(R.string.teltatro__point);
                setDialogView(title, msg);

                mButtonSuccess.setVisibility(View.VISIBLE);
                mButtonSuccess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming reports success to the base callbacks with a new empty
                        // HfPayRes.
                        HfPayRes result = new HfPayRes();
                        mPaymentCallbacks.onFinish(true, result);
                    }
                });
                mButtonFail.setVisibility(View.GONE);
                mButtonFail.setOnClickListener(null);

                mDialog.show();
            } else {
                // In payment mode no dialog is shown. The returned amount becomes the order's new
                // deposit and balance, and the account header is refreshed.
                getTranscationOrder().setDepositAndSuplus(data.getData().getAmount());
                setUserSurplusInfo(true, true);
            }
        }

        // Loading stops but the code dialog is not dismissed, so it stays open after the error
        // toast.
        @Override
        public void onFailed(String msg) {
            mFridayCodeDialog.onStopLoading();
            showToast(msg);
        }
    };

    /**
     * Only shows the progress and the page. Completion just restores the list, because the payment
     * result arrives later through JsInterface when redirectClient sees a callback URL.
     */
    private MyCardBillingHandler mMycardBillingHandler = new MyCardBillingHandler() {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
            doPostTask();
        }

        @Override
        public void onPreTask() {
            doPreTask();
        }

        @Override
        public void onCompleted(TradingResult data) {
            doPostTask();
        }

        @Override
        public void onRedirect(String url) {
            doRedirectTask();
            mWebRedirect.loadUrl(url);
        }
    };

    /**
     * Same pattern as the billing handler. The result arrives through PhoneBillJsInterface,
     * registered under "Android" before the request.
     */
    private PhoneBillHandler mPhoneBillHandler = new PhoneBillHandler() {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
            doPostTask();
        }

        @Override
        public void onCompleted(TradingResult data) {
            doPostTask();
        }

        @Override
        public void onPreTask() {
            doPreTask();
        }

        @Override
        public void onRedirect(String url) {
            doRedirectTask();
            mWebRedirect.loadUrl(url);
        }
    };

    /**
     * The redirected page loads with redirectHappyGoClient, which was installed before useHappyGo.
     * That client calls doPostTask itself on the result or cancel URL.
     */
    private HappyGoHandler mHappyGoHandler = new HappyGoHandler() {
        @Override
        public void onPreTask() {
            doPreTask();
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onFailed(String msg) {
            showToast(msg);
            doPostTask();
        }

        @Override
        public void onCompleted(TradingResult data) {
            doPostTask();
        }

        @Override
        public void onRedirect(String url) {
            doRedirectTask();
            mWebRedirect.loadUrl(url);
        }
    };

    /**
     * Used by the dynamic payment branch. The result page is read by the PhoneBillJsInterface
     * registered just before useDynamicPay.
     */
    private DynamicPayHandler<MyCardJson> mDynamicPayHandler = new DynamicPayHandler<MyCardJson>() {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
            doPostTask();
        }

        @Override
        public void onPreTask() {
            doPreTask();
        }

        @Override
        public void onRedirect(String url) {
            doRedirectTask();
            mWebRedirect.loadUrl(url);
        }

        @Override
        public void onProcessing(String orderId) {

        }

        @Override
        public void onCompleted(DynamicPayResJson<MyCardJson> data) {
            doPostTask();
        }
    };

    /**
     * A new adapter is built from each response. When data is null, or the activity is already
     * gone, the current list is kept, but doPostTask still shows the content.
     */
    private DynamicListHandler<PayMethodListJson> mPayMethodListHandler = new DynamicListHandler<PayMethodListJson>() {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
            doPostTask();
        }

        @Override
        public void onPreTask() {
            doPreTask();
        }

        @Override
        public void onCompleted(ArrayList<PayMethodListJson> data) {
            if (data != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    List<PaymentItemOption> list = new ArrayList<PaymentItemOption>();
                    for (PayMethodListJson temp : data) {
                        // prepaid lists only deposit methods, payment lists only the others
                        if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                            if (PayType.isDeposit(temp.getType())) {
                                list.add(new PaymentItemOption(temp));
                            }
                        } else {
                            if (!PayType.isDeposit(temp.getType())) {
                                list.add(new PaymentItemOption(temp));
                            }
                        }
                    }

                    // The four-argument adapter also receives mPayOrPrepaid, unlike the
                    // local-options adapter in onCreateView.
                    mPaymentAdapter = new PaymentTypeAdapter(getActivity(), list, mAction, mPayOrPrepaid);
                    mPaymentAdapter.setNoticeOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    mListView.setAdapter(mPaymentAdapter);
                }
            }

            doPostTask();
        }

        @Override
        public void onRedirect(String url) {
            doRedirectTask();
            mWebRedirect.loadUrl(url);
        }
    };

    /**
     * On completion, replaces the adapter with one over a list created in this method, then shows
     * the content again.
     */
    private DynamicListHandler<PriceListJson> mPriceListHandler = new DynamicListHandler<PriceListJson>() {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
            doPostTask();
        }

        @Override
        public void onPreTask() {
            doPreTask();
        }

        @Override
        public void onCompleted(ArrayList<PriceListJson> data) {
            List<PaymentItemOption> list = new ArrayList<PaymentItemOption>();

            mPaymentAdapter = new PaymentTypeAdapter(getActivity(), list, mAction, mPayOrPrepaid);
            mPaymentAdapter.setNoticeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (Integer) v.getTag();
                }
            });

            mListView.setAdapter(mPaymentAdapter);

            doPostTask();
        }

        @Override
        public void onRedirect(String url) {
            doRedirectTask();
            mWebRedirect.loadUrl(url);
        }
    };

    /**
     * Background balance fetch. The inflater and root view are kept so onStart can build a
     * replacement task after a cancellation.
     */
    public class GetSurplusTask extends HrUserBalance {
        private LayoutInflater inflater;
        private View rootView;

        public GetSurplusTask(Context ctx, String authKey, LayoutInflater inflater, View rootView) {
            super(ctx, authKey);
            this.inflater = inflater;
            this.rootView = rootView;
        }

        @Override
        protected void onPostExecute(SurplusRes result) {
            super.onPostExecute(result);

            // Content is shown only for a correct status with an order present. Every other
            // outcome falls through to onFinish(false, null) and ends the flow.
            if (result.getStatus().equals(HrHttpStatus.Correct)) {
                mTextAccount.setText(result.getData().getAccount());
                // Concatenating with an empty string turns the numeric amount into the text shown.
                mTextPrice.setText(result.getData().getAmount() + "");

                mOnViewVisibilityListener.build();

                if (getTranscationOrder() != null) {
                    // The fetched amount is written into the order, and isNeedToPay on the next
                    // line is evaluated after that update.
                    getTranscationOrder().setDepositAndSuplus(result.getData().getAmount());
                    getTranscationOrder().setPrimaryEmail(result.getData().getEmail());
                    showViewReaded(getTranscationOrder().isNeedToPay() ? HrConfig.PaymentPoingDescVisiableType.Enable : HrConfig.PaymentPoingDescVisiableType.Disable);

                    // Prepaid mode has no account or payment header. Only payment mode stores the
                    // account and adds the header with the discount listener.
                    if (mPayOrPrepaid != ConfValue.PAY_TYPE_PREPAID) {
                        setAccount(result.getData().getAccount());

                        setPayHeader(inflater, rootView);
                        setDiscountClickListener(onHeaderCashRebateClickListener);
                    }

                    if (mViewContent != null) {
                        mViewContent.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            mPaymentCallbacks.onFinish(false, null);
        }
    }

    /**
     * Default client for the billing, phone-bill and dynamic-pay pages. It is restored on every
     * item tap.
     */
    @SuppressLint("NewApi")
    private WebViewClient redirectClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            HrDebug.i("billing page finished", url);

            // A URL is treated as finished when either interface's static isCallback accepts it.
            // The WebView is then hidden and the list shown again.
            if (JsInterface.isCallback(url) || PhoneBillJsInterface.isCallback(url)) {
                // hand the result page body to the registered "Android" interface
                String htm = "javascript:window.Android.getResult(document.body.innerHTML);";
                mWebRedirect.loadUrl(htm);
                mWebRedirect.setVisibility(View.GONE);
                mViewContent.setVisibility(View.VISIBLE);
            }
        }

        // The request is always cancelled, so a page asking for a client certificate gets none.
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            request.cancel();
        }

        // Any certificate error cancels the load rather than proceeding.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        // Only logs the URL and keeps the default decision, so every navigation stays inside this
        // WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            HrDebug.i("billing override loading", url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Installed by both cash-rebate paths and kept until the next item tap puts back
     * redirectClient.
     */
    private WebViewClient redirectHappyGoClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The about:blank loads from doPostTask and from the tap reset are skipped, so
            // blanking the view never counts as a result or cancel page.
            if (!BaseJavaScriptInterface.isAboutBlank(url)) {
                if (HappyGoJsInterface.isResult(url)) {
                    mWebRedirect.loadUrl(HappyGoJsInterface.SCRIPT);
                    doPostTask();
                } else if (HappyGoJsInterface.isCancel(url)) {
                    doPostTask();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };

    /**
     * Final step for every JavaScript interface result, and it must run on the UI thread. Prepaid
     * shows the completion dialog, which needs initDialogView to have run on the tap. Payment mode
     * writes the amount into the order and refreshes the header.
     */
    private void onPostJsInterface(TradingResult result) {
        if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
            Context ctx = getActivity();

            String title = ctx.getString(R.string.teltatro__trading_complete);
            // Built as the price prefix, then the deposit, then the currency suffix. A deposit of
            // 150 reads as that prefix, then 150, then the suffix.
            String msg = ctx.getString(R.string.colon_price) + result.getDeposit() + ctx.getString(R.string.teltatro__yuan);
            setDialogView(title, msg);

            mButtonSuccess.setVisibility(View.VISIBLE);
            mButtonSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HfPayRes result = new HfPayRes();
                    mPaymentCallbacks.onFinish(true, result);
                }
            });
            mButtonFail.setVisibility(View.GONE);
            mButtonFail.setOnClickListener(null);

            mDialog.show();
        } else {
            getTranscationOrder().setDepositAndSuplus(result.getAmount());
            setUserSurplusInfo(true, true);
        }
    }

    /**
     * Registered under "Android" for MyCard billing. The page calls it from a WebView thread, so
     * the result is posted to the UI thread before any view is touched.
     */
    public class JsInterface extends MyCardBillingJavaScriptInterface {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
        }

        @Override
        public void onCompleted(final TradingResult result) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostJsInterface(result);
                }
            });
        }
    }

    /**
     * Registered under "Android" for both the phone-bill and the dynamic-pay flows. Its static
     * isCallback is also one of the checks redirectClient uses.
     */
    public class PhoneBillJsInterface extends PhoneBillJavaScriptInterface {
        @Override
        public void onFailed(String msg) {
            showToast(msg);
        }

        @Override
        public void onCompleted(final TradingResult result) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostJsInterface(result);
                }
            });
        }
    }

    /**
     * Registered under "HappyGo". The WebView is hidden on the UI thread before the shared result
     * step runs.
     */
    private class HappyGoJsInterface extends HappyGoJavascriptInterface {

        @Override
        public void onCompleted(final TradingResult result) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebRedirect != null) {
                        mWebRedirect.setVisibility(View.GONE);
                    }
                    onPostJsInterface(result);
                }
            });
        }

        @Override
        public void onFailed(String message) {
            doPostTask();
            showToast(message);
        }
    }

    /**
     * Starts the flow only when the option list holds exactly one entry. Null, empty or several
     * entries do nothing.
     */
    private void onCashRebateType() {
        List<PaymentItemOption> list = PaymentItemOption.getCashRebateList();
        if (list != null) {
            if (list.size() == 1) {
                doCashRebateEvent(list.get(0));
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void doCashRebateEvent(PaymentItemOption item) {
        mWebRedirect.addJavascriptInterface(new HappyGoJsInterface(), "HappyGo");
        mWebRedirect.setWebViewClient(redirectHappyGoClient);

        TranscationOrder order = getTranscationOrder();
        useHappyGo(item.getApiUri(), order.getCommodityName(), order.getNeedToPay(), mHappyGoHandler);
    }

    private void showViewReaded(HrConfig.PaymentPoingDescVisiableType type) {
    }

    /**
     * Dispatches a tap after mAction has reset the dialog and the WebView. Methods that cannot be
     * used only show a toast. Prepaid and dynamic modes are handled by API URI, and the rest by
     * item type.
     */
    @SuppressLint("JavascriptInterface")
    private void onItemClickListener(PaymentItemOption item) {
        Intent intent = null;
        if (!item.canUse()) {
            showToast(getString(R.string.teltatro__coming_soon));
        } else if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID || mIsDynamic) {
            if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                // An API URI containing "svcdeposit" means the user must enter a code. The host
                // opens the dialog, and the remembered item is used when the host calls doSvc.
                if (item.getApiUri().contains(("svcdeposit"))) {
                    mPaymentSelectCallbacks.openFridayCodeDialog("");
                    mPaymentItem = item;
                } else {
                    // The activity, not the fragment, starts the request, so the result is
                    // delivered to the host activity's onActivityResult with
                    // ConfValue.REQUEST_PAYMENT.
                    mLastFocusItemOpt = item;

                    intent = new Intent(getActivity(), TeltatroPaymentActivity.class);
                    intent.putExtra("auth_code", mAuthCode);
                    intent.putExtra("frg_type", ConfValue.FRAGMENT_TYPE_PRICE);
                    intent.putExtra("selected", item);
                    intent.putExtra("pay_type", mPayOrPrepaid);
                    intent.putExtra("client_id", mClientId);

                    if (intent != null) {
                        getActivity().startActivityForResult(intent, ConfValue.REQUEST_PAYMENT);
                    }
                }
            } else {
                // Dynamic payment registers PhoneBillJsInterface under "Android", and
                // redirectClient detects its callback URL.
                mWebRedirect.addJavascriptInterface(new PhoneBillJsInterface(), "Android");
                useDynamicPay(getTranscationOrder().getCommodityName(), getTranscationOrder().getNeedToPay(), item.getApiUri(), item.getParaList(), mDynamicPayHandler);
            }
        } else {
            switch (item.getType()) {
                case MyCardTelecom:
                    if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                        intent = new Intent(getActivity(), TeltatroPaymentActivity.class);
                        intent.putExtra("auth_code", mAuthCode);
                        intent.putExtra("frg_type", ConfValue.FRAGMENT_TYPE_PRICE);
                        intent.putExtra("selected", item);
                        intent.putExtra("pay_type", mPayOrPrepaid);
                        intent.putExtra("client_id", mClientId);
                    } else {
                        // Maps the item id to a billing type. An id matching none of the three
                        // leaves type null, and the tap then does nothing, with no loading view
                        // and no toast.
                        HrMyCardBillingType type = null;
                        switch (item.getId()) {
                            case ConfValue.TEL_MYCARD_FAR:
                                type = HrMyCardBillingType.Far;
                                break;
                            case ConfValue.TEL_MYCARD_CHT:
                                type = HrMyCardBillingType.CHT;
                                break;
                            case ConfValue.TEL_MYCARD_TW:
                                type = HrMyCardBillingType.TW;
                                break;
                            default:
                                break;
                        }

                        if (type != null) {
                            // The interface is added before the request so the redirected billing
                            // page can call it.
                            mWebRedirect.addJavascriptInterface(new JsInterface(), "Android");
                            useBilling(type, getTranscationOrder().getNeedToPay(), mMycardBillingHandler);
                        }
                    }
                    break;

                case CashRebate:
                    // Cash rebate runs only in payment mode. A tap in prepaid mode does nothing.
                    if (mPayOrPrepaid != ConfValue.PAY_TYPE_PREPAID) {
                        mWebRedirect.addJavascriptInterface(new HappyGoJsInterface(), "HappyGo");
                        mWebRedirect.setWebViewClient(redirectHappyGoClient);

                        TranscationOrder order = getTranscationOrder();
                        useHappyGo(item.getApiUri(), order.getCommodityName(), order.getNeedToPay(), mHappyGoHandler);
                    }
                    break;

                case MyCard:
                    // The MyCard dialog is created once, kept in the base fragment, and shown
                    // again on later taps.
                    if (getMyCardDialog() == null) {
                        setMyCardDialog(new MyCardDialog(getActivity()));
                    }

                    getMyCardDialog().show();
                    break;

                case Svc:
                    // The host opens the code dialog, and doSvc uses the remembered item once a
                    // code comes back.
                    mPaymentSelectCallbacks.openFridayCodeDialog("");
                    mPaymentItem = item;
                    break;

                case CreditCard:
                    // Prepaid opens TeltatroPaymentActivity with just the name and price. Payment
                    // opens TeltatroCheckoutActivity with the whole order parcel. Both then get
                    // the same common extras.
                    if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                        intent = new Intent(getActivity(), TeltatroPaymentActivity.class);
                        intent.putExtra("commodity_name", getTranscationOrder().getCommodityName());
                        intent.putExtra("price", getTranscationOrder().getCommodityPrice());
                        intent.putExtra("pay_type", mPayOrPrepaid);
                    } else {
                        intent = new Intent(getActivity(), TeltatroCheckoutActivity.class);
                        intent.putExtra("commodity", getTranscationOrder());
                    }
                    if (mIconUrl != null) {
                        intent.putExtra("commodity_icon", mIconUrl);
                    }
                    intent.putExtra("package_name", mAppPackageName);
                    intent.putExtra("app_version", mAppVersionCode);
                    intent.putExtra("auth_code", mAuthCode);
                    intent.putExtra("frg_type", ConfValue.FRAGMENT_TYPE_PRICE);
                    intent.putExtra("selected", item);
                    intent.putExtra("client_id", mClientId);
                    break;

                case PhoneBill:
                    if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                        intent = new Intent(getActivity(), TeltatroPaymentActivity.class);
                        intent.putExtra("auth_code", mAuthCode);
                        intent.putExtra("frg_type", ConfValue.FRAGMENT_TYPE_PRICE);
                        intent.putExtra("selected", item);
                        intent.putExtra("pay_type", mPayOrPrepaid);
                        intent.putExtra("client_id", mClientId);
                    } else {
                        mWebRedirect.addJavascriptInterface(new PhoneBillJsInterface(), "Android");
                        usePhoneBill(getTranscationOrder().getCommodityName(), getTranscationOrder().getNeedToPay(), mPhoneBillHandler);
                    }
                    break;

                default:
                    break;
            }

            // Only the branches that built an intent start an activity. The web, dialog and code
            // flows leave it null.
            if (intent != null) {
                getActivity().startActivityForResult(intent, ConfValue.REQUEST_PAYMENT);
            }
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts. openFridayCodeDialog is called with
     * an empty string whenever a stored-value method is tapped.
     */
    public interface PaymentSelectCallbacks {
        public void openFridayCodeDialog(String code);
        public void doSvnPayment(String code);
    }

    /**
     * Does nothing for an empty code, or when no stored-value item has been remembered since the
     * last tap.
     */
    public void doSvc(String code) {
        if (!code.isEmpty() && mPaymentItem != null) {
            useSvcDeposit(mPaymentItem.getApiUri(), code, mSvcDynamicPayHandler);
        }
    }

    /**
     * Shows the spinner and hides the list while a request runs. doPostTask or doRedirectTask
     * undoes this.
     */
    private void doPreTask() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }

    /**
     * Hides the WebView and loads about:blank so a stale provider page is not seen the next time
     * the view is shown, then brings the list back.
     */
    private void doPostTask() {
        if (mWebRedirect != null) {
            mWebRedirect.setVisibility(View.GONE);
            mWebRedirect.loadUrl("about:blank");
        }

        mViewLoading.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }

    /**
     * The list stays hidden from doPreTask, so the page takes its place until doPostTask or a back
     * press.
     */
    private void doRedirectTask() {
        mViewLoading.setVisibility(View.GONE);
        mWebRedirect.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up each view once, then resets the state on every tap: both buttons hidden, default
     * title, message hidden. The same view is attached to mDialog again each time.
     */
    private void initDialogView() {
        if (mButtonSuccess == null) {
            mButtonSuccess = (Button) mViewDialogWhenPay.findViewById(R.id.button_ok);
        }
        if (mButtonFail == null) {
            mButtonFail = (Button) mViewDialogWhenPay.findViewById(R.id.button_cancel);
        }

        if (mResult == null) {
            mResult = (TextView) mViewDialogWhenPay.findViewById(R.id.text_view_payment_message);
        }

        if (mTitle == null) {
            mTitle = (TextView) mViewDialogWhenPay.findViewById(R.id.text_view_payment_title);
        }

        mButtonSuccess.setVisibility(View.GONE);
        mButtonFail.setVisibility(View.GONE);
        mTitle.setText(R.string.teltatro__payment);
        mResult.setVisibility(View.GONE);

        mDialog.setView(mViewDialogWhenPay);
    }

    /**
     * Makes the title and message visible with the given text. The buttons are set by the caller
     * before showing the dialog.
     */
    private void setDialogView(String title, String message) {
        mTitle.setVisibility(View.VISIBLE);
        mResult.setVisibility(View.VISIBLE);

        mTitle.setText(title);
        mResult.setText(message);
    }

    private View.OnClickListener onHeaderCashRebateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCashRebateType();
        }
    };

    /**
     * Consumes the back press only while the WebView is shown. It stops the page and returns to
     * the list. Otherwise it returns false so the caller handles back as usual.
     */
    @Override
    public boolean isBackbuttonPressListener() {
        boolean b = false;

        if (mWebRedirect.getVisibility() == View.VISIBLE) {
            mWebRedirect.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
            mWebRedirect.stopLoading();
            b = true;
        }

        return b;
    }
}
