package com.belnevio.android.teltatro.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.provider.LikeProvider.LikeInfo;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** Array handler path: LikeBusiness (FetchArrayHandler) pulls the account's likes, act=273, into the like table. */
@RunWith(AppTestRunner.class)
public class LikeBusinessTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void updateDataStoresTheLikesTheServerKeeps() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        // the account liked topic 1 (as SpecialFloatView sends it)
        final int[] likeCode = {-1};
        new TopicBusiness().setLikeOrUnlike(TopicBusiness.TYPE_TOPIC, "1", 1, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                likeCode[0] = msg.what;
            }
        });
        await(() -> likeCode[0] != -1);
        assertEquals(0, likeCode[0]);

        final LikeInfo topic = new LikeInfo();
        topic.id = 1;
        topic.type = LikeInfo.TYPE_TOPIC;
        assertEquals(LikeInfo.STATUS_NONE, LikeBusiness.getStatus(ctx, topic));

        // another account signed in: its likes are fetched again
        PreferenceUtil.putString(ctx, "key_current_useraccount", "someone");
        LikeBusiness.updateData(ctx);
        await(() -> LikeBusiness.getStatus(ctx, topic) == LikeInfo.STATUS_LIKE);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("no answer within 10 s");
            }
            Thread.sleep(20);
        }
    }
}
