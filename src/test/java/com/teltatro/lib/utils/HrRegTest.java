package com.teltatro.lib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevio.android.teltatro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * HrReg's one rule, as the pay screen's card fields use it (CreditcardNoWatcher: a group of four
 * characters is verified when HrReg accepts it).
 */
@RunWith(AppTestRunner.class)
public class HrRegTest {

    @Test
    public void cardNumberGroupIsAsciiDigitsOnly() {
        assertTrue(HrReg.isCreditcardNo("4938"));

        assertFalse(HrReg.isCreditcardNo("49a8"));
        assertFalse(HrReg.isCreditcardNo(" 493"));
        assertFalse(HrReg.isCreditcardNo("4938\n"));
        // full-width digits, which an IME can type, are not card digits
        assertFalse(HrReg.isCreditcardNo("\uff14\uff19\uff13\uff18"));
        // an empty or missing field
        assertFalse(HrReg.isCreditcardNo(""));
        assertFalse(HrReg.isCreditcardNo(null));
    }
}
