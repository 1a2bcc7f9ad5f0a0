package com.belnevio.android.teltatro.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.teltatro.sdk.TeltatroAuthActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * T1, T2: a new account signs up on the SDK's web page, goes back to sign in, agrees to the shop's
 * user guide (the stand-in's page) on its first sign-in and is then signed in to the app.
 */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aNewAccountSignsUpAgreesToTheGuideAndIsSignedIn() throws Exception {
        SessionBusiness.getInstance().login(null);
        TeltatroAuthActivity sdk = SignIn.open();
        sdk.findViewById(R.id.btn_teltatro_login_registration).performClick();
        SignIn.fill(sdk, "name=Ada&email=ada%40example.com&password=secret1");
        View back = sdk.findViewById(R.id.btn_friday_back_to_login);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sdk.findViewById(R.id.view_teltatro_login_select_type).getVisibility());

        SignIn.signIn(sdk, "ada@example.com", "secret1");
        SignIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.chk_friday_userguid_agreement) != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        WebView page = guide.findViewById(R.id.webview_view_friday_userguide);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(System.getProperty("teltatro.server") + "/rule/"));
        guide.findViewById(R.id.chk_friday_userguid_agreement).performClick();
        guide.findViewById(R.id.button_ok).performClick();
        SignIn.handBack(sdk);

        SignIn.waitUntil(() -> SessionBusiness.getInstance().isLogined() && LoginBusniess.getSessionId() != null);
        assertEquals("Ada", SessionBusiness.getInstance().getUserAccount());
    }
}
