/*
 * Builds the request objects for the mart's balance, purchase, order-history and payment
 * endpoints, and gives each one a URL made from a base-class prefix and a fixed path. getSurplus,
 * useMyCard and purchase, whose Javadoc calls them synchronous, create a helper and call execute
 * on it at once. The remaining methods configure a task with setUrl, and for iPay and credit card
 * also setStatusUrl, then return it unexecuted for the caller to run. The dynamic variants append
 * a caller-supplied path to getHostNameExt() and pass a Gson TypeToken type so the task can parse
 * a generic wrapper around a specific payload class.
 */
package com.teltatro.lib.api.mart;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.api.IApiBase;
import com.teltatro.lib.module.adapter.PurchaseAdapter;
import com.teltatro.lib.module.config.HrMyCardBillingType;
import com.teltatro.lib.module.response.mart.DynamicListResJson;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.response.mart.MyCardRes;
import com.teltatro.lib.module.response.mart.PayMethodListJson;
import com.teltatro.lib.module.response.mart.PriceListJson;
import com.teltatro.lib.module.response.mart.SurplusData;
import com.teltatro.lib.module.response.mart.SurplusRes;
import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;
import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;
import com.teltatro.lib.network.mart.Buy;
import com.teltatro.lib.network.mart.GetBalance;
import com.teltatro.lib.network.mart.UseMyCard;
import com.teltatro.lib.network.task.HrDynamicListTask;
import com.teltatro.lib.network.task.HrDynamicPayTask;
import com.teltatro.lib.network.task.HrGetOrderListTask;
import com.teltatro.lib.network.task.HrGetPurchaseListTask;
import com.teltatro.lib.network.task.HrGetUserSurplusTask;
import com.teltatro.lib.network.task.HrIpayDepositTask;
import com.teltatro.lib.network.task.HrMyCardBillingTask;
import com.teltatro.lib.network.task.HrUseHappyGoBillTask;
import com.teltatro.lib.network.task.HrUsePhoneBillTask;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Each public method takes the caller's Context and auth token and forwards them, along with
 * client package and version names, to the request object it creates.
 */
public class HrMartTranscationApi extends HrMartBase implements IApiBase {
    /**
     * Fixed serialization id; if instances are serialized, changing it makes earlier serialized
     * forms unreadable.
     */
    private static final long serialVersionUID = -1756640665727647652L;

    /**
     * Path constants are appended to getUrl() with no separator added, so each URL ends exactly as
     * written: with a prefix U, the balance URL is U + "/order/GetBalance/" (trailing slash kept),
     * while PURCHASE yields U + "/order/purchase" with none.
     */
    private static final String BALANCE_PATH = "/order/GetBalance/";
    private static final String MYCARD = "/payment/MyCard/";
    private static final String ORDER_LIST = "/order/OrderList/";
    private static final String PURCHASET_LIST = "/order/PurchaseList/";
    private static final String PURCHASE = "/order/purchase";
    private static final String IPAY_DEPOSIT = "/payment/IpayDeposit/";
    private static final String IPAY_STATUS = "/payment/IpayStatus/";
    private static final String PHONEBILL_ONE_TIME = "/Portal/IpayPhoneBill/";
    private static final String PAYMETHOD_LIST = "/billing/list";
    private static final String PRICEITEM_LIST = "/billing/item";
    private static final String HAPPY_GO_BILL = "/portal/PayBillByHappyGo";

    private static final String MYCARD_BILLING = "/Portal/MyCardBillingCp/";

    /**
     * Used only by the static getServerUtcTimeUrl, which does not go through getUrl().
     */
    private static final String SERVER_UTC_TIME = "/order/TimeStamp";

    /**
     * These hold the most recent helper built by getBalance, buy and useMyCardTask; each call
     * replaces the previous instance rather than reusing it.
     */
    private GetBalance mBalanceTask;
    private Buy mBuy;
    private UseMyCard mUseMyCard;

    /**
     * Supplies the path segment for the HrMartBase hook; getServerUtcTimeUrl repeats the same
     * literal, so a change here must be made there too.
     */
    @Override
    protected String getPath() {
        
        return "/api";
    }

    /**
     * Always constructs a fresh GetBalance, so repeated getSurplus calls never share request
     * state.
     */
    private GetBalance getBalance(Context context, String auth) {
        mBalanceTask = new GetBalance(context, auth);
        return mBalanceTask;
    }

    /**
     * wealth receives purchase's paymentPrice and cp receives its clientId; the argument order
     * must match the Buy constructor exactly because several parameters are Strings.
     */
    private Buy buy(Context context, String auth, String itemInfo, int wealth, String productId, String pkgName,
            String versionName, String cp) {
        mBuy = new Buy(context, auth, itemInfo, wealth, productId, pkgName, versionName, cp);
        return mBuy;

    }

    /**
     * cp receives the channelId given to useMyCard.
     */
    private UseMyCard useMyCardTask(Context context, String auth, String cardId, String cardPw, String pkgName,
            String versionName, String cp) {
        mUseMyCard = new UseMyCard(context, auth, cardId, cardPw, pkgName, versionName, cp);
        return mUseMyCard;
    }

    /**
     * Shared by getSurplus and getUserSuplus, so the blocking and task-based balance calls hit the
     * same endpoint.
     */
    private String getBalanceUrl() {
        return getUrl() + BALANCE_PATH;
    }

    /**
     * Being static it cannot call the instance getUrl(); with a host part H the result is H +
     * "/api/order/TimeStamp".
     */
    public static String getServerUtcTimeUrl() {
        // static context: the "/api" path is spelled out here
        return getHostNameExt() + "/api" + SERVER_UTC_TIME;
    }

    private String getMyCardUrl() {
        return getUrl() + MYCARD;
    }

    private String getMyCarBilling() {
        return getUrl() + MYCARD_BILLING;
    }

    private String getOrderListUrl() {
        return getUrl() + ORDER_LIST;
    }

    private String getPurchaseListUrl() {
        return getUrl() + PURCHASET_LIST;
    }

    private String getPurchase() {
        return getUrl() + PURCHASE;
    }

    private String getIpayDepositUrl() {
        return getUrl() + IPAY_DEPOSIT;
    }

    /**
     * Status URL attached to every iPay deposit task and to the dynamic credit-card task, so all
     * of them poll the same endpoint.
     */
    private String getIpayStatusUrl() {
        return getUrl() + IPAY_STATUS;
    }
    
    private String getPhoneBillUrl() {
        return getUrl() + PHONEBILL_ONE_TIME;
    }
    
    private String getPayMethodListUrl() {
        return getUrl() + PAYMETHOD_LIST;
    }
    
    private String getPriceItemListUrl() {
        return getUrl() + PRICEITEM_LIST;
    }
    private String getHappyGoUrl(){
        return getUrl() +  HAPPY_GO_BILL;
    }
    
    /**
     * syncronize method usage getSurplus
     * 获取用户余额信息
     * @param context
     * @param auth
     * @return
     */
    public SurplusRes getSurplus(Context context, String auth) {
        // Builds the helper and runs it against the balance URL in one step, returning the parsed
        // SurplusRes.
        return getBalance(context, auth).execute(getBalanceUrl());
    }

    /**
     * syncronize method usage useMyCard
     * 使用点数卡
     * @param context
     * @param authToken
     * @param cardId  卡号
     * @param cardPw  密码
     * @param pkgName   客户端包名
     * @param versionName  客户端版本名称
     * @param channelId    渠道号
     * @return
     */
    public MyCardRes useMyCard(Context context, String authToken, String cardId, String cardPw, String pkgName,
            String versionName, String channelId) {
        // The card number and password go into the UseMyCard constructor, and the request is
        // executed immediately against the MyCard URL.
        return useMyCardTask(context, authToken, cardId, cardPw, pkgName, versionName, channelId)
                .execute(getMyCardUrl());
    }
    
    /**
     * 使用动态接口充值
     * @param context
     * @param authToken
     * @return
     */
    public HrDynamicPayTask<MyCardJson> useDynamicPay(Context context, String authToken,String url, Map<String,String> paraList, 
            String channelId, String pkgName, String versionName) {
        // The anonymous TypeToken subclass keeps the full type DynamicPayResJson<MyCardJson>; a
        // plain class literal would lose the type argument, so the task could not map the payload
        // to MyCardJson.
        Type dynamicDataType = new TypeToken<DynamicPayResJson<MyCardJson>>() {}.getType(); 
        HrDynamicPayTask<MyCardJson> dynamicPayTask = new HrDynamicPayTask<MyCardJson>(context, dynamicDataType, authToken, paraList, channelId, pkgName, versionName);
        // The caller's url is joined to the host with no separator, so a url of "/api/pay" gives
        // host + "/api/pay" and it needs its own leading slash.
        dynamicPayTask.setUrl(getHostNameExt() + url);
        return dynamicPayTask;
    }
    /**
     * 使用动态接口充值
     * @param context
     * @param authToken
     * @return
     */
    public HrDynamicPayTask<SurplusData> useDynamicDeposit(Context context, String authToken,String url, Map<String,String> paraList, 
            String channelId, String pkgName, String versionName) {
        // Same construction as useDynamicPay, except the payload inside the wrapper is parsed as
        // SurplusData.
        Type dynamicDataType = new TypeToken<DynamicPayResJson<SurplusData>>() {}.getType(); 
        HrDynamicPayTask<SurplusData> dynamicPayTask = new HrDynamicPayTask<SurplusData>(context, dynamicDataType, authToken, paraList, channelId, pkgName, versionName);
        dynamicPayTask.setUrl(getHostNameExt() + url);
        return dynamicPayTask;
    }
    /**
     * 动态信用卡
     * @param context
     * @param authToken
     * @return
     */
    public HrDynamicPayTask<IpayDataJson> useDynamicPayCreditCard(Context context, String authToken, String url, Map<String,String> paraList,
            String channelId, String pkgName, String versionName) {
        // The payload is parsed as IpayDataJson, the same type the iPay deposit flow works with.
        Type dynamicDataType = new TypeToken<DynamicPayResJson<IpayDataJson>>() {}.getType(); 
        HrDynamicPayTask<IpayDataJson> dynamicPayTask = new HrDynamicPayTask<IpayDataJson>(context, dynamicDataType, authToken, paraList, channelId, pkgName, versionName);
        dynamicPayTask.setUrl(getHostNameExt() + url);
        // Unlike the other dynamic tasks, this one also gets the iPay status URL, which the task
        // can use to check the payment's result.
        dynamicPayTask.setStatusUrl(getIpayStatusUrl());
        return dynamicPayTask;
    }

    /**
     * MyCard 充值
     * @param context
     * @param authToken
     * @param type 充值模式 type
     * @param mid 充值金额
     * @param pkgName 客户端包名
     * @param versionName 客户端版本名
     * @return
     */
    public HrMyCardBillingTask useMyCardBilling(Context context,String authToken, HrMyCardBillingType type, int mid, String pkgName,
            String versionName) {
        // type selects the MyCard billing mode and mid the amount; the URL is always the fixed
        // MyCard billing path.
        HrMyCardBillingTask task = new HrMyCardBillingTask(context,authToken, type, mid, pkgName, versionName);
        task.setUrl(getMyCarBilling());
        return task;
    }
    
    
    
    
    /**
     * Builds a phone-bill charge task for the named item and amount against the fixed phone-bill
     * path, without executing it.
     */
    public HrUsePhoneBillTask usePhoneBillTask( Context context,String authToken, String itemName,  int amount,
            String packageName, String versionName){
        HrUsePhoneBillTask task = new HrUsePhoneBillTask(context,authToken, itemName, amount, packageName, versionName);
        task.setUrl(getPhoneBillUrl());
        return task;
    }
    
    
    /**
     * billing/list 获取该商品支持的支付方式
     * @param context    
     * @param authToken    token
     * @param pkgName    客户端包名
     * @param versionName  客户端版本名
     * @return
     */
    public HrDynamicListTask< PayMethodListJson> getDynamicPayMethodList(Context context,String authToken,Map<String,String> paraList, 
            String channelId, String pkgName, String versionName){
        // Unlike the dynamic pay methods, the list URL comes from a fixed constant rather than
        // from a caller-supplied path.
        Type dynamicDataType = new TypeToken<DynamicListResJson<PayMethodListJson>>() {}.getType(); 
        HrDynamicListTask<PayMethodListJson> dynamicPayMethodTask = new HrDynamicListTask<PayMethodListJson>(context, dynamicDataType, authToken, null, channelId, pkgName, versionName);
        dynamicPayMethodTask.setUrl(getPayMethodListUrl());
        return dynamicPayMethodTask;
    }
    
    /**
     * Same pattern as getDynamicPayMethodList, but it targets the price-item path and parses
     * PriceListJson entries.
     */
    public HrDynamicListTask< PriceListJson> getDynamicPriceList(Context context,String authToken,Map<String,String> paraList, 
            String channelId, String pkgName, String versionName){
        Type dynamicDataType = new TypeToken<DynamicListResJson<PriceListJson>>() {}.getType(); 
        HrDynamicListTask<PriceListJson> dynamicPriceListTask = new HrDynamicListTask<PriceListJson>(context, dynamicDataType, authToken, null, channelId, pkgName, versionName);
        dynamicPriceListTask.setUrl(getPriceItemListUrl());
        return dynamicPriceListTask;
    }
    
    
    /**
     * This overload takes the card expiry as separate month and year strings (17 parameters); the
     * overload further down takes a single cardDate (16 parameters), and calls are resolved by
     * that arity.
     */
    public HrIpayDepositTask useIpayTask(Context context,String authToken, String productId,int amount, String itemInfo,  String userName,
            String userId, String userEmail, String userMobile,
            String cardNo, String cardPin,  String cardMonth,
            String cardYear, String address, String zipcode,String packageName, String versionName){
        
        // Auth and client identity go to the constructor, while product, amount, buyer and card
        // details are set through setIpayParams before the URLs are attached.
        HrIpayDepositTask ipayTask = new HrIpayDepositTask(context, authToken, packageName, versionName);
        ipayTask.setIpayParams(productId, amount,  itemInfo,  userName, userId, userEmail,userMobile,
                 cardNo,  cardPin,  cardMonth, cardYear, address, zipcode);
        ipayTask.setUrl(getIpayDepositUrl());
        ipayTask.setStatusUrl(getIpayStatusUrl());
        return ipayTask;
    }
    
    /**
     * Adds a selectedItem index and posts to host + serverUrl rather than the fixed deposit path,
     * while still using the shared status URL.
     */
    public HrIpayDepositTask useIpayItemTask(Context context, String serverUrl,String authToken, String productId,int amount, int selectedItem,
            String itemInfo, String userName,
            String userId, String userEmail, String userMobile,
            String cardNo, String cardPin, String cardDate,
            String address, String zipcode, String packageName, String versionName){
        
        HrIpayDepositTask ipayTask = new HrIpayDepositTask(context, authToken, packageName, versionName);
        ipayTask.setIpayParams(productId, amount, selectedItem, itemInfo, userName, userId, userEmail,
                userMobile, cardNo, cardPin, cardDate, address, zipcode);
        ipayTask.setUrl(getHostNameExt()+ serverUrl);
        ipayTask.setStatusUrl(getIpayStatusUrl());
        return ipayTask;
    }
    public HrIpayDepositTask useIpayTask(Context context,String authToken, String productId, int amount, String itemInfo, String userName,
            String userId, String userEmail, String userMobile,
            String cardNo, String cardPin, String cardDate,
            String address, String zipcode, String packageName, String versionName){
        
        HrIpayDepositTask ipayTask = new HrIpayDepositTask(context, authToken, packageName, versionName);
        ipayTask.setIpayParams(productId, amount, itemInfo, userName, userId, userEmail,
                userMobile, cardNo, cardPin, cardDate, address, zipcode);
        ipayTask.setUrl(getIpayDepositUrl());
        ipayTask.setStatusUrl(getIpayStatusUrl());
        return ipayTask;
    }
    
    /**
     * syncronize method usage purchase
     * 购买点数
     * @param context
     * @param authToken
     * @param itemInfo
     * @param paymentPrice
     * @param productId
     * @param pkgName
     * @param versionName
     * @param clientId
     * @return
     */
    public PurchaseAdapter purchase(Context context, String authToken, String itemInfo, int paymentPrice, String productId,
            String pkgName, String versionName, String clientId) {
        // The price is forwarded as the wealth argument and clientId as cp; the Buy helper runs
        // immediately against the purchase URL.
        return buy(context, authToken, itemInfo, paymentPrice, productId, pkgName, versionName, clientId).execute(
                getPurchase());
    }

    /**
     * Task-based counterpart of getSurplus, aimed at the same balance URL but left for the caller
     * to run.
     */
    public HrGetUserSurplusTask getUserSuplus(Context context, String authToken) {
        HrGetUserSurplusTask task = new HrGetUserSurplusTask(context, authToken);
        task.setUrl(getBalanceUrl());
        return task;
    }

    /**
     * page is forwarded unchanged to the task; this method applies no range check.
     */
    public HrGetOrderListTask getOrderListTask(Context context, String authToken, int page) {
        HrGetOrderListTask task = new HrGetOrderListTask(context, authToken, page);
        task.setUrl(getOrderListUrl());
        return task;
    }

    /**
     * Same as getOrderListTask but aimed at the purchase-list path.
     */
    public HrGetPurchaseListTask getPurchaseListTask(Context context, String authToken, int page) {
        HrGetPurchaseListTask task = new HrGetPurchaseListTask(context, authToken, page);
        task.setUrl(getPurchaseListUrl());
        return task;
    }

    public HrUseHappyGoBillTask useHappyGobillTask(Context context, String authToken, String apiUri, String itemName, int amount,
            String pkgName, String versionName) {
        HrUseHappyGoBillTask task = new HrUseHappyGoBillTask(context, authToken, itemName, amount, pkgName, versionName);
        // apiUri is appended straight after the host part, so it must carry its own leading slash,
        // as with the other caller-supplied paths.
        task.setUrl(getHostNameExt()+apiUri);
        return task;
    }
}
