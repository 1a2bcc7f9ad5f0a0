package com.teltatro.qbonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.view.QbonHelper;
import com.belnevio.android.teltatro.main.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.fragment.OfferListFragment;
import com.teltatro.qbonsdk.fragment.SearchMapFragment;
import com.teltatro.qbonsdk.milestone.MilestonePopup;
import com.teltatro.qbonsdk.popup.SearchPopup;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.util.MapControlUtil;
import com.teltatro.qbonsdk.view.layout.SearchMapLayout;
import com.teltatro.qbonsdk.view.item.TradeMarkListItem;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.qbon.QbonServer;

/**
 * Q1-Q11: the coupon wall as the app's coupon entries open it (QbonHelper -> Qbon.openOfferWall ->
 * QbonActivity), against the stand-in coupon service (stubs/qbon/QbonServer).
 */
@RunWith(AppTestRunner.class)
public class QbonActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Before
    public void freshCouponService() throws Exception { // no wallet kept from another test
        System.setProperty("teltatro.qbon", "http://127.0.0.1:" + QbonServer.start(0));
    }

    @Test
    public void homeDealsEntryOpensTheOfferListWhichFiltersByTheKeywordSearched() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(main, "Deals"); // the home icon row's coupon entry
        shadowOf(main).clearNextStartedActivities();
        tap(main, "Deals");
        QbonActivity a = wall(main);
        Screen.waitFor(a, "Half-price dumplings", "Free iced tea", "Kite notebook 30% off");
        search(a, "iced");
        Screen.waitFor(a, "Free iced tea");
        waitGone(a, "Half-price dumplings");
        Screen.waitFor(a, "Free iced tea");
    }

    @Test
    public void backBeforeAnyPageShowsClosesTheWall() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QbonHelper.getInstance().openQbon(host);
        QbonActivity a = Robolectric.buildActivity(QbonActivity.class, shadowOf(host).getNextStartedActivity())
                .create().get(); // created, nothing shown yet
        a.onBackPressed();
        assertTrue(a.isFinishing());
        idle(1000); // the start-up work ends before the next case
    }

    @Test
    public void offerAddedToTheWalletIsRedeemedAndShowsUsed() throws Exception {
        QbonActivity a = wall();
        Screen.waitFor(a, "Half-price dumplings");
        tap(a, "Half-price dumplings");
        Screen.waitFor(a, "Get coupon");
        tap(a, "Get coupon");
        AlertDialog added = dialog("Added to your wallet.");
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Go to wallet
        Screen.waitFor(a, "Not used", "Ready to use");
        tap(a, "Half-price dumplings");
        Screen.waitFor(a, "Redeem now");
        tap(a, "Redeem now");
        dialog("Redeem this offer now? Do this in front of the staff.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.waitFor(a, "Redeemed", "DUMP101"); // its barcode shows in place of the picture
        a.onBackPressed();
        Screen.waitFor(a, "Not used");
        tap(a, "Used");
        waitGone(a, "Ready to use"); // the used list holds it, marked used
        Screen.waitFor(a, "Half-price dumplings");
    }

    @Test
    public void qrCouponIsRedeemedByScanningTheShopsCode() throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        QbonActivity a = wall();
        search(a, "notebook");
        Screen.waitFor(a, "Kite notebook 30% off");
        tap(a, "Kite notebook 30% off");
        Screen.waitFor(a, "Get coupon");
        tap(a, "Get coupon");
        dialog("Added to your wallet.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(a, "Not used", "Ready to use");
        tap(a, "Kite notebook 30% off");
        Screen.waitFor(a, "Redeem now");
        tap(a, "Redeem now"); // opens the scanner
        idle(500);
        com.teltatro.zxing.libqr.QRView scanner = (com.teltatro.zxing.libqr.QRView) find(a.getWindow().getDecorView(), com.teltatro.zxing.libqr.QRView.class);
        scanner.surfaceCreated(scanner.getHolder()); // the camera's surface comes up
        scanner.surfaceChanged(scanner.getHolder(), 0, 320, 240);
        java.lang.reflect.Field f = com.teltatro.zxing.libqr.QRView.class.getDeclaredField("camera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(scanner);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("KITE-103-OK", size.width, size.height)); // the shop's code
        Screen.waitFor(a, "Redeemed");
    }

    /** A camera preview frame (NV21) that shows the QR code of text. */
    static byte[] frame(String text, int w, int h) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) data[y * w + x] = 0;
        }
        return data;
    }

    @Test
    public void brandWallOpensTheBrandsOffers() throws Exception {
        QbonActivity a = wall();
        tap(a, "Brands");
        for (int i = 0; i < 100 && find(a.getWindow().getDecorView(), TradeMarkListItem.class) == null; i++) idle(100);
        TradeMarkListItem row = (TradeMarkListItem) find(a.getWindow().getDecorView(), TradeMarkListItem.class);
        row.leftTrade.performClick(); // the service's first brand, Noodle Corner
        Screen.waitFor(a, "Half-price dumplings", "Free iced tea");
        assertFalse(Screen.hasText(a.getWindow().getDecorView(), "Kite notebook 30% off"));
    }

    @Test
    public void versionsTheServiceNoLongerTakesAreStopped() throws Exception {
        QbonServer.setSetting("minAppVersion", "2.0"); // the wall is 1.4.7
        QbonActivity a = wall();
        AlertDialog update = dialog("A newer coupon wall is out.");
        assertEquals("Version 1.4.7 is available", shadowOf(update).getTitle().toString());
        // forced: no "Next time", and it can't be dismissed
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertFalse(shadowOf(update).isCancelable());

        QbonServer.setSetting("minSdkVersion", "2.0");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QbonHelper.getInstance().openQbon(host);
        QbonActivity b = Robolectric.buildActivity(QbonActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        dialog("This version is no longer supported. Please update.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertTrue(b.isFinishing()); // its only button closes the coupon wall
    }

    @Test
    public void emptyCustomerServiceFormIsRefused() throws Exception {
        QbonActivity a = wall();
        tap(a, "More");
        Screen.waitFor(a, "Contact us");
        tap(a, "Contact us");
        Screen.waitFor(a, "How can we reach you?", "Send");
        tap(a, "Send");
        dialog("Enter an email address or a mobile number.");
    }

    @Test
    public void brandPushOpensItsDialogThenTheBrandsOffers() throws Exception {
        wall().finish(); // the wall was opened before, so no tutorial
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        String until = String.valueOf(System.currentTimeMillis() + 3600000);
        com.teltatro.qbonsdk.gcm.GCMIntentService.sendNotification(ctx, "Dumplings all week", "Noodle Corner", "10", until, "app7");
        android.app.NotificationManager nm = (android.app.NotificationManager) ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        DialogActivity d = Robolectric.buildActivity(DialogActivity.class, push).setup().get();
        dialog("Dumplings all week").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertTrue(QbonServer.received.contains("/view/qbon/applicationId/app7/pns/brand/10"));
        QbonActivity a = Robolectric.buildActivity(QbonActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        Screen.waitFor(a, "Noodle Corner", "Half-price dumplings", "Free iced tea");
    }

    @Test
    public void facebookMissionStopsWhenFacebookSignInFails() throws Exception {
        QbonActivity a = wall();
        search(a, "steamed bun");
        Screen.waitFor(a, "Steamed bun for a like");
        tap(a, "Steamed bun for a like");
        Screen.waitFor(a, "Like Noodle Corner and get a steamed bun.", "Start mission");
        tap(a, "Start mission"); // signs in to Facebook first, which fails here
        idle(500);
        assertEquals(null, com.facebook.Session.getActiveSession()); // the failed session was cleared
        Screen.waitFor(a, "Start mission"); // the offer is not taken
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(d != null && d.isShowing() && "Added to your wallet.".contentEquals(shadowOf(d).getMessage()));
    }

    @Test
    public void hostAppsFacebookSessionIsBackUnclosedAfterAMissionWhenTheWallCloses() throws Exception {
        com.facebook.Session host = new com.facebook.Session.Builder(org.robolectric.RuntimeEnvironment.getApplication())
                .setApplicationId("host-app").build();
        com.facebook.Session.setActiveSession(host); // the host app's own Facebook session, kept as the wall opens
        QbonActivity a = wall();
        search(a, "steamed bun");
        Screen.waitFor(a, "Steamed bun for a like");
        tap(a, "Steamed bun for a like");
        Screen.waitFor(a, "Start mission");
        tap(a, "Start mission"); // the wall's own Facebook sign-in, which fails here
        idle(500);
        for (int i = 0; i < 5 && !a.isFinishing(); i++) { // back out of the offer and the search: the wall closes
            a.onBackPressed();
            idle(300);
        }
        assertTrue(a.isFinishing());
        assertTrue("the host's session is active again", com.facebook.Session.getActiveSession() == host);
        assertFalse("the host's session is not closed", host.isClosed());
    }

    @Test
    public void milestoneRewardGoesToTheWallet() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MilestonePopup(host).getOffer(3, R.drawable.qbon_tutorial_bg);
        View popup = null;
        for (int i = 0; i < 100 && (popup == null || !Screen.hasText(popup, "Kite notebook 30% off")); i++) {
            idle(100);
            if (ShadowDialog.getLatestDialog() != null) popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        }
        assertTrue(Screen.hasText(popup, "You unlocked an offer!") && Screen.hasText(popup, "Kite notebook 30% off"));
        tapIn(popup, "Get it");
        for (int i = 0; i < 100 && !Screen.hasText(popup, "Added to your wallet"); i++) idle(100);
        tapIn(popup, "View wallet");
        QbonActivity a = Robolectric.buildActivity(QbonActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Screen.waitFor(a, "Kite notebook 30% off", "Ready to use");
    }

    @Test
    public void mapSearchPinsOffersNearWhereItLooksAndOpensOneFromItsInfoWindow() throws Exception {
        QbonActivity a = wall();
        Screen.waitFor(a, "Half-price dumplings", "Kite notebook 30% off");
        shadowOf((android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true); // location is on
        BaseFragment list = (BaseFragment) a.getSupportFragmentManager().findFragmentByTag(OfferListFragment.class.getName());
        SearchMapFragment map = new SearchMapFragment(); // opened as the SDK opens its pages, with the list's params and offers
        map.getFragmantData().put("offer_params", field(list, "offerParams"));
        map.getFragmantData().put("offer_data_array", field(list, "offerList"));
        list.fragmentState.onChange(list, map);
        idle(500);
        java.util.Map<Marker, Offer> pins = ((MapControlUtil) field(map, "mapControlUtil")).getAllOfferResponse();
        assertEquals(4, pins.size()); // the list's offers near here; not the harbour shop 15 miles off
        ((SearchMapLayout) map.getLayout()).mapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(25.128, 121.742), 14, 0, 0))); // the user pans to the harbour
        Screen.until("a pin for the harbour shop", () -> pins.size() == 5);
        Marker harbour = null;
        for (Marker m : pins.keySet()) if (m.getTitle().equals("Harbour kite 20% off")) harbour = m;
        harbour.showInfoWindow(); // the user taps its pin
        tapIn(map.getLayout(), "5 Pier Rd, Keelung"); // then its info window
        Screen.waitFor(a, "Harbour kite 20% off", "Get coupon");
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void search(QbonActivity a, String keyword) throws Exception {
        tap(a, "Search stores or offers");
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof SearchPopup); i++) idle(100);
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView(); // later dialogs (progress) may show over it
        EditText field = null; // the popup readies its field
        for (int i = 0; i < 100 && field == null; i++) {
            idle(100);
            field = (EditText) find(popup, EditText.class);
        }
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the coupon wall the way the app's entries do and passes the first-run tutorial. */
    static QbonActivity wall() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QbonHelper.getInstance().openQbon(host);
        return wall(host);
    }

    static QbonActivity wall(Activity host) throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(QbonActivity.class.getName(), intent.getComponent().getClassName());
        QbonActivity a = Robolectric.buildActivity(QbonActivity.class, intent).setup().get();
        Screen.waitFor(a, "Find deals at stores near you.");
        ((ViewPager) find(a.getWindow().getDecorView(), ViewPager.class)).setCurrentItem(2);
        Screen.waitFor(a, "Start saving now!");
        tap(a, "Start saving now!");
        Screen.waitFor(a, "Search stores or offers", "My wallet");
        return a;
    }

    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void waitGone(Activity a, String text) throws InterruptedException {
        for (int i = 0; i < 100 && Screen.hasText(a.getWindow().getDecorView(), text); i++) idle(100);
        assertFalse("\"" + text + "\" still shows", Screen.hasText(a.getWindow().getDecorView(), text));
    }

    static AlertDialog dialog(String message) throws Exception {
        for (int i = 0; i < 100; i++) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && message.contentEquals(shadowOf(d).getMessage())) return d;
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        throw new AssertionError("no dialog \"" + message + "\"" + (d == null ? "" : ", but \"" + shadowOf(d).getMessage() + "\""));
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps where the text shows: the view that takes the tap is the text or the nearest holder of it. */
    static void tap(Activity a, String text) {
        View t = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" to tap", t);
        while (!t.hasOnClickListeners() && t.getParent() instanceof View) t = (View) t.getParent();
        t.performClick();
    }

    static void tapIn(View root, String text) {
        View t = withText(root, text);
        assertNotNull("no \"" + text + "\" to tap", t);
        while (!t.hasOnClickListeners() && t.getParent() instanceof View) t = (View) t.getParent();
        t.performClick();
    }

    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
