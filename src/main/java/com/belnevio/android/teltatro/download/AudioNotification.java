package com.belnevio.android.teltatro.download;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 下载完成的提示音
 */
public class AudioNotification {

    /**
     * 播放系统默认的通知音。No sound is played when the device has no default notification sound.
     */
    public static void audioNotify(Context ctx) {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
