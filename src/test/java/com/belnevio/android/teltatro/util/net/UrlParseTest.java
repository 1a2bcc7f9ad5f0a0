package com.belnevio.android.teltatro.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belnevio.android.teltatro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Store requests are built and read with UrlParse (UrlManager, JSONUtil, CommonSkipPageBO). */
@RunWith(AppTestRunner.class)
public class UrlParseTest {

    @Test
    public void buildsAStoreRequestFromPartsAndValues() {
        // as UrlManager builds the must-have list URL
        UrlParse url = new UrlParse("http://127.0.0.1:8765");
        url.appendRegion("soft/phone/").appendRegion("list.aspx");
        url.putValue("act", "236");
        url.putValue("iv", 7);
        url.putValue("act", "260");
        assertEquals("http://127.0.0.1:8765/soft/phone/list.aspx?act=260&iv=7", url.toString());
        assertEquals("act=260&iv=7", url.getUrlParam());
    }

    @Test
    public void readsJumpUrlValuesWhateverTheKeyCase() {
        UrlParse url = new UrlParse("http://h/detail.aspx?act=226&sAct=5&resId=42&name=%E5%BA%94%E7%94%A8&x");
        assertEquals("5", url.getValue("sact"));
        assertEquals(42, url.getInteger("resid", -1));
        assertEquals(-1, url.getInteger("missing", -1));
        assertEquals("\u5e94\u7528", url.getUtf8Value("name"));
        assertNull(url.getValue("missing"));

        url.optRemoveValue("sact");
        assertFalse(url.containsKey("sAct"));
        url.removeValue("nothing-there");
        // the address, act and the rest of the query stay (cache keys and browser jumps rely on it)
        assertEquals("http://h/detail.aspx?act=226&resId=42&name=%E5%BA%94%E7%94%A8&x=", url.toStringWithoutParam());
    }

    @Test
    public void replaceUrlTakesTheNewAddressAndLaysItsValuesOver() {
        UrlParse url = new UrlParse("http://h/detail.aspx?act=226&iv=7");
        url.replaceUrl("http://o/d2.aspx?act=300&x=1");
        assertEquals("http://o/d2.aspx?act=300&iv=7&x=1", url.toString());
    }
}
