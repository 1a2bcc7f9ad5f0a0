/*
 * Collects credit card, cardholder and invoice details in a two-page form, checks them and submits
 * a payment or a top-up. The send button runs checkInput, which checks the fields in a fixed order
 * and, if all pass, stores them in member fields and switches to the confirm page. The confirm
 * button then picks one of two request paths from the selected payment option and prepaid item id,
 * and the matching handler fills a result dialog that the user can't cancel. City and area
 * spinners, loaded asynchronously from a bundled zip code table, fill the read-only zip code
 * field. isKeyBlock spans the confirm click and the handler callbacks to stop repeated
 * submissions.
 */
package com.teltatro.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.lib.HrConfig;
import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.listener.edittext.CreditcardNoWatcher;
import com.teltatro.lib.module.location.IZipCodeHandler;
import com.teltatro.lib.module.location.LocArea;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;
import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;
import com.teltatro.lib.network.handler.DynamicPayHandler;
import com.teltatro.lib.network.handler.IpayHandler;
import com.teltatro.lib.network.task.HrIpayDepositTask;
import com.teltatro.lib.utils.HrZipcodeUtils;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.transcation.TranscationOrder;
import com.teltatro.sdk.module.widget.listitem.DynamicPayParaItem;
import com.teltatro.sdk.module.widget.listitem.PaymentItemOption;
import com.teltatro.sdk.widget.TeltatroToast;

import java.util.List;
import java.util.Map;

public class PayFragment extends PaymentBaseFragment {

    // variables
    private HrZipcodeUtils mZipcodeUtils;
    /**
     * City whose areas were last loaded into the area spinner; it starts empty, so the first real
     * city selection always starts a lookup.
     */
    private String mCurrentCity = "";
    /**
     * Set when a confirm click starts a request and cleared by the handlers' failure and
     * completion callbacks; while it is true, further confirm clicks are ignored. The processing
     * callbacks leave it set.
     */
    private boolean isKeyBlock = false;

    // widget
    private EditText mEditNo1;
    private EditText mEditNo2;
    private EditText mEditNo3;
    private EditText mEditNo4;
    /**
     * Each watcher gets its own group field plus the previous and next group fields (null at the
     * ends); checkInput asks the watchers whether their group is verified and reads the digits
     * back through them.
     */
    private CreditcardNoWatcher mNo1;
    private CreditcardNoWatcher mNo2;
    private CreditcardNoWatcher mNo3;
    private CreditcardNoWatcher mNo4;
    private EditText mEditMonth;
    private EditText mEditYear;
    private EditText mEditPin;
    private EditText mEditInvoiceElectoronic;
    private Spinner mSpnZipCity;
    private Spinner mSpnZipArea;
    private EditText mEditZipCode;
    private EditText mEditWinnerAddress;
    private Button mBtnSend;
    private Button mButtonSuccess;
    private Button mButtonFail;
    private View mViewContent;
    private View mViewLoading;
    /**
     * Dialog body inflated in onCreateView and set as mDialog's view by initDialogView; its
     * loading view is handed to the deposit task.
     */
    private View mViewDialogWhenPay;
    private AlertDialog mDialog;
    private TextView mResult;
    private TextView mTitle;

    // layout
    // -- create credit card
    private LinearLayout mViewInput;
    // -- create credit card
    private View mViewConfirm;
    private TextView mTextPrice;
    private TextView mTextCreditcard;
    private TextView mTextExpireDate;
    private TextView mTextPin;
    private TextView mTextInvoiceElectoronic;
    private TextView mTextUserName;
    private TextView mTextUserId;
    private TextView mTextUserMobile;
    private TextView mTextWinnerAddress;
    private EditText mEditUserId;
    private EditText mEditUserName;
    private EditText mEditUserMobile;
    private Button mBtnConfirmSend;

    // var
    // -- create credit card
    private String mCreditcardNo;
    private String mPin;
    private String mExpireDate;
    private String mUserEmail;
    private String mZipCode;
    private String mMonth;
    private String mYear;
    private String mUserName;
    private String mUserMobile;
    private String mUserId;
    private String mWinnerAddress;
    /**
     * Payment option from the arguments; when it carries a parameter list, the confirm step posts
     * to its API URI instead of running the deposit task.
     */
    private PaymentItemOption mType;

    /**
     * Read from the arguments with a default of 0, so only a negative value passed to getInstance
     * forces the deposit-task path.
     */
    private int mPrepaidItemId;

    /**
     * Packs every argument into the fragment's Bundle; onCreate reads the selected option and
     * prepaid item id, and onCreateView reads the order. The commodity icon key is present only
     * when iconUrl is non-null.
     */
    public static PayFragment getInstance(TranscationOrder order, String authCode,
            PaymentItemOption selectedType, int prepaidItemid, int payOrPrePaid, String appPackageName,
            String appVersion, String clientId, String iconUrl) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("commodity", order);
        bundle.putString("auth_code", authCode);
        bundle.putInt("pay_type", payOrPrePaid);
        bundle.putString("package_name", appPackageName);
        bundle.putString("app_version", appVersion);
        bundle.putString("client_id", clientId);
        bundle.putParcelable("selected", selectedType);
        bundle.putInt("prepaid_itemid", prepaidItemid);

        if (iconUrl != null) {
            bundle.putString("commodity_icon", iconUrl);
        }

        PayFragment fragment = new PayFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The zip code lookup reads a bundled raw resource and needs a Context, so it is built
        // once the activity is attached, before any view callback uses it.
        mZipcodeUtils = new HrZipcodeUtils(activity, R.raw.tw_zip3);
        // Registers the placeholder entry that isDefaultLocArea recognises later; choosing it in
        // either spinner clears the zip code.
        mZipcodeUtils.setDefaultLocArea("請選擇");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, mType stays null and mPrepaidItemId stays 0.
        if (bundle != null) {
            mType = bundle.getParcelable("selected");
            mPrepaidItemId = bundle.getInt("prepaid_itemid");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teltatro__pay_creditcard_frg, container, false);

        getActivity().setTitle(getString(R.string.teltatro__use_credit_card));
        
        if (getArguments() != null) {
            // The order is restored from the arguments each time the view is created; the buy type
            // gets the pay header, and any other type has the header hidden.
            setTranscationOrder((TranscationOrder) (getArguments().getParcelable("commodity")));
            if (mPayOrPrepaid == ConfValue.PAY_TYPE_BUY) {
                setPayHeader(inflater, view);
            } else {
                hideHeader(inflater, view);
            }
        }
    
        mViewContent = view.findViewById(R.id.view_content);// 內容
        mViewContent.setVisibility(View.VISIBLE);

        // input creditcard message
        mViewInput = (LinearLayout) view.findViewById(R.id.view_pay_input);//信用卡+繳費資訊 輸入頁
        mEditNo1 = (EditText) view.findViewById(R.id.edit_pay_no1);//edit no1
        mEditNo2 = (EditText) view.findViewById(R.id.edit_pay_no2);
        mEditNo3 = (EditText) view.findViewById(R.id.edit_pay_no3);
        mEditNo4 = (EditText) view.findViewById(R.id.edit_pay_no4);

        // The four watchers are chained so each group knows its neighbours; the first has no
        // previous field and the last has no next field.
        mNo1 = new CreditcardNoWatcher(mEditNo1,null,mEditNo2);
        mNo2 = new CreditcardNoWatcher(mEditNo2,mEditNo1,mEditNo3);
        mNo3 = new CreditcardNoWatcher(mEditNo3,mEditNo2,mEditNo4);
        mNo4 = new CreditcardNoWatcher(mEditNo4,mEditNo3,null);
    
        mEditMonth = (EditText) view.findViewById(R.id.edit_credit_card_month);
        mEditYear = (EditText) view.findViewById(R.id.edit_credit_card_year);
        mEditPin = (EditText) view.findViewById(R.id.edit_pay_pin);
        mEditInvoiceElectoronic = (EditText) view.findViewById(R.id.edit_pay_invoice_electoronic);
    
        mSpnZipCity = (Spinner) view.findViewById(R.id.spn_pay_address_city);
        mSpnZipArea = (Spinner) view.findViewById(R.id.spn_pay_address_area);
        // The area spinner stays hidden until a real city is picked. The zip code field is
        // read-only because only the area spinner writes to it.
        mSpnZipArea.setVisibility(View.GONE);
        mEditZipCode = (EditText) view.findViewById(R.id.edit_pay_address_zipcode);
        mEditZipCode.setEnabled(false);
        mEditWinnerAddress = (EditText) view.findViewById(R.id.edit_pay_winner_address);
        mBtnSend = (Button) view.findViewById(R.id.button_pay_send);
    
        // confirm page
        mTextPrice = (TextView) view.findViewById(R.id.text_pay_confirm_price);//支付金額
        mTextCreditcard = (TextView) view.findViewById(R.id.text_pay_confirm_card_no);//信用卡 16-status 的卡號
        mTextExpireDate = (TextView) view.findViewById(R.id.text_pay_confirm_expire_date);//到期年月
        mTextPin = (TextView) view.findViewById(R.id.text_pay_confirm_pin);//驗證碼
        mTextInvoiceElectoronic = (TextView) view.findViewById(R.id.text_pay_confirm_invoice_electoronic);//電子發票信箱
        mTextUserName = (TextView) view.findViewById(R.id.text_pay_confirm_user_name);//信用卡持卡人
        mTextUserId = (TextView) view.findViewById(R.id.text_pay_confirm_user_id);// 會員證號
        mTextUserMobile = (TextView) view.findViewById(R.id.text_pay_confirm_user_mobile);//手機
        mTextWinnerAddress = (TextView) view.findViewById(R.id.text_pay_confirm_invoice_winner_address);//得獎發票郵寄地址
        mEditUserId = (EditText) view.findViewById(R.id.edit_pay_user_id);
        mEditUserName = (EditText) view.findViewById(R.id.edit_pay_user_name);
        mEditUserMobile = (EditText) view.findViewById(R.id.edit_pay_user_mobile);
        mViewConfirm = view.findViewById(R.id.view_pay_confirm);//繳費確認 confirm page
        // The form starts on the input page; checkInput shows the confirm page and isCheck
        // switches back.
        mViewConfirm.setVisibility(View.GONE);
        mBtnConfirmSend = (Button) view.findViewById(R.id.button_pay_confirm_send);//按 send 開始 payment
    
        // The dialog is created empty here; initDialogView sets its content view just before a
        // request starts.
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mViewDialogWhenPay = inflater.inflate(R.layout.teltatro__view_payment, null);


        mViewLoading = mViewDialogWhenPay.findViewById(R.id.view_loading);
        // The loading view lives inside the dialog layout and starts hidden; the deposit task
        // receives it so it can show progress.
        mViewLoading.setVisibility(View.GONE);
        
        setTextContent();

        return view;
    }

    private void setTextContent() {
        // In the test SDK environment, every typed field except the invoice email is prefilled so
        // the form can be sent without typing; other environments leave the fields empty.
        if (HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Test)) {
            mEditNo1.setText("4938");
            mEditNo2.setText("1700");
            mEditNo3.setText("0000");
            mEditNo4.setText("0018");
            mEditMonth.setText("12");
            mEditYear.setText("19");
            mEditPin.setText("355");
            mEditUserName.setText("Test User");
            mEditUserId.setText("A123456789");
            mEditUserMobile.setText("0912345678");
            mEditWinnerAddress.setText("Address");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getTranscationOrder() != null) {
            // A non-empty primary email from the order prefills the invoice email field, so the
            // email check can pass without typing.
            if (!getTranscationOrder().getPrimaryEmail().equals("")) {
                mEditInvoiceElectoronic.setText(getTranscationOrder().getPrimaryEmail());
            }
        }
        // Listeners are attached here, after onCreateView has bound every view and set the order.
        setZipCodeForCity(); // 設置郵遞區號城市
        mBtnSend.setOnClickListener(onSend());
        mBtnConfirmSend.setOnClickListener(onConfirm());
    }

    // 設置郵遞區號城市
    private void setZipCodeForCity() {
        // Loads the city list asynchronously; if it fails, the city spinner has no adapter, no zip
        // code can be chosen, and checkInput stops at the zip code check.
        mZipcodeUtils.getCitys(new IZipCodeHandler() {

            @Override
            public void onSuccess(List<LocArea> cityList) {
                // The callback may arrive after the fragment is detached, and building the adapter
                // needs the activity, so the result is dropped in that case.
                if (isAdded() && getActivity() != null) {
                    ArrayAdapter<LocArea> adapter = new ArrayAdapter<LocArea>(getActivity(),
                            android.R.layout.simple_spinner_item, cityList);
                    mSpnZipCity.setAdapter(adapter);
                    // The listener is attached only after the adapter, so city selection takes
                    // effect once the list is loaded.
                    mSpnZipCity.setOnItemSelectedListener(onZipcodeForCitySelected());
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    // 要取得「縣市郵遞區號」所選取的選項
    private OnItemSelectedListener onZipcodeForCitySelected() {
        return new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final LocArea loc = (LocArea) mSpnZipCity.getAdapter().getItem(position);
                // Picking the placeholder city clears the zip code and hides the area spinner, so
                // checkInput rejects the form until a real area is chosen.
                if (mZipcodeUtils.isDefaultLocArea(loc)) {
                    mEditZipCode.setText("");
                    mSpnZipArea.setVisibility(View.GONE);
                } else {
                    mSpnZipArea.setVisibility(View.VISIBLE);

                    // Reselecting the city whose areas are already loaded skips the lookup and
                    // keeps the current area adapter. mCurrentCity changes only after a successful
                    // lookup, so a failed lookup is tried again the next time that city is
                    // selected.
                    if (!mCurrentCity.equals(loc.getCity())) {
                        mZipcodeUtils.findAreasByCity(loc.getCity(), new IZipCodeHandler() {

                            @Override
                            public void onSuccess(List<LocArea> areaList) {
                                if (isAdded() && getActivity() != null) {
                                    mCurrentCity = loc.getCity();

                                    ArrayAdapter<LocArea> adapter = new ArrayAdapter<LocArea>(
                                            getActivity(), android.R.layout.simple_spinner_item,
                                            areaList);
                                    mSpnZipArea.setAdapter(adapter);
                                    // Each new area adapter gets this listener, which is the only
                                    // writer of the zip code field.
                                    mSpnZipArea.setOnItemSelectedListener(onAreaZipcodeSelected());
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    // 取得「區域郵遞區號」所選取的選項
    private OnItemSelectedListener onAreaZipcodeSelected() {
        return new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final LocArea loc = (LocArea) mSpnZipArea.getAdapter().getItem(position);
                // Picking a real area writes its code into the zip code field; picking the
                // placeholder area writes an empty string, which checkInput treats as missing.
                mEditZipCode.setText((mZipcodeUtils.isDefaultLocArea(loc)) ? "" : loc.getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    private OnClickListener onSend() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the input and switching to the confirm page happen only here; nothing
                // is sent until the confirm button is pressed.
                checkInput();
            }
        };
    }

    public OnClickListener onConfirm() {
        return new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The flag is raised before the request, so a second tap while the request runs
                // does nothing; only the handlers' failure and completion callbacks lower it.
                if (!isKeyBlock) {
                    isKeyBlock = true;
                    TranscationOrder orderInfo = getTranscationOrder();

                    // Moving focus to the button and hiding the soft keyboard closes any open
                    // input before the result dialog appears.
                    mBtnConfirmSend.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mBtnConfirmSend.getWindowToken(), 0);
                    
                    HrMartTranscationApi api = new HrMartTranscationApi();
                    
                    // Uses the option's dynamic parameter list when it has one and the prepaid
                    // item id is not negative; otherwise it falls back to the deposit task, which
                    // gets the same collected values plus the auth code, package name and app
                    // version.
                    if (mType.getParaList() != null && mPrepaidItemId >= 0) {
                        // Builds the request map from the values checkInput stored, so this path
                        // relies on a successful checkInput having run first; the amount comes
                        // from the order's getNeedToPay.
                        Map<String, String> data = new DynamicPayParaItem(mType.getParaList())
                                .productId("testId")
                                .amount(orderInfo.getNeedToPay())
                                .cardName(mUserName)
                                .identityId(mUserId)
                                .cardEmail(mUserEmail)
                                .mobilePhone(mUserMobile)
                                .cardNumber(mCreditcardNo)
                                .cardPin(mPin)
                                .cardDate(mExpireDate)
                                .receiverAddress(mWinnerAddress)
                                .zipcode(mZipCode)
                                .item(mPrepaidItemId) // prepaidItemId
                                .build()
                                .getData();
    
                        useDynamicPayCreditCard(
                                        mType.getApiUri(), data, mDynamicPayCreditCardHandler);
                        
                    } else {
                        HrIpayDepositTask task = api.useIpayTask(getActivity(), mAuthCode,
                                "testId",
                                orderInfo.getNeedToPay(),
                                "Info: test.",
                                mUserName, mUserId, mUserEmail, mUserMobile,
                                mCreditcardNo, mPin, mExpireDate, mWinnerAddress, mZipCode,
                                mAppPackageName, mAppVersionCode);
    
                        // The deposit task is given the dialog's loading view before it runs and
                        // reports its result through mIpayHandler.
                        task.setLoadingView(mViewLoading);
                        task.executeTask(mIpayHandler);
                    }
                }
            }
        };
    }
    
    /**
     * Returns true after switching from the confirm page back to the input page, and false with no
     * change when the input page is already showing; the entered values stay in their fields.
     */
    public boolean isCheck() {
        boolean isChecked = false;
        if (mViewConfirm.getVisibility() == View.VISIBLE) {
            mViewConfirm.setVisibility(View.GONE);// hide view_confirm
            mViewInput.setVisibility(View.VISIBLE); // show view_input
            isChecked = true;
        }
        return isChecked;
    }

    // 檢查輸入資訊是否符合
    private void checkInput() {
        // creditcard No.
        if (!mNo1.isVerified() || !mNo2.isVerified() || !mNo3.isVerified() || !mNo4.isVerified()) {
            // Fields are checked in this order: card groups, PIN, expiry, holder name, mobile, ID,
            // email, zip code, address. Each failure shows a toast, focuses the field and returns
            // with the confirm page still hidden; values already stored for earlier fields stay in
            // their member fields. For the card, focus goes to the first unverified group.
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_creditcard));
            if (!mNo1.isVerified()) {
                mEditNo1.requestFocus();
                return;
            } else if (!mNo2.isVerified()) {
                mEditNo2.requestFocus();
                return;
            } else if (!mNo3.isVerified()) {
                mEditNo3.requestFocus();
                return;
            } else if (!mNo4.isVerified()) {
                mEditNo4.requestFocus();
                return;
            }
        }
    
        // Pin
        mPin = mEditPin.getText().toString().trim();
        if (mPin.equals("")) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_pin));
            mEditPin.requestFocus();
            return;
        }
    
        // expire month
        String tempMonth = mEditMonth.getText().toString().trim();
        String tempYear = mEditYear.getText().toString().trim();
        // An empty month or year becomes 0, which formats as 00 and fails the check below.
        // Example: month 7 and year 27 give mMonth 07 and mYear 27.
        int month = Integer.valueOf((tempMonth.equals("")) ? "0" : tempMonth);
        int year = Integer.valueOf((tempYear.equals("")) ? "0" : tempYear);
        mMonth = String.format("%02d", month);
        mYear = String.format("%02d", year);

        // Rejects a zero year, a zero month or a month above 12; a month error takes focus before
        // a year error. Example: month 13 formats as 13 but fails the month > 12 test.
        if (mYear.equals("00") || mMonth.equals("00") || month > 12) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_expire_date));
            if (mMonth.equals("00") || month > 12) {
                mEditMonth.requestFocus();
            } else if (mYear.equals("00")) {
                mEditYear.requestFocus();
            }
            return;
        }
    
        // userName
        mUserName = mEditUserName.getText().toString().trim();
        if (mUserName.equals("")) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_card_username));
            mEditUserName.requestFocus();
            return;
        }
    
        // userphone
        mUserMobile = mEditUserMobile.getText().toString().trim();
        if (mUserMobile.equals("")) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_card_usermobile));
            mEditUserMobile.requestFocus();
            return;
        }
    
        // user id
        mUserId = mEditUserId.getText().toString().trim();
        if (mUserId.equals("")) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_card_userid));
            mEditUserId.requestFocus();
            return;
        }
    
        // invoiceElectoronic
        mUserEmail = mEditInvoiceElectoronic.getText().toString().trim();
        // Uses the platform's email pattern; empty and malformed input both get the same message
        // below.
        boolean isEmailValied = Patterns.EMAIL_ADDRESS.matcher(mUserEmail).matches();
        if (mUserEmail.equals("") || !isEmailValied) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_card_email));
            mEditInvoiceElectoronic.requestFocus();
            return;
        }
    
        // zipcodeCity
        mZipCode = mEditZipCode.getText().toString().trim();
        // An empty zip code means no real area has been chosen, since only the area spinner fills
        // this read-only field.
        if (mZipCode.equals("")) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_card_zipcode));
            mEditWinnerAddress.requestFocus();
            return;
        }
    
        // winnerAddress
        String inputAddress = mEditWinnerAddress.getText().toString().trim();
        if (inputAddress.equals("")) {
            TeltatroToast.show(this.getActivity(), getString(R.string.error_msg_card_winner_address));
            mEditWinnerAddress.requestFocus();
            return;
        }else{
            // The stored address joins the city name, area name and typed text with no separators.
            // Example: city C, area A and typed text S give CAS, which the confirm page shows as
            // (zip)CAS.
            mWinnerAddress = ((LocArea) mSpnZipCity.getSelectedItem()).getCity()
                    + ((LocArea) mSpnZipArea.getSelectedItem()).getArea() + inputAddress;
        }
        String tempAddress = "(" + mZipCode + ")" + mWinnerAddress;
    
        // The full number is the four groups joined with no spaces, while the confirm page shows
        // only the first and last groups, with the middle two shown as XXXX.
        mCreditcardNo = ""+mNo1.getText()+mNo2.getText()+mNo3.getText()+mNo4.getText();
        String creditcardNo = ""+mNo1.getText()+ " - XXXX - XXXX - "+ mNo4.getText();
        // Example: month 07 and year 27 give the request value 0727 and the displayed value 07/27.
        mExpireDate =""+mMonth+mYear;
        String expireDate = ""+mMonth+"/"+mYear;
    
        // confirm page
        mTextPrice.setText(String.valueOf(getTranscationOrder().getNeedToPay()));// 支付金額
        mTextCreditcard.setText(creditcardNo);// 信用卡 16-status 的卡號
        mTextExpireDate.setText(expireDate);// 到期年月
        mTextPin.setText(mPin);// 驗證碼
        mTextInvoiceElectoronic.setText(mUserEmail);// 電子發票信箱
        mTextUserName.setText(mUserName);// 信用卡持卡人
        mTextUserId.setText(mUserId);// 會員證號
        mTextUserMobile.setText(mUserMobile);// 手機
        mTextWinnerAddress.setText(tempAddress);// 得獎發票郵寄地址
    
        // Only a form that passes every check reaches this switch to the confirm page.
        mViewConfirm.setVisibility(View.VISIBLE);
        mViewInput.setVisibility(View.GONE);
    }
    
    /**
     * Runs the result dialog for the deposit task: onPreTask resets it and shows it so it can't be
     * cancelled, and each outcome then fills the title and message and shows the matching button.
     */
    private IpayHandler mIpayHandler = new IpayHandler() {

        @Override
        public void onPreTask() {
            // initDialogView must run before any setDialogView call, because it looks up the
            // dialog's title, message and buttons.
            initDialogView();
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
                mDialog.setCancelable(false);
            }
            super.onPreTask();
        }

        @Override
        public void onFailed(String errorMsg) {
            isKeyBlock = false;
            // On failure only the close button is shown, and it dismisses the dialog; the success
            // button is hidden and its listener removed, so an old success action can't fire.
            setDialogView("交易失敗", errorMsg);
            mButtonFail.setVisibility(View.VISIBLE);
            mButtonFail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mButtonSuccess.setVisibility(View.GONE);
            mButtonSuccess.setOnClickListener(null);
        }

        @Override
        public void onCompleted(final IpayDataJson data) {
            isKeyBlock = false;
                // For prepaid orders the dialog shows the amount and a success button that passes
                // the transaction serial number to the payment callbacks. Other types update the
                // order's deposit and surplus from the returned amount and call
                // setUserSurplusInfo(true, true), leaving the dialog text unchanged.
                if(mPayOrPrepaid==ConfValue.PAY_TYPE_PREPAID){
                    setDialogView("交易成功", "金額："+getTranscationOrder().getNeedToPay()+"元");
                    mButtonSuccess.setVisibility(View.VISIBLE);
                    mButtonSuccess.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HfPayRes res = new HfPayRes();
                            res.setSn(data.getSn());
    
                            mPaymentCallbacks.onFinish(true, res);
                        }
                    });
    
                    mButtonFail.setVisibility(View.GONE);
                    mButtonFail.setOnClickListener(null);
                }
                else{
                    getTranscationOrder().setDepositAndSuplus(data.getData().getAmount());
                    setUserSurplusInfo(true, true);
                }
        }

        @Override
        public void onProcessing(String txnNum) {
            // An unclear status shows the transaction number with only a close button; isKeyBlock
            // stays set, so later confirm clicks are ignored.
            setDialogView("交易狀態不明", txnNum);
            mButtonFail.setVisibility(View.VISIBLE);
            mButtonFail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mButtonSuccess.setVisibility(View.GONE);
            mButtonSuccess.setOnClickListener(null);
        }
    };

    private DynamicPayHandler<MyCardJson> mDynamicPayHandler = new DynamicPayHandler<MyCardJson>() {
        @Override
        public void onPreTask() {
            mViewLoading.setVisibility(View.VISIBLE);
            mViewContent.setVisibility(View.GONE);
        }

        @Override
        public void onRedirect(String url) {
        }

        @Override
        public void onProcessing(String txnNum) {
        }

        @Override
        public void onFailed(String errorMsg) {
            isKeyBlock = false;
            showToast(errorMsg);
            mViewLoading.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompleted(DynamicPayResJson<MyCardJson> data) {
            isKeyBlock = false;
            mViewLoading.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Same dialog flow as mIpayHandler, for the dynamic-parameter request, with the payload one
     * level deeper under getData().
     */
    private DynamicPayHandler<IpayDataJson> mDynamicPayCreditCardHandler = new DynamicPayHandler<IpayDataJson>() {
        @Override
        public void onPreTask() {
            initDialogView();
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
                mDialog.setCancelable(false);
            }
            super.onPreTask();
        }
        
        @Override
        public void onRedirect(String url) {
        }
    
        @Override
        public void onProcessing(String txnNum) {
            setDialogView("交易狀態不明", txnNum);
            mButtonFail.setVisibility(View.VISIBLE);
            mButtonFail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mButtonSuccess.setVisibility(View.GONE);
            mButtonSuccess.setOnClickListener(null);
            
        }
    
        @Override
        public void onFailed(String errorMsg) {
            isKeyBlock = false;
            setDialogView("交易失敗", errorMsg);
            mButtonFail.setVisibility(View.VISIBLE);
            mButtonFail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mButtonSuccess.setVisibility(View.GONE);
            mButtonSuccess.setOnClickListener(null);
        }
    
        @Override
        public void onCompleted(final DynamicPayResJson<IpayDataJson> data) {
            isKeyBlock = false;
                if(mPayOrPrepaid==ConfValue.PAY_TYPE_PREPAID){
                    // The prepaid message puts the order amount and the returned deposit into the
                    // prepaid result format string.
                    setDialogView("交易成功", 
                            String.format(getString(R.string.teltatro__prepaid_result),
                                    getTranscationOrder().getNeedToPay(), data.getData().getData()
                                    .getDeposit()));
                    mButtonSuccess.setVisibility(View.VISIBLE);
                    mButtonSuccess.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HfPayRes res = new HfPayRes();
                            res.setSn(data.getData().getSn());
    
                            mPaymentCallbacks.onFinish(true, res);
                        }
                    });
                    mButtonFail.setVisibility(View.GONE);
                    mButtonFail.setOnClickListener(null);
                }
                else{
                    // Non-prepaid results pass the nested amount to the order, as in the deposit
                    // handler.
                    getTranscationOrder().setDepositAndSuplus(data.getData().getData().getAmount());
                    setUserSurplusInfo(true, true);
                }
        }
    };

    // 初始化 Dialog View
    private void initDialogView() {
        // View lookups run on the first call and are kept in fields; every call then resets the
        // dialog to its starting state, with both buttons hidden, the default payment title and no
        // message.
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
        // Sets the dialog body as the dialog's view each time a request starts.
        mDialog.setView(mViewDialogWhenPay);
    }

    // 設置Dialog View
    private void setDialogView(String title, String message) {
        // Fills the dialog once initDialogView has looked up the views; the dialog title changes
        // to the result string, and the inner title shows the outcome text.
        mTitle.setVisibility(View.VISIBLE);
        mDialog.setTitle(R.string.teltatro__pay_result);
        mResult.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        mResult.setText(message);
    }

    @Override
    public boolean isBackbuttonPressListener() {
        return false;
    }
}
