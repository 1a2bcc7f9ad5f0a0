package com.belnevio.android.teltatro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.DataResult;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;


/** List handler path: the overall ranking (act=290) paged as ListViewAdapter pages it, one handler a page. */
@RunWith(AppTestRunner.class)
public class FetchListHandleTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void pagesThroughTheRankingToItsLastPage() throws Exception {
        String base = UrlManager.getOverallRank(1);

        DataResult<AppBean> first = fetch(UrlManager.getUrl(base, 1));
        assertEquals(10, first.list.size());
        assertFalse(first.last);
        assertEquals(12, first.recordCount);

        DataResult<AppBean> second = fetch(UrlManager.getUrl(base, 2));
        assertEquals(2, second.list.size());
        assertTrue(second.last);
        assertEquals(12, second.recordCount);

        Set<Integer> ids = new HashSet<Integer>();
        for (AppBean b : first.list) {
            ids.add(b.resId);
        }
        for (AppBean b : second.list) {
            ids.add(b.resId);
        }
        assertEquals("the two pages hold every app once", 12, ids.size());
    }

    private static DataResult<AppBean> fetch(String url) throws InterruptedException {
        final Object[] out = {null};
        FetchDataHelper.request(url, new FetchListHandle<AppBean>() {
            @Override
            public AppBean parseItem(JSONObject json) throws JSONException {
                AppBean bean = new AppBean();
                bean.initDataFromJson(json);
                return bean;
            }

            @Override
            public void onSuccessed(DataResult<AppBean> result) {
                out[0] = result;
            }

            @Override
            public void onError(int code, String msg) {
                out[0] = "error " + code + ": " + msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (out[0] == null) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("no answer for " + url);
            }
            Thread.sleep(20);
        }
        if (!(out[0] instanceof DataResult)) {
            fail(String.valueOf(out[0]));
        }
        @SuppressWarnings("unchecked")
        DataResult<AppBean> result = (DataResult<AppBean>) out[0];
        return result;
    }
}
