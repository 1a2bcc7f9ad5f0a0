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

    /** The SDK's sign-in screen, opened by LoginActivity, which the app's sign-in (LoginBusniess.login) opened. */
    public static TeltatroAuthActivity open() throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, open).setup();
        auth = shadowOf(login.get()).getNextStartedActivityForResult();
        assertNotNull("LoginActivity opens the SDK's sign-in", auth);
        return Robolectric.buildActivity(TeltatroAuthActivity.class, auth.intent).setup().get();
    }

    /** Fills and sends the form on the SDK's web page; the page it leads to goes to the WebView's client. */
    public static void fill(TeltatroAuthActivity sdk, String fields) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = sdk.findViewById(com.teltatro.sdk.R.id.webview_friday_sso);
        String next = post(shadowOf(web).getLastLoadedUrl(), fields);
        shadowOf(web).getWebViewClient().onPageFinished(web, next);
    }

    /** Taps the Teltatro sign-in and sends the member's e-mail and password. */
    public static void signIn(TeltatroAuthActivity sdk, String email, String password) throws Exception {
        sdk.findViewById(com.teltatro.sdk.R.id.btn_teltatro_login_general).performClick();
        fill(sdk, "email=" + enc(email) + "&password=" + enc(password));
    }

    /** Signs in on the SDK's screen and waits until it has handed its result to LoginActivity. */
    public static void through(String email, String password) throws Exception {
        TeltatroAuthActivity sdk = open();
        signIn(sdk, email, password);
        handBack(sdk);
    }

    /** Waits for the SDK's screen to finish and hands its result to LoginActivity. */
    public static void handBack(TeltatroAuthActivity sdk) throws Exception {
        waitUntil(sdk::isFinishing);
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

    public static String enc(String s) {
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
