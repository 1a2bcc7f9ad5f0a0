package com.belnevio.android.teltatro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.TransformActivity;
import com.teltatro.friday.platform.HfPayInfo;
import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.friday.platform.HfPlatform;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.belnevio.android.teltatro.sns.usercenter.PayActivity;
import com.teltatro.sdk.TeltatroPaymentActivity;
import com.teltatro.sdk.TeltatroPurchaseListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.teltatro.AuthServer;
import stubs.teltatro.MallServer;

/**
 * S14, T6: another app's purchase (HfPlatform.buy) reaches TransformActivity, which hands it to the
 * SDK's payment screen and returns the outcome: refused for a missing (null; "" passes, as HfPlatform
 * rules) or over-long description,
 * unpaid with balance 0, paid with points, and then listed in the purchase history (T8).
 */
@RunWith(AppTestRunner.class)
public class RelayTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aPurchaseIsRefusedUnpaidAndGoesThroughOnPoints() throws Exception {
        AccountInfoActivity account = RecordsTest.account("buyer@example.com");

        for (String desc : new String[] {null, "sixteen letters!"}) {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TransformActivity relay = relay(caller, desc);
            assertTrue(relay.isFinishing());
            assertNull(shadowOf(relay).getNextStartedActivity());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(relay).getResultCode());
        }

        // balance 0: the payment screen asks for a top-up; leaving it returns unpaid
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TransformActivity relay = relay(caller, "A sword");
        IntentForResult pay = shadowOf(relay).getNextStartedActivityForResult();
        TeltatroPaymentActivity sdk = Robolectric.buildActivity(TeltatroPaymentActivity.class, pay.intent)
                .setup().get();
        Screen.waitFor(sdk, "Sword", "30元");
        sdk.onBackPressed();
        shadowOf(relay).receiveResult(pay.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertTrue(relay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(relay).getResultCode());

        // with points the test gives, the purchase goes through and its order comes back
        MallServer.credit(AuthServer.byEmail("buyer@example.com").id, 50);
        relay = relay(Robolectric.buildActivity(Activity.class).setup().get(), "A sword");
        pay = shadowOf(relay).getNextStartedActivityForResult();
        sdk = Robolectric.buildActivity(TeltatroPaymentActivity.class, pay.intent).setup().get();
        SignIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(com.teltatro.sdk.R.id.button_ok).performClick();
        SignIn.waitUntil(() -> dialog.findViewById(com.teltatro.sdk.R.id.button_ok).isShown());
        dialog.findViewById(com.teltatro.sdk.R.id.button_ok).performClick();
        assertTrue(sdk.isFinishing());
        shadowOf(relay).receiveResult(pay.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(relay).getResultCode());
        HfPayRes res = shadowOf(relay).getResultIntent().getParcelableExtra("order_result");
        assertNotNull(res.getSn());

        // T8: the purchase shows in the account's purchase history
        Screen.tap(account, "Transactions");
        PayActivity records = RecordsTest.open(account, PayActivity.class);
        Screen.tap(records, "Purchase history");
        Screen.waitFor(RecordsTest.open(records, TeltatroPurchaseListActivity.class), "Sword", "NT$ 30");
    }

    /** The caller buys through HfPlatform; the intent it sends opens TransformActivity. */
    static TransformActivity relay(Activity caller, String desc) {
        HfPayInfo item = new HfPayInfo();
        item.setProductId("sword-1");
        item.setProductName("Sword");
        item.setProductPrice(30);
        item.setProductDesc(desc);
        HfPlatform.getInstance().buy(item, caller);
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("com.teltatro.sdk.open", open.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(TransformActivity.class, open).setup().get();
    }
}
