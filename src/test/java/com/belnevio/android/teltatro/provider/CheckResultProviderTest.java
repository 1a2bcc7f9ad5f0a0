package com.belnevio.android.teltatro.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.bean.CheckResultBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** S22 copycat check: results are stored, listed for handling and marked as handled. */
@RunWith(AppTestRunner.class)
public class CheckResultProviderTest {

    @Test
    public void storesCopycatsListsTheUnhandledAndUpdatesTheirState() {
        Context ctx = RuntimeEnvironment.getApplication();
        CheckResultBean copy = bean("com.example.fake", 1);
        CheckResultBean clean = bean("com.example.real", 0);
        CheckResultProvider.UpdateDataByPackageName(ctx, Arrays.asList(copy, clean));

        List<CheckResultBean> manage = CheckResultProvider.getManageList(ctx);
        assertEquals(1, manage.size());
        assertEquals("com.example.fake", manage.get(0).packageName);
        assertEquals(1, CheckResultProvider.getUnManageCount(ctx));

        // the user uninstalled it (CheckCopycatService / CheckedListActivity)
        CheckResultProvider.updateStatus(ctx, "com.example.fake", 2);
        assertEquals(2, CheckResultProvider.selectState(ctx, "com.example.fake"));
        assertEquals(0, CheckResultProvider.getUnManageCount(ctx));
        assertEquals(0, CheckResultProvider.selectState(ctx, "com.example.unknown"));

        // a second check replaces the row of the same package instead of adding one
        CheckResultProvider.UpdateDataByPackageName(ctx, Arrays.asList(bean("com.example.fake", 1)));
        assertEquals(1, CheckResultProvider.getManageList(ctx).size());
    }

    private static CheckResultBean bean(String pkg, int status) {
        CheckResultBean b = new CheckResultBean();
        b.packageName = pkg;
        b.appName = pkg;
        b.status = status;
        return b;
    }
}
