package com.belnevio.android.teltatro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S38, S40: the push service's broadcast for a resource id (action = the app's package) reaches
 * PushMsgReceiver, which starts the download service when it is not running and, with it running,
 * queues that app's download; the finished download leaves a speed record. Another app's jump
 * request reaches JiJinAdReceiver, which opens the screen it names.
 */
@RunWith(AppTestRunner.class)
public class PushMsgReceiverTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void pushedResourceIsDownloadedAndItsSpeedRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Intent push = new Intent("com.belnevio.android.teltatro").putExtra("data",
                "{\"resId\":\"101\",\"resType\":\"1\",\"platformType\":\"4\",\"appIdentifier\":\"com.lumenlabs.torch\"}");

        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadTaskService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadTaskService.class, started).create().startCommand(0, 1);

        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        AppTaskInfo key = new AppTaskInfo();
        key.setPackageName("com.lumenlabs.torch");
        key.setVersionCode(5);
        key.setResId(101);
        assertNotNull("the pushed app's download is not queued", TaskHelper.getAppTask(key));

        Screen.until("no speed record for the download", () -> speed() > 0);
    }

    @Test
    public void jumpRequestOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.nd.commplatform.lotterydraw.ad").putExtra("action_extra",
                SystemConst.BASE_URL + "/soft/phone/detail.aspx?act=226&resId=201"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        Screen.waitFor(Robolectric.buildActivity(DetailActivity.class, open).setup().get(), "Block Drop");
    }

    private static long speed() {
        Cursor c = PandaSpaceDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT speed FROM download_speed_table WHERE resId = ?", new String[] {"101"});
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
