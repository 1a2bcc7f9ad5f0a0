package com.belnevio.android.teltatro.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.sns.SnsActivity;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.teltatro.lib.utils.HrPreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.teltatro.AuthServer;

/** T4: logging out in the Me area's account screen ends the session, here and at the sign-in service. */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void logoutInTheAccountScreenEndsTheSession() throws Exception {
        SnsActivity me = Robolectric.buildActivity(SnsActivity.class).setup().get();
        me.findViewById(R.id.bt_user_action).performClick();
        SignIn.through("demo@example.com", "demo1234");
        Screen.waitFor(me, "Demo User");
        String token = HrPreferences.getToken(me);

        me.findViewById(R.id.bt_user_action).performClick();
        Intent open = shadowOf(me).getNextStartedActivity();
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class, open).setup().get();
        Screen.waitFor(account, "Demo User", "0點");
        account.findViewById(R.id.bt_loginout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignIn.waitUntil(account::isFinishing);
        assertFalse(SessionBusiness.getInstance().isLogined());
        assertNull(LoginBusniess.getSessionId());
        assertEquals("", HrPreferences.getToken(me));
        assertNull("the sign-in service has dropped the token", AuthServer.byToken(token));
        Screen.waitFor(me, "Not logged in");
    }

}
