package com.belnevio.android.teltatro.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.sns.SnsActivity;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.belnevio.android.teltatro.sns.usercenter.PayActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.teltatro.AuthServer;
import stubs.teltatro.MallServer;

/** T5, T8: the account shows the shop's balance (0 unpaid); the records show the shop's orders and purchases. */
@RunWith(AppTestRunner.class)
public class RecordsTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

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
