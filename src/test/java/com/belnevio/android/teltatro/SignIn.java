package com.belnevio.android.teltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belnevio.android.teltatro.sessionmanage.LoginActivity;
import com.teltatro.sdk.TeltatroAuthActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Goes through the sign-in the app has started (LoginBusniess.login opens LoginActivity, which opens
 * the SDK's TeltatroAuthActivity) as a user does: taps the Teltatro sign-in, fills the stand-in's web
 * form (Robolectric's WebView runs no page, so the form is posted over HTTP and the page it redirects
 * to is handed to the WebView's client) and lets the SDK hand its result back to the app.
 */
public final class SignIn {
    private SignIn() {}

    /** The SDK's screen once the form is sent, its sign-in task under way. */
    public static TeltatroAuthActivity webForm(String email, String password) throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, open).setup();
        auth = shadowOf(login.get()).getNextStartedActivityForResult();
        assertNotNull("LoginActivity opens the SDK's sign-in", auth);
        TeltatroAuthActivity sdk = Robolectric.buildActivity(TeltatroAuthActivity.class, auth.intent).setup().get();
        sdk.findViewById(com.teltatro.sdk.R.id.btn_teltatro_login_general).performClick();
        WebView web = sdk.findViewById(com.teltatro.sdk.R.id.webview_friday_sso);
        String redirect = post(shadowOf(web).getLastLoadedUrl(), "email=" + enc(email) + "&password=" + enc(password));
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        return sdk;
    }

    /** Signs in through webForm and waits until the SDK's screen has handed its result to LoginActivity. */
    public static void through(String email, String password) throws Exception {
        TeltatroAuthActivity sdk = webForm(email, password);
        waitUntil(sdk::isFinishing);
        handBack(sdk);
    }

    /** Hands the finished SDK screen's result to LoginActivity. */
    public static void handBack(TeltatroAuthActivity sdk) {
        shadowOf(login.get()).receiveResult(auth.intent, shadowOf(sdk).getResultCode(), null);
    }

    private static ActivityController<LoginActivity> login;
    private static org.robolectric.shadows.ShadowActivity.IntentForResult auth;

    /** Loads the form page and posts it; returns the page the form redirects to. */
    private static String post(String page, String fields) throws Exception {
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(read(new URL(page)
                .openConnection()));
        assertTrue("the page has a form: " + page, action.find());
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), action.group(1).replace("&amp;", "&"))
                .openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("the form is taken", 302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static String read(java.net.URLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
