package com.belnevio.android.teltatro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;


/** Error path: a reply with a nonzero Code reaches onFailed as a ServerSideThrowException. */
@RunWith(AppTestRunner.class)
public class FetchBeanHandlerTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aServerErrorReachesOnFailedWithItsCodeAndDescription() throws Exception {
        // built as Advertisement builds its softs.ashx URL, with an act the server doesn't know
        String url = SystemConst.BASE_URL + "/softs.ashx?" + JSONUtil.getCommonUrlParam(999) + "&iv=8";
        final Object[] out = {null};
        FetchDataHelper.request(url, new FetchBeanHandler<JSONObject>() {
            @Override
            protected JSONObject parseData(JSONObject object) {
                return object;
            }

            @Override
            protected void onSuccess(JSONObject bean) {
                out[0] = "success: " + bean;
            }

            @Override
            protected void onFailed(int code, Throwable t) {
                out[0] = new Object[] {code, t};
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (out[0] == null) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            Thread.sleep(20);
        }

        assertTrue(String.valueOf(out[0]), out[0] instanceof Object[]);
        Object[] failure = (Object[]) out[0];
        assertEquals(-99, failure[0]);
        assertTrue(String.valueOf(failure[1]), failure[1] instanceof ServerSideThrowException);
        ServerSideThrowException e = (ServerSideThrowException) failure[1];
        assertEquals(1, e.getMessageCode());
        assertTrue(e.getMessage(), e.getMessage().startsWith("unsupported act 999"));
    }
}
