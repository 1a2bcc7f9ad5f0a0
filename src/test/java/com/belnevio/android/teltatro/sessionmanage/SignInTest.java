package com.belnevio.android.teltatro.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.sns.SnsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * S13, T1, T2: the Me tab's sign-in entry opens the SDK's web sign-in; the stand-in's page signs the
 * member in, the SDK gets its shop token and member, and the app its session (user.ashx act=2);
 * the app's next start signs in again on its own (autologin).
 */
@RunWith(AppTestRunner.class)
public class SignInTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void signingInOnTheWebPageLogsTheAppInWithTheMembersName() throws Exception {
        SnsActivity me = Robolectric.buildActivity(SnsActivity.class).setup().get();
        Screen.waitFor(me, "Not logged in");
        me.findViewById(R.id.bt_user_action).performClick();

        SignIn.through("demo@example.com", "demo1234");

        Screen.waitFor(me, "Demo User");
        assertTrue(SessionBusiness.getInstance().isLogined());
        assertEquals("Demo User", SessionBusiness.getInstance().getUserAccount());
        assertTrue(LoginBusniess.getSessionId().startsWith("S" + SessionBusiness.getInstance().getUserUin() + "-"));

        // the next start of the app signs in again, with the SDK's stored sign-in and no screen
        String first = LoginBusniess.getSessionId();
        LoginBusniess.logout(me);
        assertFalse(SessionBusiness.getInstance().isLogined());
        Robolectric.buildActivity(MainActivity.class).setup();
        SignIn.waitUntil(() -> SessionBusiness.getInstance().isLogined() && LoginBusniess.getSessionId() != null);
        assertEquals("Demo User", SessionBusiness.getInstance().getUserAccount());
        assertNotEquals(first, LoginBusniess.getSessionId());
    }
}
