package com.belnevio.android.teltatro.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.teltatro.sdk.TeltatroAuthActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** T3: Facebook can't sign in here; the SDK's screen goes back to its choice of sign-in, still signed out. */
@RunWith(AppTestRunner.class)
public class FacebookSignInTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aFailedFacebookSignInReturnsToTheChoiceOfSignIn() throws Exception {
        SessionBusiness.getInstance().login(null);
        TeltatroAuthActivity sdk = SignIn.open();
        sdk.findViewById(R.id.btn_teltatro_login_facebook).performClick();

        assertEquals(View.VISIBLE, sdk.findViewById(R.id.view_teltatro_login_select_type).getVisibility());
        assertFalse(sdk.isFinishing());
        assertFalse(LoginHelper.isLogined());
    }
}
