package com.belnevio.android.teltatro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.sessionmanage.LoginBusniess;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.sns.SnsActivity;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.belnevio.android.teltatro.sns.usercenter.PayActivity;
import com.teltatro.lib.network.handler.HappyGoJavascriptInterface;
import com.teltatro.sdk.TeltatroDiscountActivity;
import com.teltatro.sdk.TeltatroExpenseInfoActivity;
import com.teltatro.sdk.TeltatroOrderListActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.teltatro.AuthServer;
import stubs.teltatro.MallServer;

/** T5, T8, T10: the account shows the shop's balance (0 unpaid); the records show the shop's orders and
 * purchases; the discount page posts the item to the shop, which refuses it unpaid. */
@RunWith(AppTestRunner.class)
public class RecordsTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    /** The app keeps its session in statics, made for one Application: each test signs its own member in. */
    @After
    public void signOut() throws Exception {
        LoginBusniess.logout(null);
        Field session = SessionBusiness.class.getDeclaredField("mInstance");
        session.setAccessible(true);
        session.set(null, null);
    }

    @Test
    public void theAccountShowsBalanceZeroAndTheShopsRecords() throws Exception {
        AccountInfoActivity account = account("rec@example.com");
        Screen.waitFor(account, "0點");

        MallServer.credit(AuthServer.byEmail("rec@example.com").id, 30);
        Screen.tap(account, "Transactions");
        PayActivity pay = open(account, PayActivity.class);
        Screen.tap(pay, "Top-up history");
        Activity orders = open(pay, com.teltatro.sdk.TeltatroOrderListActivity.class);
        Screen.waitFor(orders, "Payment method: Credit", "Amount: 30");
    }

    @Test
    public void theSpendingHistoryOpensTheMembersTopUps() throws Exception {
        account("exp@example.com");
        MallServer.credit(AuthServer.byEmail("exp@example.com").id, 50);
        Activity expense = Robolectric.buildActivity(TeltatroExpenseInfoActivity.class,
                new Intent().putExtra("auth_code", "YOUR_TELTATRO_APP_KEY")).setup().get();
        Screen.tap(expense, "Top-up history");
        Screen.waitFor(open(expense, TeltatroOrderListActivity.class), "Payment method: Credit", "Amount: 50");
    }

    /** Robolectric's WebView keeps no post: this one keeps the last. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url;
        byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void theDiscountPagePostsTheItemAndShowsTheRefusal() throws Exception {
        account("disc@example.com");
        TeltatroDiscountActivity discount = Robolectric.buildActivity(TeltatroDiscountActivity.class, new Intent()
                .putExtra("auth_code", "YOUR_TELTATRO_APP_KEY").putExtra("package_name", "com.example.game")
                .putExtra("app_version", "3").putExtra("price", 30d).putExtra("commodity_name", "Sword")
                .putExtra("pay_type", 13777003)).setup().get();
        WebView web = discount.findViewById(com.teltatro.sdk.R.id.webview_payment_main);
        PostingWebView posted = Shadow.extract(web);
        assertTrue(posted.url, posted.url.startsWith(System.getProperty("teltatro.server") + "/"));
        assertEquals("Package=com.example.game&Version=3&Amount=30&ItemName=Sword", new String(posted.body));

        // sent as the WebView would; on the result page the shop leads to, the client runs the script that
        // hands the page's text to the JS interface
        HttpURLConnection page = (HttpURLConnection) new URL(posted.url).openConnection();
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(posted.body);
        }
        String result = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        posted.getWebViewClient().onPageFinished(web, page.getURL().toString());
        assertEquals(HappyGoJavascriptInterface.SCRIPT, posted.getLastLoadedUrl());
        ((HappyGoJavascriptInterface) posted.getJavascriptInterface("HappyGo")).getResult(result);
        assertEquals("HappyGo payments are not taken here: Sword (30 points) was not paid.",
                ShadowToast.getTextOfLatestToast());
    }

    /** Signs a new member in from the Me tab and opens the account screen. */
    static AccountInfoActivity account(String email) throws Exception {
        AuthServer.signUp(email, "pass123", "Payer").agreed = true;
        SnsActivity me = Robolectric.buildActivity(SnsActivity.class).setup().get();
        me.findViewById(R.id.bt_user_action).performClick();
        SignIn.through(email, "pass123");
        Screen.waitFor(me, "Payer");
        me.findViewById(R.id.bt_user_action).performClick();
        return open(me, AccountInfoActivity.class);
    }

    /** Builds the Activity the given one started last. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
