package com.belnevio.android.teltatro.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.TransformActivity;
import com.teltatro.sdk.R;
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
    }

    static void refused(String message) throws Exception {
        SignIn.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(message));
    }
}
