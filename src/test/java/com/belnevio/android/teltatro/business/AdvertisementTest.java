package com.belnevio.android.teltatro.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.AdBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;


/** Bean handler path: Advertisement (FetchBeanHandler) fetches the announcement ads, act=222 place 11. */
@RunWith(AppTestRunner.class)
public class AdvertisementTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void requestAdDeliversTheAdsOfItsPlace() throws Exception {
        final AtomicReference<List<AdBean>> got = new AtomicReference<List<AdBean>>();
        final boolean[] called = {false};
        Advertisement.requestAD(new Advertisement.OnAdFinishListener() {
            @Override
            public void onAdFinish(List<AdBean> data) {
                got.set(data);
                called[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!called[0]) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("no answer from the ads request");
            }
            Thread.sleep(20);
        }

        List<AdBean> ads = got.get();
        assertNotNull("onFailed was called", ads);
        // the catalogue has one ad on place 11: the Block Drop (resId 201) one
        assertEquals(1, ads.size());
        assertEquals("New boards in Block Drop", ads.get(0).desc);
        assertTrue(ads.get(0).targetUrl, ads.get(0).targetUrl.contains("act=226&resId=201"));
        assertTrue(ads.get(0).logoUrl, ads.get(0).logoUrl.endsWith(".png"));
    }
}
