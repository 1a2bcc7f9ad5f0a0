/*
 * Abstract support fragment that runs an in-app purchase. It reads the caller's settings from its
 * arguments and builds a purchase header from the shared TranscationOrder. If the balance covers
 * the price it shows a confirm dialog; otherwise it shows the shortfall. Subclasses must set the
 * order with setTranscationOrder before any header method runs. They then call the use* and
 * get*List helpers, and each helper builds a task from HrMartTranscationApi with the auth code,
 * package name and version read in onCreate, attaches the caller's handler and executes it. The
 * nested tasks and dialogs update the header views kept here and end the flow through the host
 * activity's PaymentCallbacks.onFinish.
 */
package com.teltatro.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.lib.HrConfig;
import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.listener.edittext.LetterTransformation;
import com.teltatro.lib.module.adapter.PurchaseAdapter;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.config.HrLetterStatus;
import com.teltatro.lib.module.config.HrMyCardBillingType;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.response.mart.MyCardRes;
import com.teltatro.lib.module.response.mart.PayMethodListJson;
import com.teltatro.lib.module.response.mart.PriceListJson;
import com.teltatro.lib.module.response.mart.SurplusData;
import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;
import com.teltatro.lib.module.result.PurchaseResult;
import com.teltatro.lib.network.handler.DynamicListHandler;
import com.teltatro.lib.network.handler.DynamicPayHandler;
import com.teltatro.lib.network.handler.HappyGoHandler;
import com.teltatro.lib.network.handler.MyCardBillingHandler;
import com.teltatro.lib.network.handler.PhoneBillHandler;
import com.teltatro.lib.network.task.HrBuy;
import com.teltatro.lib.network.task.HrDynamicListTask;
import com.teltatro.lib.network.task.HrDynamicPayTask;
import com.teltatro.lib.network.task.HrMyCardBillingTask;
import com.teltatro.lib.network.task.HrUseHappyGoBillTask;
import com.teltatro.lib.network.task.HrUseMyCard;
import com.teltatro.lib.network.task.HrUsePhoneBillTask;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.transcation.TranscationOrder;
import com.teltatro.sdk.module.widget.listitem.DynamicPayParaItem;
import com.teltatro.sdk.widget.TeltatroFridayMessageDialog;
import com.teltatro.sdk.widget.TeltatroFridayPaymentDialog;
import com.teltatro.sdk.widget.TeltatroToast;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 支付相關的Fragment基礎類別
 *
 */
public abstract class PaymentBaseFragment extends Fragment {

	/**
	 * Fragment kind read from the "frg_type" argument; it defaults to
	 * ConfValue.FRAGMENT_TYPE_SELECT only when that key is absent.
	 */
	protected int mFrgType;
	
	/**
	 * ConfValue.PAY_TYPE_BUY or PAY_TYPE_PREPAID from "pay_type". After a top-up, UseMyCardTask
	 * checks it to decide whether to finish at once or to show the purchase header again.
	 */
	protected int mPayOrPrepaid;
	
	/**
	 * Starts as an empty string, but onCreate replaces it with the "auth_code" argument, which is
	 * null if that key is missing. Every task built in this class sends it.
	 */
	protected String mAuthCode = "";

	/**
	 * Sent with each request. getPayMethodList and getPriceList swap this and the version for
	 * fixed values in the test environment.
	 */
	protected String mAppPackageName;
	
	protected String mAppVersionCode;
	
	protected String mClientId;
	
	/**
	 * Header icon address; setUserSurplusInfo loads it only when it is non-null and not blank.
	 */
	protected String mIconUrl;
	
	/**
	 * Host activity cast in onAttach. It receives onFinish on success, on cancel or failure, and
	 * after a prepaid top-up.
	 */
	protected PaymentCallbacks mPaymentCallbacks;

	/**
	 * Read by initPaymentDialog when it builds the dialog, so it must be set before the balance
	 * check in setUserSurplusInfo runs.
	 */
	protected String mAccount = "";

	/**
	 * Built anew by initPaymentDialog whenever the balance covers the price. Either close listener
	 * or onDestroy sets it back to null, so PaymentTask must only run while it exists.
	 */
	private TeltatroFridayPaymentDialog mPaymentDialog;
	
	private TextView mTextHeaderTitle;
	
	private TextView mTextHeaderPrice;

	/**
	 * Row that shows the amount still owed; it is visible only while the order needs payment.
	 */
	private View mViewHeaderSurplus;
	
	/**
	 * Owed amount; set in setUserSurplusInfo and rewritten by UseMyCardTask after a top-up that
	 * still falls short.
	 */
	protected TextView mTextHeaderNeedToPay;
	
	/**
	 * Balance text; UseMyCardTask overwrites it with the card's returned amount.
	 */
	protected TextView mTextHeaderAccountDeposit;
	
	protected ImageView mImgHeaderIcon;
	
	private Button mBtnHeaderDiscount;
	
	/**
	 * Latest confirm-dialog purchase; each doPaymentTask call replaces it.
	 */
	private PaymentTask mPaymentTask;
	
	protected View mViewContent;

	protected View mViewLoading;
	
	protected View mViewHeaderPadding;
	
	/**
	 * Dismissed and cleared in onDestroy. BuyTask makes it cancelable again after a failed
	 * purchase.
	 */
	private BuyDialog mBuyDialog;

	/**
	 * Kept so getMyCardDialog can lock it during payment and onDestroy can dismiss it. Its own
	 * result OK button clears it through setMyCardDialog(null).
	 */
	private MyCardDialog mMycardDialog;
	
	/**
	 * Order shared by the header, PaymentTask and UseMyCardTask. setPayHeader and doPaymentTask
	 * dereference it without a null check, so it must be set first.
	 */
	private TranscationOrder mOrder;
	
	public abstract boolean isBackbuttonPressListener();

	Button getHeaderDiscountButton() {
		return mBtnHeaderDiscount;
	}

	/**
	 * @see #getHeaderDiscountButton()
	 */
	void setDiscountClickListener(View.OnClickListener listener) {
		// The null check makes the call do nothing when no discount button has been set.
		if (mBtnHeaderDiscount != null) {
			mBtnHeaderDiscount.setOnClickListener(listener);
		}
	}
	
	/**
	 * 設定 account
	 * 
	 * @param account - ACCOUNT NO 
	 */
	protected void setAccount(String account) {
		mAccount = account;
	}
	
	/**
	 * 取得 account
	 * 
	 * @return - account
	 */
	protected String getAccount() {
		return mAccount;
	}
	
	/**
	 * 取得交易相關資訊
	 * 
	 * @return <code>TranscationOrder</code>
	 */
	protected TranscationOrder getTranscationOrder() {
		return mOrder;
	}
	
	/**
	 * 設定交易相關資訊
	 * 
	 * @param order - <code>TranscationOrder</code>
	 */
	protected void setTranscationOrder(TranscationOrder order) {
		mOrder = order;
	}
	
	/**
	 * 設定 <code>MyCardDialog</code>
	 * 
	 * @param dialog - <code>MyCardDialog</code>
	 */
	protected void setMyCardDialog(MyCardDialog dialog) {
		mMycardDialog = dialog;
	}
	
	/**
	 * 取得 <code>MyCardDialog</code>
	 * 
	 * @return <code>MyCardDialog</code>
	 */
	protected MyCardDialog getMyCardDialog() {		
		// The dialog is locked on every read. A caller that takes it through this getter finds it
		// non-cancelable until UseMyCardTask unlocks it after a failed top-up.
		if (mMycardDialog != null) {
			// 此 Dialog 支付中不可點選Cancel
			mMycardDialog.setCancelable(false);
			mMycardDialog.setCanceledOnTouchOutside(false);
		}
		return mMycardDialog;
	}

	/**
	 * 取得交易金額 Dialog
	 * 
	 * @return <code>TeltatroFridayPaymentDialog</code>
	 */
	protected TeltatroFridayPaymentDialog getPaymentDialog() {
		return mPaymentDialog;
	}

	/**
	 * 初始化 <code>TeltatroFridayPaymentDialog</code>
	 * 
	 * @param payListener 進入交易明細後，按下確認的動作
	 * @param cancelListener 關閉 Dialog，並取消交易的動作
	 */
	protected void initPaymentDialog(View.OnClickListener payListener, View.OnClickListener cancelListener) {
		// Each call creates a new dialog with the current account; any previous dialog is not
		// dismissed here.
		mPaymentDialog = new TeltatroFridayPaymentDialog(getActivity(), getAccount(), payListener, cancelListener);
	}
	/**
	 * 點選確認後，進行交易
	 */
	@SuppressLint("NewApi")
	protected void doPaymentTask() {
		// The price is narrowed to int by the cast, so any fractional part is lost: a price of
		// 49.9 would be sent as 49.
		TranscationOrder transcationOrder = getTranscationOrder();
		mPaymentTask = new PaymentTask(transcationOrder.getProductId(), (int)transcationOrder.getCommodityPrice(), transcationOrder.getCommodityName());
		// From API 11, executeOnExecutor runs the task on the shared thread pool, so it does not
		// queue behind other AsyncTasks on the default serial executor. Older versions use
		// execute(), which is already parallel there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			mPaymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mPaymentTask.execute();
		}
	}
	
	/**
	 * 在交易之後，回呼當初呼叫交易的 Activity
	 *
	 */
	public interface PaymentCallbacks {

		/**
		 * Receives false with a null result on cancel or failed payment, true with the purchase
		 * result on success, and true with an empty HfPayRes after a prepaid top-up.
		 */
		void onFinish(boolean isSuccess, HfPayRes res);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PaymentCallbacks; otherwise attaching fails with a
		// ClassCastException.
		try {
			mPaymentCallbacks = (PaymentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep their initial values: mAuthCode stays "", the strings
		// stay null and both ints stay 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFrgType = bundle.getInt("frg_type", ConfValue.FRAGMENT_TYPE_SELECT);
			mPayOrPrepaid = bundle.getInt("pay_type", ConfValue.PAY_TYPE_BUY);
			// getString returns null for a missing key, so the "" default of mAuthCode does not
			// survive here.
			mAuthCode = bundle.getString("auth_code");
			mAppPackageName = bundle.getString("package_name");
			mAppVersionCode = bundle.getString("app_version");
			mClientId = bundle.getString("client_id");
			mIconUrl = bundle.getString("commodity_icon");
		}
	}
	
	/**
	 * Purchase started from the confirm dialog. It reports progress and its result only through
	 * mPaymentDialog, which must be non-null both when it starts and when it finishes.
	 */
	public class PaymentTask extends HrBuy {
		
		public PaymentTask(String productId, int amount, String itemInfo) {
			super(getActivity(), mAuthCode, productId, amount, itemInfo, mAppPackageName, mAppVersionCode, mClientId);
		}

		@Override
		protected void onPreExecute() {
			// Switches the dialog to its in-progress state. super.onPreExecute is not called here,
			// unlike in BuyTask.
			mPaymentDialog.onPayment();
		}

		// 取得交易結果後 (無論成功或失敗)，更新交易狀態 Dialog
		@Override
		protected void onPostExecute(PurchaseAdapter result) {
			// On success the dialog's close action reports the pay result to the host. On failure
			// it shows the server message, and closing runs dismissPaymentDialog, which reports
			// failure.
			if (result.isSuccess()) {
				PurchaseResult data = result.getData();
				mPaymentDialog.onCompleted(true, "", onDismissPaymentDialogWhenSuccess(data.getPayRes()));
			} else {
				mPaymentDialog.onCompleted(false, result.getMessage(), dismissPaymentDialog);
			}
		}
	}
	
	/**
	 * 確認後進行交易
	 */
	protected View.OnClickListener doPaymentDialog = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each press creates and runs a new PaymentTask from the current order.
			doPaymentTask();
		}
	};
	
	/**
	 * 關閉流程
	 */
	protected View.OnClickListener dismissPaymentDialog = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click that arrives after the fragment has been detached is ignored, because
			// getActivity would be null and the host could be gone.
			if (getActivity() == null || !isAdded()) {
				return;
			}
			mPaymentDialog.dismiss();
			// Cleared so onDestroy does not dismiss it a second time; a later balance check builds
			// a fresh one.
			mPaymentDialog = null;

			mPaymentCallbacks.onFinish(false, null);
		}
	};
	
	/**
	 * 當在發行的第三方軟體付款成功後，成功結果再返回給第三方軟體
	 * 
	 * @param hfRes - 用來存放交易結果資訊
	 * @return  OnClickListener onClickListener
	 */
	protected View.OnClickListener onDismissPaymentDialogWhenSuccess(final HfPayRes hfRes) {
		
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same detach guard as dismissPaymentDialog; hfRes is the PaymentTask result
				// captured when this listener was made.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				mPaymentDialog.dismiss();
				mPaymentDialog = null;

				mPaymentCallbacks.onFinish(true, hfRes);
			}
		};
	}
	
	@Override
	public void onDestroy() {
		// Dismisses every dialog still open so none outlives the fragment's activity window; each
		// reference is then nulled.
		if (mBuyDialog != null) {
			mBuyDialog.dismiss();
			mBuyDialog = null;
		}
		if (mMycardDialog != null) {
			mMycardDialog.dismiss();
			mMycardDialog = null;
		}
		if (mPaymentDialog != null) {
			mPaymentDialog.dismiss();
			mPaymentDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 不需要顯示交易明細的View時使用
	 * 
	 * @param inflater 
	 * @param view - 隱藏完交易明細的介面</br>
	 */
	protected void hideHeader(LayoutInflater inflater, View view) {
		setHeader(inflater, view, 0);
	}

	protected void setPrepaidHeader(LayoutInflater inflater, View view) {
		// setHeader shows a header only for ConfValue.PAY_TYPE_BUY, so prepaid hides it just like
		// hideHeader.
		setHeader(inflater, view, ConfValue.PAY_TYPE_PREPAID);
	}
	
	/**
	 * 設定交易資訊View
	 * 
	 * @param inflater
	 * @param view - 交易明細 該被塞到的 view</br>
	 */
	void setPayHeader(LayoutInflater inflater, View view) {
		setHeader(inflater, view, ConfValue.PAY_TYPE_BUY);
	}
	
	@SuppressLint("InflateParams")
	private void setHeader(LayoutInflater inflater, View view, int payOrPrepaid) {
		// The view must contain a FrameLayout with this id. The header is inflated with no parent,
		// so its root layout attributes are dropped and addView applies the FrameLayout's
		// defaults.
		FrameLayout child = (FrameLayout) view.findViewById(R.id.view_payment_select_header);
		View header = inflater.inflate(R.layout.teltatro__payment_header, null);
		RelativeLayout rlayoutBuy = (RelativeLayout) header.findViewById(R.id.view_payment_header_buy);
		RelativeLayout rlayoutPrepaid = (RelativeLayout) header.findViewById(R.id.view_payment_header_prepaid);
		if (payOrPrepaid == ConfValue.PAY_TYPE_BUY) {
			setHeaderViewOfBuy(header, rlayoutBuy, rlayoutPrepaid);
		} else {
			// The header is still added in the other types, but with the container and both
			// sections hidden. The header text fields stay unassigned, so setUserSurplusInfo must
			// not run on this path.
			child.setVisibility(View.GONE);
			rlayoutBuy.setVisibility(View.GONE);
			rlayoutPrepaid.setVisibility(View.GONE);
		}

		child.addView(header);
	}
	
	private void setHeaderViewOfBuy(View view, RelativeLayout rlayoutBuy, RelativeLayout rlayoutPrepaid) {
		rlayoutPrepaid.setVisibility(View.GONE);
		rlayoutBuy.setVisibility(View.VISIBLE);
		mTextHeaderTitle = (TextView) view.findViewById(R.id.text_payment_header_title);
		mTextHeaderPrice = (TextView) view.findViewById(R.id.text_payment_header_price);
		mTextHeaderNeedToPay = (TextView) view.findViewById(R.id.text_payment_header_surplus);
		mTextHeaderAccountDeposit = (TextView) view.findViewById(R.id.text_payment_header_account_deposit);
		mViewHeaderSurplus = (View) view.findViewById(R.id.view_payment_header_surplus);
		mImgHeaderIcon = (ImageView) view.findViewById(R.id.img_payment_header_icon);
		
		// Only this path assigns the header fields. It then runs the balance check at once without
		// auto-pressing OK, so the order must already be set.
		setUserSurplusInfo(false);
	}

	/**
	 * 設定會員的餘額相關資訊
	 * 
	 * @see #setUserSurplusInfo(boolean, boolean)
	 * @param isAutoPressOkButton - 進入交易明細時，如果第三方軟體有設定是自動執行模式，</br>
	 * 要不要自動觸動交易畫面的秘碼輸入處的OK按鈕
	 */
	protected void setUserSurplusInfo(boolean isAutoPressOkButton) {
		// Runs the balance check without the low-balance reminder dialog.
		setUserSurplusInfo(isAutoPressOkButton, false);
	}
	
	/**
	 * 設定會員的餘額相關資訊
	 * 
	 * @param isAutoPressOkButton - 進入交易明細時，如果第三方軟體有設定是自動執行模式，</br>
	 * 要不要自動觸動交易畫面的秘碼輸入處的OK按鈕
	 * @param showDialog - 是否秀出提醒會員餘額不足的對話盒
	 */
	protected void setUserSurplusInfo(boolean isAutoPressOkButton, boolean showDialog) {
		if (getActivity() == null && !isAdded()) {
			return;
		}
		mTextHeaderTitle.setText(getTranscationOrder().getCommodityName());
		// The price is shown as an int followed by 元: a price of 30.0 shows "30元".
		mTextHeaderPrice.setText(new StringBuilder(String.valueOf((int)getTranscationOrder().getCommodityPrice())).append("元").toString());
		mTextHeaderAccountDeposit.setText(String.valueOf(getTranscationOrder().getDeposit()));
		
		// 有 Icon Url 時才顯示 Icon
		if (mImgHeaderIcon != null && mIconUrl != null && mIconUrl.trim().length() > 0) {
			// Picasso fetches the image asynchronously and sets it on the view when it arrives.
			Picasso.with(getActivity()).load(mIconUrl).into(mImgHeaderIcon);
		}
		
		// When the order still needs payment, the shortfall row is shown, with an optional
		// reminder dialog, and no payment dialog is built. Otherwise a new payment dialog is built
		// and shown.
		if (getTranscationOrder().isNeedToPay()) {
			String surplus = String.valueOf(getTranscationOrder().getNeedToPay());
			mTextHeaderNeedToPay.setText(surplus);
			mViewHeaderSurplus.setVisibility(View.VISIBLE);
			if (showDialog) {
				TeltatroFridayMessageDialog dialog = new TeltatroFridayMessageDialog(getActivity());
				dialog.setTitle(R.string.teltatro__balances_insufficient);
				dialog.setMessage(R.string.teltatro__balances_insufficient_notice);
				dialog.setOneButton(R.string.teltatro__okey);
				dialog.show();
			}
		} else {
			mViewHeaderSurplus.setVisibility(android.view.View.GONE);
			
			// The order id is set to the commodity name here; BuyDialog later passes getId() to
			// BuyTask as the product id.
			getTranscationOrder().setId(getTranscationOrder().getCommodityName());
			initPaymentDialog(doPaymentDialog, dismissPaymentDialog);
			// pressOk runs before show. UseMyCardTask requests it after a top-up that now covers
			// the price.
			if (isAutoPressOkButton) {
				getPaymentDialog().pressOk();
			}
			getPaymentDialog().show();
		}
	}
	
	/**
	 * 使用小額付款方法進行交易
	 * 
	 * @param commodityName - 商品名稱
	 * @param price - 商品交易總額
	 * @param handler - 非同步程序中，針對不同http response status，給予不同處理流程的<code>PhoneBillHandler</code>
	 */
	protected void usePhoneBill(String commodityName, int price, PhoneBillHandler handler) {
		// Each helper below makes a new api object and task per call and attaches the handler
		// before executing. Plain execute() runs serially with other AsyncTasks from API 11,
		// unlike PaymentTask.
		HrMartTranscationApi api = new HrMartTranscationApi();
		HrUsePhoneBillTask task = api.usePhoneBillTask(getActivity(), mAuthCode, commodityName, price, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 使用Dynamic流程進行交易
	 * 
	 * @param commodityName - 商品名稱
	 * @param price - 商品交易總額
	 * @param apiUri - Friday商城後台 設定 API的Url
	 * @param paraList - 第三方軟體 在 Friday商城後台，設定的 交易需要用到 callback中的特別參數
	 * @param handler  - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicPayHandler<MyCardJson></code>
	 */
	protected void useDynamicPay(String commodityName, int price, String apiUri, Map<String, String> paraList, DynamicPayHandler<MyCardJson> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// paraList goes through the DynamicPayParaItem builder with the amount and item name, and
		// the built map is sent.
		HrDynamicPayTask<MyCardJson> task = api.useDynamicPay(getActivity(), mAuthCode, apiUri, new DynamicPayParaItem(paraList).amount(price).itemName(commodityName).build().getData(), mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 使用 Dynamic 流程儲值
	 * 
	 * @param apiUri - Friday商城後台 設定 API的Url
	 * @param redeemPin - 儲值用的 RedeemPin
	 * @param paraList - 第三方軟體 在 Friday商城後台，設定的 交易需要用到 callback中的特別參數
	 * @param handler  -  非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicPayHandler</code>
	 */
	protected void svcDynamicDeposit(String apiUri, String redeemPin, Map<String, String> paraList, DynamicPayHandler<SurplusData> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Adds the redeem pin instead of an amount and item name; the result is typed as
		// SurplusData.
		HrDynamicPayTask<SurplusData> task = api.useDynamicDeposit(getActivity(), mAuthCode, apiUri, new DynamicPayParaItem(paraList).redeemPin(redeemPin).build().getData(), mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	public void useSvcDeposit(String apiUri, String redeemPin, DynamicPayHandler<SurplusData> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Builds its own map holding only the "RedeemPin" entry and ignores any extra callback
		// parameters. Unlike the other helpers it is public.
		Map<String, String> testpara = new LinkedHashMap<String, String>();
		testpara.put("RedeemPin", redeemPin);
		HrDynamicPayTask<SurplusData> task = api.useDynamicDeposit(getActivity(), mAuthCode, apiUri, testpara, mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 使用Dynamic流程進行交易
	 * 
	 * @param commodityName - 商品名稱
	 * @param itemId - 品項編號
	 * @param price - 商品交易總額
	 * @param apiUri - Friday商城後台 設定 API的Url
	 * @param paraList - 第三方軟體 在 Friday商城後台，設定的 交易需要用到 callback中的特別參數
	 * @param handler  - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicPayHandler<MyCardJson></code>
	 */
	protected void useDynamicPay(String commodityName, int itemId, int price, String apiUri, Map<String, String> paraList, DynamicPayHandler<MyCardJson> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Same as the other builder overload, with the item id added to the parameters.
		HrDynamicPayTask<MyCardJson> task = api.useDynamicPay(getActivity(), mAuthCode, apiUri, new DynamicPayParaItem(paraList).amount(price).itemName(commodityName).item(itemId).build().getData(), mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 在已經封裝完交易callback參數後，取得API的回應
	 * 
	 * @param apiUri - Friday商城後台 設定 API的Url
	 * @param paraItem (需包含 Trade, Amount資訊)
	 * @param handler - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicPayHandler<MyCardJson></code>
	 */
	protected void useDynamicPay(String apiUri, Map<String, String> paraItem, DynamicPayHandler<MyCardJson> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// paraItem is sent as given, with nothing added, so the caller's map must already hold
		// every field the API needs.
		HrDynamicPayTask<MyCardJson> task = api.useDynamicPay(getActivity(), mAuthCode, apiUri, paraItem, mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 儲值交易需要的參數，務必包含 "RedeemPin"</br>
	 * 
	 * @see <code>{@link com.teltatro.sdk.module.widget.listitem.DynamicPayParaItem
	 * DynamicPayParaItem}</code>
	 * @param apiUri  - Friday商城後台 設定 API的Url
	 * @param paraItem - 必須包含 “RedeemPin”
	 * @param handler  - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicPayHandler<SurplusData></code>
	 */
	protected void useDynamicDeposit(String apiUri, Map<String, String> paraItem, DynamicPayHandler<SurplusData> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Nothing is added to paraItem, so the "RedeemPin" entry must already be in it.
		HrDynamicPayTask<SurplusData> task = api.useDynamicDeposit(getActivity(), mAuthCode, apiUri, paraItem, mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 在已經封裝完交易callback參數後，取得API的回應
	 * 
	 * @param apiUri - Friday商城後台 設定 API的Url
	 * @param paraItem - 交易參數
	 * @param handler - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicPayHandler<IpayDataJson></code>
	 */
	protected void useDynamicPayCreditCard(String apiUri, Map<String, String> paraItem, DynamicPayHandler<IpayDataJson> handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Same request shape as useDynamicPay, but the response is parsed as IpayDataJson.
		HrDynamicPayTask<IpayDataJson> task = api.useDynamicPayCreditCard(getActivity(), mAuthCode, apiUri, paraItem, mClientId, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 使用MyCard Billing 流程進行交易
	 * 
	 * @param itemType   - 商品種類
	 * @param price  -  交易金額
	 * @param handler - 非同步程序中，針對不同http response status，給予不同處理流程的<code>MyCardBillingHandler</code>
	 */
	protected void useBilling(HrMyCardBillingType itemType, int price, MyCardBillingHandler handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Unlike the other payment calls, no client id is passed.
		HrMyCardBillingTask task = api.useMyCardBilling(getActivity(), mAuthCode, itemType, price, mAppPackageName, mAppVersionCode);
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 使用 HappyGo 進行交易
	 * @param apiUri
	 * @param itemName
	 * @param price
	 * @param handler
	 */
	protected void useHappyGo(String apiUri, String itemName, int price, HappyGoHandler handler) {
		HrMartTranscationApi api = new HrMartTranscationApi();
		HrUseHappyGoBillTask task = api.useHappyGobillTask(getActivity(), mAuthCode, apiUri, itemName, price, mAppPackageName, mAppVersionCode);
		// This task takes the handler through executeTask instead of setHandler followed by
		// execute.
		task.executeTask(handler);
	}
	
	/**
	 * 取得當前設定支付方式的列表
	 * 
	 * @param handler - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicListHandler<PayMethodListJson></code>
	 */
	protected void getPayMethodList(DynamicListHandler<PayMethodListJson> handler) {
		// In both branches the auth code and client id come from the arguments and the third
		// argument is null; only the package name and version switch to fixed values in the test
		// environment.
		HrMartTranscationApi api = new HrMartTranscationApi();
		HrDynamicListTask<PayMethodListJson> task;
		
		// 測試環境使用固定的 package name 與版本
		if (HrConfig.SDK_ENV == HrConfig.SdkEnv.Test) {
			task = api.getDynamicPayMethodList(getActivity(), mAuthCode, null, mClientId, "com.friday.sample.formal", "1");	
		} else {
			task = api.getDynamicPayMethodList(getActivity(), mAuthCode, null, mClientId, mAppPackageName, mAppVersionCode);
		}
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 取得商品價格列表
	 * 
	 * @param handler - 非同步程序中，針對不同http response status，給予不同處理流程的<code>DynamicListHandler<PriceListJson></code>
	 */
	protected void getPriceList(DynamicListHandler<PriceListJson> handler) {
		// Same environment switch as getPayMethodList, applied to the price list request.
		HrMartTranscationApi api = new HrMartTranscationApi();
		HrDynamicListTask<PriceListJson> task;
		
		// 測試環境使用固定的 package name 與版本
		if (HrConfig.SDK_ENV == HrConfig.SdkEnv.Test) {
			task = api.getDynamicPriceList(getActivity(), mAuthCode, null, mClientId, "com.friday.sample.formal", "1");
		} else {
			task = api.getDynamicPriceList(getActivity(), mAuthCode, null, mClientId, mAppPackageName, mAppVersionCode);
		}
		task.setHandler(handler);
		task.execute();
	}
	
	/**
	 * 顯示提示訊息
	 * 
	 * @param msg
	 */
	protected void showToast(String msg) {
		TeltatroToast.show(getActivity(), msg);
	}
	
	/**
	 * Redeems a card number and password. It then updates the header, finishes a prepaid flow, or
	 * reopens the purchase with the new balance.
	 */
	public class UseMyCardTask extends HrUseMyCard {

		private View mContentView;
		
		private View mLoading;
		
		public UseMyCardTask(String cardId, String cardPassword, View content, View loading) {
			super(getActivity(), mAuthCode, cardId, cardPassword, mAppPackageName, mAppVersionCode, mClientId);
			mContentView = content;
			mLoading = loading;
		}

		@Override
		protected void onPreExecute() {
			// Views are swapped only when a loading view was given; the content view is then
			// assumed non-null.
			if (mLoading != null) {
				mLoading.setVisibility(View.VISIBLE);
				mContentView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(MyCardRes result) {
			// Stops when the fragment is detached, since its views and host may already be gone.
			if (!isAdded()) {
				return;
			}
			if (mLoading != null) {
				mLoading.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
			}
			
			// Any status other than Correct shows the server message and makes the dialog
			// cancelable again.
			if (result.getStatus().equals(HrHttpStatus.Correct)) {
				HfPayRes res = new HfPayRes();
				MyCardJson data = result.getData();
				
				// Only a positive amount updates the order; zero or a negative amount leaves the
				// stored balance as it was.
				if (data.getAmount() > 0) {
					// 設定此次登入使用者的餘額
					getTranscationOrder().setDepositAndSuplus(data.getAmount());
				}
				
				// If the balance is still short, the header and dialog show the result. If the
				// flow is prepaid, the host is told it succeeded. Otherwise the balance check runs
				// again with auto-OK.
				if (getTranscationOrder().isNeedToPay()) { 
					mTextHeaderAccountDeposit.setText(String.valueOf(data.getAmount()));
					mTextHeaderNeedToPay.setText(String.valueOf(getTranscationOrder().getNeedToPay()));
					
					// 儲值後餘額仍不足
					String message = "儲值成功： MyCard " + data.getDeposit() + "元";
					message += "\n\n帳戶餘額：" + data.getAmount();
					message += "\n\n交易失敗：餘額不足，無法購買商品";
					
					// The message has three parts separated by blank lines: the deposited amount,
					// the new balance and the notice that the purchase failed. mMycardDialog is
					// used directly, so it is not locked again.
					mMycardDialog.setSuccessDisplay(message);
				} else if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
					// Prepaid flows end here with a newly created, empty HfPayRes.
					mPaymentCallbacks.onFinish(true, res);
				} else {
					// 重新儲值後，將價格設定在物件內
					getTranscationOrder().setDepositAndSuplus(result.getData().getAmount());
					// setDepositAndSuplus above ran only for a positive amount, but this call runs
					// for any amount. The order no longer needs payment, so setUserSurplusInfo
					// builds the payment dialog and auto-presses OK, and its reminder dialog never
					// shows.
					setUserSurplusInfo(true, true);
				}
			} else {
				// Each getter call locks the dialog first, so the unlock must come after it; the
				// end state lets the user retry or close.
				getMyCardDialog().setCancelable(true);
				getMyCardDialog().setCanceledOnTouchOutside(true);
				TeltatroToast.show(getActivity(), result.getMessage());
			}
		}
	}
	
	/**
	 * Purchase that BuyDialog starts as soon as it is built. It shows a toast and finishes on
	 * success, or lets the user cancel after a failure.
	 */
	public class BuyTask extends HrBuy {

		private View mLoading;
		
		private View mInput;
		
		public BuyTask(String productId, int amount, String itemInfo, View input, View loading) {
			super(getActivity(), mAuthCode, productId, amount, itemInfo, mAppPackageName, mAppVersionCode, mClientId);
			mLoading = loading;
			mInput = input;
		}

		@Override
		protected void onPreExecute() {
			// Unlike PaymentTask it keeps the base behaviour; the input view is hidden only when a
			// loading view was given.
			super.onPreExecute();
			if (mLoading != null) {
				mLoading.setVisibility(View.VISIBLE);
				mInput.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(PurchaseAdapter result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				PurchaseResult data = result.getData();

				TeltatroToast.show(getActivity(), R.string.teltatro__buy_complete);
				// The result goes straight to the host; the dialog is left open here and onDestroy
				// dismisses it.
				mPaymentCallbacks.onFinish(true, data.getPayRes());
			} else {
				// On failure the loading view is hidden, the server message is shown and
				// mBuyDialog becomes cancelable.
				if (mLoading != null) {
					mLoading.setVisibility(View.GONE);
				}
				TeltatroToast.show(getActivity(), result.getMessage());
				mBuyDialog.setCancelable(true);
			}
		}
	}
	
	/**
	 * Dialog that collects a card number and password. OK checks them and starts UseMyCardTask,
	 * which calls setSuccessDisplay when the top-up still leaves a shortfall.
	 */
	protected class MyCardDialog extends AlertDialog {
		
		private View mViewContent;
		
		private View mViewInput;

		private View mViewResult;
		
		private TextView mTextTitle;

		private TextView mTextResult;		
		
		private EditText mEditAccount;
		
		private EditText mEditPassword;

		private TextView mTextAccountNotice;

		private TextView mTextPasswordNotice;
		
		private Button mButtonOk;
		
		private Button mButtonCancel;
		
		/**
		 * Switches to the result pane and leaves only OK. OK closes the dialog and clears the
		 * fragment's reference, so onDestroy does not dismiss it again.
		 */
		public void setSuccessDisplay(String message) {
			mViewContent.setVisibility(android.view.View.VISIBLE);
			mButtonCancel.setOnClickListener(null);
			mButtonCancel.setVisibility(android.view.View.GONE);
			mButtonOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					setMyCardDialog(null);
				}
			});
			mTextTitle.setText(getString(R.string.teltatro__mycard_result));
			mTextResult.setText(message);
			mViewInput.setVisibility(android.view.View.GONE);
			mViewResult.setVisibility(android.view.View.VISIBLE);
		}
		
		@SuppressLint({ "InflateParams", "DefaultLocale" })
		protected MyCardDialog(Activity activity) {
			super(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			// Inflated with no parent because AlertDialog.setView supplies the container.
			View view = inflater.inflate(R.layout.teltatro__payment_card_dialog, null);
			final View viewLoading = (View) view.findViewById(R.id.view_loading);
			// 顯示介面與   loading 切換用的 view
			mViewContent = (View) view.findViewById(R.id.view_content);
			mViewInput = (View) view.findViewById(R.id.view_input);
			mViewResult = (View) view.findViewById(R.id.view_confirm);

			mViewInput.setVisibility(android.view.View.VISIBLE);
			mViewResult.setVisibility(android.view.View.GONE);

			mTextTitle = (TextView) view.findViewById(R.id.text_payment_card_title);
			mTextResult = (TextView) view.findViewById(R.id.text_payment_card_result);
			
			mEditAccount = (EditText) view.findViewById(R.id.edit_payment_card_dialog_no);
			mEditPassword = (EditText) view.findViewById(R.id.edit_payment_card_dialog_password);

			mTextAccountNotice = (TextView) view.findViewById(R.id.text_account_message);
			mTextPasswordNotice = (TextView) view.findViewById(R.id.text_password_message);

			// 將 字元 設定為 英文大寫
			mEditAccount.setTransformationMethod(new LetterTransformation(HrLetterStatus.Uppercase));
			// The transformation only changes what is displayed, so the OK handler also uppercases
			// the text it sends.
			mEditPassword.setTransformationMethod(new LetterTransformation(HrLetterStatus.Uppercase));
			
			mButtonOk = (Button) view.findViewById(R.id.button_ok);
			mButtonCancel = (Button) view.findViewById(R.id.button_cancel);
			setView(view);
			mButtonOk.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(android.view.View view) {
					// Trimmed after uppercasing, so a field of only spaces counts as empty and
					// shows its notice.
					String account = mEditAccount.getText().toString().toUpperCase().trim();
					String password = mEditPassword.getText().toString().toUpperCase().trim();
					mTextAccountNotice.setVisibility(account.equals("") ? View.VISIBLE : View.GONE);
					mTextPasswordNotice.setVisibility(password.equals("") ? View.VISIBLE : View.GONE);
					
					// A task starts only when both fields are non-empty; otherwise only the
					// notices change.
					if (!account.equals("") && !password.equals("")) {
						// 此 Dialog 支付中不可點選Cancel	
						setCancelable(false);
						setCanceledOnTouchOutside(false);
						
						// viewLoading is passed so the task swaps the content for the spinner
						// while it runs.
						UseMyCardTask task = new UseMyCardTask(account, password, mViewContent, viewLoading);
						task.execute();
					}
				}
			});
			
			mButtonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the notices and both fields, so the dialog is blank if it is shown
					// again.
					mTextAccountNotice.setVisibility(View.GONE);
					mTextPasswordNotice.setVisibility(View.GONE);
					
					if (mEditAccount != null) {
						mEditAccount.setText("");
					}
					if (mEditPassword!= null) {
						mEditPassword.setText("");
					}
					dismiss();
				}
			});
		}
	}

	/**
	 * Confirmation dialog whose constructor starts a BuyTask at once, using the order's id, price
	 * and name.
	 */
	@SuppressLint("NewApi")
	protected class BuyDialog extends AlertDialog {

		private TranscationOrder transcationOrder;

		private TextView textAccount;

		private EditText editPassword;

		private TextView textPasswordNotice;

		private Button buttonOk;

		private Button buttonCancel;

		public void setAccount(String account) {
			textAccount.setText(account);
		}

		protected BuyDialog(Activity activity, TranscationOrder order) {
			super(activity);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.teltatro__payment_confirm_dialog, null);
			View viewInput = view.findViewById(R.id.view_input);
			View viewLoading = view.findViewById(R.id.view_loading);

			transcationOrder = order;
			textAccount = (TextView) view.findViewById(R.id.text_account);

			editPassword = (EditText) view.findViewById(R.id.edit_payment_confirm_dialog_password);

			textPasswordNotice = (TextView) view.findViewById(R.id.text_password_message);
			// The password notice starts hidden.
			textPasswordNotice.setVisibility(View.GONE);
			buttonOk = (Button) view.findViewById(R.id.button_ok);
			buttonCancel = (Button) view.findViewById(R.id.button_cancel);
			setView(view);

			// The id is the commodity name that setUserSurplusInfo copied in, and the price is
			// narrowed to int.
			BuyTask buyTask = new BuyTask(transcationOrder.getId(), (int)transcationOrder.getCommodityPrice(), 
								transcationOrder.getCommodityName(), viewInput, viewLoading);
			// Same executor choice as doPaymentTask: the thread pool from API 11, plain execute()
			// before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				buyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				buyTask.execute();
			}
		}
	}
}
