package com.teltatro.qbonsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.belnevio.android.teltatro.AppTestRunner;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A coupon service reply, handed over as ApiConnection hands it (onConnectSuccess with the body),
 * reaches onSuccess only with code "200"; every other code reaches onFail with the reply.
 */
@RunWith(AppTestRunner.class)
public class ApiHandlerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static class Recorder extends ApiHandler {
        String success;
        BaseResponse fail;
        int calls;

        Recorder(Activity activity) {
            super(activity, null);
        }

        @Override
        public void onSuccess(String response) {
            success = response;
            calls++;
        }

        @Override
        public void onFail(BaseResponse base) {
            fail = base;
            calls++;
        }
    }

    private Recorder reply(String body) {
        Recorder handler = new Recorder(activity);
        handler.onConnectSuccess(body);
        assertEquals(1, handler.calls);
        return handler;
    }

    @Test
    public void code200GoesToOnSuccessWithTheRawReply() {
        String body = "{\"status\":\"ok\",\"code\":\"200\",\"message\":\"\",\"items\":[{\"id\":1}]}";
        Recorder handler = reply(body);
        assertEquals(body, handler.success);
        assertNull(handler.fail);
    }

    @Test
    public void badTokenCodesGoToOnFailWithTheReplysMessage() {
        Recorder expired = reply("{\"status\":\"fail\",\"code\":\"3013\",\"message\":\"token expired\"}");
        assertNull(expired.success);
        assertEquals("3013", expired.fail.getCode());
        assertEquals("token expired", expired.fail.getMessage());

        Recorder invalid = reply("{\"status\":\"fail\",\"code\":\"3014\",\"message\":\"token invalid\"}");
        assertNull(invalid.success);
        assertEquals("3014", invalid.fail.getCode());
        assertEquals("token invalid", invalid.fail.getMessage());
    }

    @Test
    public void otherCodeAndUnreadableReplyGoToOnFail() {
        Recorder other = reply("{\"status\":\"fail\",\"code\":\"4001\",\"message\":\"offer gone\"}");
        assertNull(other.success);
        assertEquals("offer gone", other.fail.getMessage());

        Recorder noCode = reply("{\"status\":\"fail\",\"code\":null,\"message\":\"no code\"}");
        assertNull(noCode.success);
        assertEquals("no code", noCode.fail.getMessage());

        Recorder empty = reply("");
        assertNull(empty.success);
        assertEquals(activity.getString(R.string.qbon_connect_parse_fail), empty.fail.getMessage());
    }
}
