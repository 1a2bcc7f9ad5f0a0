package com.belnevio.android.teltatro.sns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.belnevio.android.teltatro.sns.usercenter.PayActivity;
import com.belnevio.android.teltatro.sns.usercenter.PersonalInfoActivity;
import com.teltatro.sdk.TeltatroAuthActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * S34, T5: the Me tab signs in through the stand-in and shows the member's name; the account screen
 * shows the balance (0: billing is unpaid), the personal info and the records screen.
 */
@RunWith(AppTestRunner.class)
public class MeAreaTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void signingInFromTheMeTabShowsTheNameBalanceZeroPersonalInfoAndRecords() throws Exception {
        AccountInfoActivity account = account();
        Screen.tap(account, "Personal info");
        Screen.waitFor(next(PersonalInfoActivity.class), "Demo User", "demo@example.com");
        Screen.tap(account, "Transactions");
        Screen.waitFor(next(PayActivity.class), "Demo User", "Balance: 0", "Top-up history", "Purchase history");
    }

    /** Opens the Me tab from the start, signs in there and opens the account screen. */
    static AccountInfoActivity account() throws Exception {
        SnsActivity me = meTab();
        Screen.waitFor(me, "Not logged in");
        // the start's own screens (the one-key install guide) are not this test's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        me.findViewById(R.id.bt_user_action).performClick();
        TeltatroAuthActivity sdk = SignIn.open();
        Screen.tap(sdk, "Log in with your Teltatro account");
        SignIn.fill(sdk, "email=demo%40example.com&password=demo1234");
        SignIn.handBack(sdk);
        Screen.waitFor(me, "Demo User");
        me.findViewById(R.id.bt_user_action).performClick();
        AccountInfoActivity account = next(AccountInfoActivity.class);
        Screen.waitFor(account, "Demo User", "0點");
        return account;
    }

    /** The start, with its Me tab tapped. */
    static SnsActivity meTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignIn.waitUntil(() -> main.getLocalActivityManager().getCurrentActivity() != null);
        main.findViewById(R.id.tab_sns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SnsActivity);
        return (SnsActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The Activity of this type the app has just started (the start's own screens left aside). */
    static <T extends Activity> T next(Class<T> type) {
        Intent open;
        do {
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (open != null && !type.getName().equals(open.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " is started", open);
        return Robolectric.buildActivity(type, open).setup().get();
    }
}
