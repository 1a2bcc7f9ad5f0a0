package com.belnevio.android.teltatro.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.TransformActivity;
import com.teltatro.sdk.R;
import com.teltatro.sdk.TeltatroCheckoutActivity;
import com.teltatro.sdk.TeltatroPaymentActivity;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** T7: at balance 0 a purchase offers ways to pay the shortfall; each is refused unpaid. */
@RunWith(AppTestRunner.class)
public class ShortfallTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void everyWayToPayTheShortfallIsRefused() throws Exception {
        RecordsTest.account("short@example.com");
        TransformActivity relay = RelayTest.relay(Robolectric.buildActivity(Activity.class).setup().get(), "A sword");
        TeltatroPaymentActivity sdk = Robolectric.buildActivity(TeltatroPaymentActivity.class,
                shadowOf(relay).getNextStartedActivityForResult().intent).setup().get();
        Screen.waitFor(sdk, "Sword", "Pay with reward points");

        TopUpTest.press(sdk, "My Card");
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) card.findViewById(R.id.edit_payment_card_dialog_no)).setText("MC0001");
        ((EditText) card.findViewById(R.id.edit_payment_card_dialog_password)).setText("PW0001");
        card.findViewById(R.id.button_ok).performClick();
        refused("MyCard payments are not taken here");

        TopUpTest.press(sdk, "遠傳電信");
        refused("Phone bill payments are not taken here");

        TopUpTest.press(sdk, "中華電信");
        refused("Telecom (MyCard) payments are not taken here");

        Screen.tap(sdk, "Pay with reward points");
        refused("HappyGo payments are not taken here");

        // credit card: the SDK's test card is filled in; the holder adds e-mail and address
        TopUpTest.press(sdk, "信用卡");
        TeltatroCheckoutActivity card2 = RecordsTest.open(sdk, TeltatroCheckoutActivity.class);
        ((EditText) card2.findViewById(R.id.edit_pay_invoice_electoronic)).setText("short@example.com");
        pick(card2, R.id.spn_pay_address_city);
        pick(card2, R.id.spn_pay_address_area);
        Screen.tap(card2, "Next");
        Screen.tap(card2, "Pay now");
        SignIn.waitUntil(() -> Screen.hasText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                "交易失敗"));
    }

    /** Picks the first entry after "please choose" once the spinner has its entries. */
    private static void pick(Activity a, int spinner) throws Exception {
        Spinner s = a.findViewById(spinner);
        SignIn.waitUntil(() -> s.getCount() > 1);
        s.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void refused(String message) throws Exception {
        SignIn.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(message));
    }
}
