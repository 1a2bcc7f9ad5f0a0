package com.belnevio.android.teltatro.pay;

import static com.belnevio.android.teltatro.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.belnevio.android.teltatro.sns.usercenter.PayActivity;
import com.teltatro.sdk.R;
import com.teltatro.sdk.TeltatroOrderListActivity;
import com.teltatro.sdk.TeltatroPaymentActivity;
import com.teltatro.sdk.module.widget.listitem.DynamicPayParaItem;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teltatro.sdk.TeltatroCaptureActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** T7: topping up from the account lists the shop's methods and prices; every top-up (phone bill, a
 * service code typed or scanned) is refused unpaid, and the top-up records show it with the amount chosen. */
@RunWith(AppTestRunner.class)
public class TopUpTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void everyTopUpIsRefused() throws Exception {
        AccountInfoActivity account = RecordsTest.account("top@example.com");
        Screen.tap(account, "My balance");
        TeltatroPaymentActivity methods = RecordsTest.open(account, TeltatroPaymentActivity.class);
        Screen.waitFor(methods, "Phone bill", "Service code");

        // phone bill, 100 points: the shop refuses it
        press(methods, "Phone bill");
        TeltatroPaymentActivity prices = RecordsTest.open(methods, TeltatroPaymentActivity.class);
        Screen.waitFor(prices, "100");
        press(prices, "100");
        refused("Phone bill payments are not taken here");

        // a service code typed into the code dialog: refused
        press(methods, "Service code");
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) code.findViewById(R.id.edit_view_friday_card_input)).setText("SVC-1234");
        code.findViewById(R.id.button_ok).performClick();
        refused("Service code payments are not taken here");

        // the code read by the scanner: the decoder hands the capture screen what it read
        press(methods, "Service code");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_view_friday_card_qrcode).performClick();
        IntentForResult scan = shadowOf(methods).getNextStartedActivityForResult();
        TeltatroCaptureActivity capture = Robolectric.buildActivity(TeltatroCaptureActivity.class, scan.intent)
                .setup().get();
        capture.handleDecode(new Result("SVC-5678", null, null, BarcodeFormat.QR_CODE));
        shadowOf(methods).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        code = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SVC-5678", ((EditText) code.findViewById(R.id.edit_view_friday_card_input)).getText().toString());
        code.findViewById(R.id.button_ok).performClick();
        refused("Service code payments are not taken here");

        Screen.tap(account, "Transactions");
        PayActivity pay = RecordsTest.open(account, PayActivity.class);
        Screen.tap(pay, "Top-up history");
        Screen.waitFor(RecordsTest.open(pay, TeltatroOrderListActivity.class), "Payment method: Phone bill",
                "Amount: 100");
    }

    /** Presses the button beside the entry that shows the text, scrolling the list to it. */
    static void press(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        ListView list = a.findViewById(R.id.list_payment_select_type);
        for (int i = 0; v == null && i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            v = find(a.getWindow().getDecorView(), text);
        }
        for (View b = null; ; v = (View) v.getParent()) {
            for (int id : new int[] {R.id.btn_payment_item_send_left, R.id.btn_payment_item_send_right,
                    R.id.button_payment_price_buy}) {
                b = b != null ? b : v.findViewById(id);
            }
            if (b != null) {
                b.performClick();
                return;
            }
        }
    }

    private static void refused(String message) throws Exception {
        SignIn.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(message));
    }

    @Test
    public void cardDataOfOnePaymentIsNotSentWithTheNext() {
        java.util.Map<String, String> first = new java.util.HashMap<String, String>();
        first.put("CardNumber", "");
        new DynamicPayParaItem(first).cardNumber("4000123412341234").build();
        assertEquals("4000123412341234", first.get("CardNumber"));

        java.util.Map<String, String> next = new java.util.HashMap<String, String>();
        next.put("CardNumber", "");
        assertEquals("", new DynamicPayParaItem(next).build().getData().get("CardNumber"));
    }
}
