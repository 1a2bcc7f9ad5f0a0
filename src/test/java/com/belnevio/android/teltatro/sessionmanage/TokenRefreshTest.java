package com.belnevio.android.teltatro.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.teltatro.lib.module.result.MemberResult;
import com.teltatro.lib.network.handler.GetLoginTokenHandler;
import com.teltatro.lib.utils.HrPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.teltatro.AuthServer;

/** T4: the session check renews a shop token over 12 minutes old and a sign-in over 28 days old. */
@RunWith(AppTestRunner.class)
public class TokenRefreshTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aShopTokenOver12MinutesOldAndASignInOver28DaysOldAreRenewed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SessionBusiness.getInstance().login(null);
        SignIn.through("demo@example.com", "demo1234");
        SignIn.waitUntil(() -> SessionBusiness.getInstance().isLogined());
        String shopToken = HrPreferences.getAccessToken(ctx);

        assertEquals("a fresh shop token is kept", shopToken, loginToken().getToken());
        age("flag2", 13 * 60 * 1000L);
        String renewed = loginToken().getToken();
        assertNotEquals(shopToken, renewed);
        assertEquals(renewed, HrPreferences.getAccessToken(ctx));

        String token = HrPreferences.getToken(ctx);
        age("flag", 27 * 24 * 3600 * 1000L);
        assertTrue(LoginHelper.isLogined());
        assertEquals("a sign-in under 28 days old is kept", token, HrPreferences.getToken(ctx));
        age("flag", 29 * 24 * 3600 * 1000L);
        assertTrue(LoginHelper.isLogined());
        assertNotEquals(token, HrPreferences.getToken(ctx));
        assertNotNull(AuthServer.byToken(HrPreferences.getToken(ctx)));
        assertNull(AuthServer.byToken(token));
    }

    /** Sets one of the SDK's time stamps (flag: sign-in token, flag2: shop token) to this long ago. */
    private static void age(String flag, long ago) {
        RuntimeEnvironment.getApplication().getSharedPreferences("HR_USER_PREF", Context.MODE_PRIVATE).edit()
                .putString(flag, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() - ago)))
                .commit();
    }

    /** The shop token as the gift pages ask for it (TeltatroSdk.getLoginToken). */
    private static MemberResult loginToken() throws Exception {
        AtomicReference<MemberResult> got = new AtomicReference<MemberResult>();
        LoginHelper.getTeltatroSdkInstance().getLoginToken(RuntimeEnvironment.getApplication(), new GetLoginTokenHandler() {
            @Override public void onNotLogin() {}
            @Override public void onPreTask() {}
            @Override public void onLoading() {}
            @Override public void onFailed(String message) {}
            @Override public void onCompleted(MemberResult result) {
                got.set(result);
            }
        });
        SignIn.waitUntil(() -> got.get() != null);
        return got.get();
    }
}
