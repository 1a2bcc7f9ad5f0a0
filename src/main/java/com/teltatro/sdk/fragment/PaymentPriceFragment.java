/*
 * Shows the price options for one selected payment type, pulled from a price list fetched through
 * getPriceList, next to the user's account and balance loaded by GetSurplusTask. onCreateView
 * starts the balance task and the price fetch together. A good balance result writes the deposit
 * and email into the shared TranscationOrder; any other result finishes the activity. Picking a
 * price either starts TeltatroCheckoutActivity for credit-card types or runs the dynamic pay flow
 * in the embedded WebView. The WebView's callback page is read back through JsInterface, which
 * fills and shows the reused result dialog.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.response.mart.PriceListJson;
import com.teltatro.lib.module.response.mart.SurplusRes;
import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.DynamicListHandler;
import com.teltatro.lib.network.handler.DynamicPayHandler;
import com.teltatro.lib.network.handler.MyCardBillingJavaScriptInterface;
import com.teltatro.lib.network.task.HrUserBalance;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.sdk.TeltatroCheckoutActivity;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.transcation.TranscationOrder;
import com.teltatro.sdk.module.widget.IPaymentPriceAction;
import com.teltatro.sdk.module.widget.listitem.PaymentItemOption;
import com.teltatro.sdk.module.widget.listitem.PaymentPriceItem;
import com.teltatro.sdk.module.widget.listitem.PriceItemAdapter;
import com.teltatro.sdk.widget.TeltatroOnViewVisibilityClickListener;
import com.teltatro.sdk.widget.TeltatroToast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class PaymentPriceFragment extends PaymentBaseFragment {
	
	private View mViewReaded;
	private WebView mWebRedirect;
	private Button mButtonSuccess, mButtonFail;
	private TextView mResult, mTitle;
	
	
	// View for UserInfo
	private View mViewUserInfo, mButtonUserInfoOpen, mButtonUserInfoClose;
	private TeltatroOnViewVisibilityClickListener mOnViewVisibilityListener;
	
	private TextView mTextAccount, mTextPrice;
	private ListView mListView;
	private PriceItemAdapter mPriceItemAdapter;
	
	private IPaymentPriceAction mAction;
	private AlertDialog mDialog;
	private View mViewDialogWhenPay;
	
	
	private PaymentItemOption mType;
	private boolean mIsDynamicList = true;
	private GetSurplusTask mGetSurPlusTask;
	
	/**
	 * Packs every argument into one Bundle; itemName and price are wrapped in a TranscationOrder
	 * under "commodity", which onCreateView reads back with setTranscationOrder.
	 */
	public static PaymentPriceFragment getInstance(int frgType,
			int payOrPrepaid,
			PaymentItemOption type, String itemName, double price, String authKey, String packageName, String version, String clientId) {
		Bundle b = new Bundle();
		b.putInt("frg_type", frgType);
		b.putParcelable("selected", type);
		b.putInt("pay_type", payOrPrepaid);
		b.putString("package_name", packageName);
		b.putString("app_version", version);
		b.putString("client_id", clientId);
		b.putString("auth_code", authKey);
		TranscationOrder order = new TranscationOrder(itemName, price);
		b.putParcelable("commodity", order);
		PaymentPriceFragment f = new PaymentPriceFragment();
		f.setArguments(b);
		return f;
	}

	public PaymentPriceFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mType drives both the price-list filter and the credit-card branch in onItemClick;
		// without arguments it stays null.
		Bundle b = getArguments();
		if (b != null) {
			mType = (PaymentItemOption) b.getParcelable("selected");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InflateParams" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// set title
		getActivity().setTitle(getString(R.string.teltatro__select_price));
		
	     View v = inflater.inflate(
	                R.layout.teltatro__payment_select_frg, container, false);
		
		// The order is restored before GetSurplusTask can write the balance and email into it, and
		// before onItemClick sets its price.
		if (getArguments() != null) {
			setTranscationOrder((TranscationOrder) getArguments().getParcelable("commodity"));
		}
         
		mViewHeaderPadding = v.findViewById(R.id.view_payment_header_padding);
		
		// Prepaid flows show only a padding view; other flows get the pay header now, and
		// GetSurplusTask rebuilds it once the account is known.
		if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
			mViewHeaderPadding.setVisibility(View.VISIBLE);
		} else {
			// header
			setPayHeader(inflater, v);    
		}
		
		mViewReaded = v.findViewById(R.id.view_payment_readed);
		mViewReaded.setVisibility(View.GONE);
		
		mViewLoading = v.findViewById(R.id.view_loading);
		mViewContent = v.findViewById(R.id.view_content);
		// Content stays hidden until the balance task or one of the handlers makes it visible.
		mViewContent.setVisibility(View.GONE);
		
		// view for ll user
		mTextAccount = (TextView) v.findViewById(R.id.text_account);
		mTextPrice = (TextView) v.findViewById(R.id.text_price);
		mViewUserInfo = v.findViewById(R.id.view_account_info);
		mButtonUserInfoOpen = v.findViewById(R.id.view_userinfo_open);
		mButtonUserInfoClose = v.findViewById(R.id.view_userinfo_close);
		
		// Only wires the open, close and target views here; build() is called after a good balance
		// result.
		mOnViewVisibilityListener = new TeltatroOnViewVisibilityClickListener()
		.setOpenClickView(mButtonUserInfoOpen)
		.setCloseClickView(mButtonUserInfoClose)
		.setTargetView(mViewUserInfo);
		
		// get balance auth_code
		mGetSurPlusTask = new GetSurplusTask(getActivity(), mAuthCode, inflater, v);
		mGetSurPlusTask.setLoadingView(mViewLoading);
		// On API 11 and later the task runs on the shared thread pool, so it does not wait behind
		// other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGetSurPlusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mGetSurPlusTask.execute();
		}
		
		mListView = (ListView) v.findViewById(R.id.list_payment_select_type);
		
		
		
		// Each row click blanks the WebView first, so a page from an earlier flow is not shown
		// when the next flow makes the WebView visible.
		mAction = new IPaymentPriceAction() {
			
			@Override
			public void onClickListener(PaymentPriceItem item) {
					
						mWebRedirect.loadUrl("about:blank");   
						onItemClick(item);
				
					
				
			}
		};
		
		mWebRedirect = (WebView) v.findViewById(R.id.webview_payment_redirect);
		// enable jsa
		mWebRedirect.getSettings().setJavaScriptEnabled(true);
		mWebRedirect.setWebViewClient(redirectClient);
		mWebRedirect.setVisibility(View.GONE);
		
		
		
		
		
		showPriceList();
		
		// One dialog is created and reused; initDialogView attaches the pay view with its buttons
		// and message hidden until JsInterface fills them.
		mDialog = new AlertDialog.Builder(getActivity()).create();
		mViewDialogWhenPay = inflater.inflate(R.layout.teltatro__view_payment, null);
		initDialogView();
		return v;
	}
	
	
	/**
	 * Credit-card options hand off to TeltatroCheckoutActivity with the order set to quantity 1 and
	 * the chosen price. Other options run the dynamic pay flow inside mWebRedirect.
	 */
	private void onItemClick(PaymentPriceItem item) {

			if (mType.isCreditCard()) {
				final Intent intent = new Intent(getActivity(),
						TeltatroCheckoutActivity.class);
				intent.putExtra("prepaid_itemid", item.getId());
				intent.putExtra("frg_type",
						ConfValue.FRAGMENT_TYPE_PRICE);
				intent.putExtra("package_name", mAppPackageName);
				intent.putExtra("app_version", mAppVersionCode);
				getTranscationOrder().setQuantity(1);
				
				// 設定訂單的商品價格
				getTranscationOrder().getCommodity().setPrice(item.getPrice());
				// Clears the deposit and surplus that GetSurplusTask stored, before the order is
				// passed to the checkout activity.
				getTranscationOrder().setDepositAndSuplus(0);
				intent.putExtra("auth_code", mAuthCode);
				intent.putExtra("selected", mType);
				intent.putExtra("client_id", mClientId);
				
				intent.putExtra("commodity", getTranscationOrder());
				intent.putExtra("pay_type", mPayOrPrepaid);
				getActivity().startActivityForResult(intent,
						ConfValue.REQUEST_PAYMENT);

			} else {
				
				// The bridge is named "Android", which is the name the script injected in
				// onPageFinished calls; it is added again on every non-card click.
				mWebRedirect.addJavascriptInterface(new JsInterface(),"Android");
				
				// 設定訂單的商品價格
				getTranscationOrder().getCommodity().setPrice(item.getPrice());
				
				// billing
				useDynamicPay(item.getTitle(), item.getId(),
						item.getPrice(), mType.getApiUri(), mType.getParaList(), mDynamicPayHandler);
			}
		
	}
	
	/**
	 * Wraps the price-list request: a loading view is shown before the request, a toast plus the
	 * list are shown on failure, and the WebView is shown on redirect.
	 */
	private DynamicListHandler<PriceListJson> mPriceListHandler = new DynamicListHandler<PriceListJson>() {
		
		@Override
		public void onFailed(String msg) {
			showToast(msg);
			mViewLoading.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPreTask() {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewContent.setVisibility(View.GONE);
		}

		@Override
		public void onCompleted(ArrayList<PriceListJson> data) {
			mViewLoading.setVisibility(View.GONE);
			// If there is no data or the fragment is detached, the list is left empty and the
			// content stays hidden.
			if (data == null || getActivity() == null) {
				return;
			}
			
			List<PaymentPriceItem> list = new ArrayList<PaymentPriceItem>();
			for (PriceListJson temp : data) {
				// Only entries whose bill id equals the selected type's are kept; with entries of
				// bill ids 1, 2, 1 and mType bill id 1, two rows are shown.
				if (temp.getBillId() == mType.getBillId()) {	
					list.add(new PaymentPriceItem(temp));
				}
			}
			
			mPriceItemAdapter = new PriceItemAdapter(getActivity(),
					list, mAction);
			mListView.setAdapter(mPriceItemAdapter);
			mViewContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRedirect(String url) {
			mViewLoading.setVisibility(View.GONE);
			mWebRedirect.loadUrl(url);
			mWebRedirect.setVisibility(View.VISIBLE);
		}
		
	};
	
	
	/**
	 * Handles the pay request: a redirect loads the provider page into mWebRedirect, while failure
	 * and completion both hide the loading view and show the list again.
	 */
	private DynamicPayHandler<MyCardJson> mDynamicPayHandler = new DynamicPayHandler<MyCardJson>() {

		@Override
		public void onFailed(String msg) {
			showToast(msg);
			mViewLoading.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPreTask() {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewContent.setVisibility(View.GONE);
		}

		@Override
		public void onRedirect(String url) {
			mViewLoading.setVisibility(View.GONE);
			mWebRedirect.setVisibility(View.VISIBLE);
			mWebRedirect.loadUrl(url);
		}

		@Override
		public void onProcessing(String message) {
			
		}

		@Override
		public void onCompleted(DynamicPayResJson<MyCardJson> result) {
			mViewLoading.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
		}
		
	};
	
	/**
	 * When mIsDynamicList is set, the rows come from the server through mPriceListHandler;
	 * otherwise they come from PaymentPriceItem's own list, and the loading and content views are
	 * left untouched.
	 */
	private void showPriceList() {
		
		if (mIsDynamicList) {
			getPriceList(mPriceListHandler);
		} else {
		
			mPriceItemAdapter = new PriceItemAdapter(getActivity(),
				PaymentPriceItem.getPriceList(), mAction);
			mListView.setAdapter(mPriceItemAdapter);
		}
	}

	/**
	 * Keeps the inflater and root view so the pay header can be rebuilt once the account is known.
	 */
	public class GetSurplusTask extends HrUserBalance {
		
		private LayoutInflater inflater;
		private View rootView;

		public GetSurplusTask(Context ctx, String authCode, LayoutInflater inflater, View rootView) {
			super(ctx, authCode);
			this.inflater = inflater;
			this.rootView = rootView;
		}

		
		@Override
		protected void onPostExecute(SurplusRes result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			// Success needs a non-null result with status Correct and an existing order; every
			// other case reaches finish() below. A Correct status with no order still closes the
			// activity.
			if (result != null && result.getStatus().equals(HrHttpStatus.Correct)) {
				mTextAccount.setText(result.getData().getAccount());
				mTextPrice.setText(result.getData().getAmount() + "");
				
				mOnViewVisibilityListener.build();
				
				if ((getTranscationOrder() != null)) {
					// The balance becomes the order's deposit and surplus; onItemClick later
					// resets it to 0 for credit-card checkout.
					getTranscationOrder().setDepositAndSuplus(result.getData().getAmount());
					getTranscationOrder().setPrimaryEmail(result.getData().getEmail());
					
					// 設定完以後，對header做渲染
					if (mPayOrPrepaid != ConfValue.PAY_TYPE_PREPAID) {						
						setAccount(result.getData().getAccount());
						setPayHeader(inflater, rootView);
					}
					
					if (mViewContent != null) {
						mViewContent.setVisibility(View.VISIBLE);
					}
					return;
				}
						
				
			}
			getActivity().finish();
			
			
		}	
	}

	/**
	 * Watches the pages of the pay flow; when a loaded URL passes JsInterface.isCallback, it hands
	 * the page body to the bridge and returns to the list.
	 */
	private WebViewClient redirectClient = new WebViewClient() {
        public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (JsInterface.isCallback(url)) {
                    // A javascript: URL that passes the page's body HTML to getResult on the
                    // bridge registered as "Android".
                    String htm = "javascript:window.Android.getResult(document.body.innerHTML);";
                    mWebRedirect.loadUrl(htm);
                    
                    
                    mWebRedirect.setVisibility(View.GONE);
                    mViewContent.setVisibility(View.VISIBLE);
                }
                
                
        }
        
        @SuppressLint("NewApi")
		@Override 
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            // Client-certificate requests are cancelled, so pages that ask for one do not get a
            // certificate.
            request.cancel();
        }
        
        @Override 
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Pages with SSL errors are cancelled rather than loaded.
            handler.cancel();
        }
        
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Logs each URL, then the default result lets the WebView load it itself.
        	HrDebug.i("billing override loading", url);
        	
			return super.shouldOverrideUrlLoading(view, url);
		}
    
};
	
	/**
	 * Views are looked up only when still null, so repeated calls reuse them; each call resets the
	 * dialog to its first state of title only, with no buttons or message.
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
		
		// initial text
		mTitle.setText(R.string.teltatro__payment);
		mResult.setVisibility(View.GONE);
		mDialog.setView(mViewDialogWhenPay);
		
		
	}
	/**
	 * Shows both texts; the caller decides which buttons to show.
	 */
	private void setDialogView(String title, String message) {
		mTitle.setVisibility(View.VISIBLE);
		mResult.setVisibility(View.VISIBLE);
		mTitle.setText(title);
		mResult.setText(message);
	}
	
	/**
	 * Receives the parsed result of the callback page: a failure shows a toast, and a success
	 * fills and shows the dialog.
	 */
	public class JsInterface extends MyCardBillingJavaScriptInterface{

		@Override
		public void onFailed(String message) {
			TeltatroToast.show(getActivity(), message);
		}

		@Override
		public void onCompleted(TradingResult result) {
			
			// The price is cast to int, so 150.0 is shown as 150 and 99.9 as 99.
			setDialogView("交易成功", String.format(getString(R.string.teltatro__prepaid_result), 
					(int)getTranscationOrder().getCommodity().getPrice(), result.getDeposit()));
			
			// handling button events
			mButtonSuccess.setVisibility(View.VISIBLE);
			mButtonSuccess.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The only way out of the success dialog returns RESULT_OK to the host and
					// closes it.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			});
			
			mButtonFail.setVisibility(View.GONE);
			mButtonFail.setOnClickListener(null);
			
			mDialog.show();
			
		}
	}
	
	/**
	 * While the WebView is showing, Back hides it, stops loading, shows the list and returns true
	 * to consume the press; otherwise it returns false so the caller handles it.
	 */
	@Override
	public boolean isBackbuttonPressListener() {
		boolean consume = false;
		if (mWebRedirect.getVisibility() == View.VISIBLE) {
			mWebRedirect.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
			mWebRedirect.stopLoading();
			consume = true;
		}
		return consume;
    }
	
}
