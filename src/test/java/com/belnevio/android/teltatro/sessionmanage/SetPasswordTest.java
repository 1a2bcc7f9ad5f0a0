package com.belnevio.android.teltatro.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.sns.SnsActivity;
import com.belnevio.android.teltatro.sns.usercenter.AccountInfoActivity;
import com.belnevio.android.teltatro.sns.usercenter.SetPasswordActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.teltatro.AuthServer;

/** T9: changing the password in the account screen; a wrong current password is refused, the right one changes it and signs out. */
@RunWith(AppTestRunner.class)
public class SetPasswordTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void theNewPasswordTakesTheOldOneIsRefused() throws Exception {
        AuthServer.signUp("bo@example.com", "first12", "Bo").agreed = true;
        SnsActivity me = Robolectric.buildActivity(SnsActivity.class).setup().get();
        me.findViewById(R.id.bt_user_action).performClick();
        SignIn.through("bo@example.com", "first12");
        Screen.waitFor(me, "Bo");
        me.findViewById(R.id.bt_user_action).performClick();
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        Screen.tap(account, "Change password");
        Intent open = shadowOf(account).getNextStartedActivityForResult().intent;
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, open).setup().get();

        submit(set, "wrong12", "second12");
        SignIn.waitUntil(() -> "The original password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());

        submit(set, "first12", "second12");
        SignIn.waitUntil(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("Password changed. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionBusiness.getInstance().isLogined());
        Screen.waitFor(me, "Not logged in");
    }

    private static void submit(SetPasswordActivity set, String old, String neu) {
        ((EditText) set.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) set.findViewById(R.id.et_new_password)).setText(neu);
        ((EditText) set.findViewById(R.id.et_confirm_password)).setText(neu);
        set.findViewById(R.id.bt_submit).performClick();
    }
}
