package com.nd.android.smartupdate.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * S42: another app binds UpdateService (action IUpdateService) and asks it to download Bright Torch;
 * the service looks the app up at the store, downloads it and reports start, progress and success
 * through the caller's ICallback.
 */
@RunWith(AppTestRunner.class)
public class UpdateServiceTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void boundDownloadReportsProgressAndSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.nd.android.smartupdate.aidl.IUpdateService").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(UpdateService.class, bind).create().get().onBind(bind);
        final List<String> calls = new CopyOnWriteArrayList<String>();
        ICallback callback = new ICallback.Stub() {
            public void onDownloadStart(long total) { calls.add("start"); }
            public void onDownloadProgress(long current, long total) { calls.add("progress"); }
            public void onDownloadSuccess() { calls.add("success"); }
            public void onInstallStart() { calls.add("install"); }
            public void onFail() { calls.add("fail"); }
        };
        // the call as another app's IUpdateService proxy makes it
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.nd.android.smartupdate.aidl.IUpdateService");
        data.writeString("com.lumenlabs.torch");
        data.writeStrongBinder(callback.asBinder());
        Parcel reply = Parcel.obtain();
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();

        // the service downloads through its own task manager; the download service it also asks
        // for is not started here (the system may not have started it yet)
        long end = System.currentTimeMillis() + 20000;
        while (!calls.contains("success") && !calls.contains("fail") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(calls.toString(), calls.contains("success"));
        assertEquals(calls.toString(), "start", calls.get(0));
        assertTrue(calls.toString(), calls.contains("progress") && calls.indexOf("progress") < calls.indexOf("success"));
    }
}
