package com.teltatro.qbonsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.belnevio.android.teltatro.AppTestRunner;
import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.Profile;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.ProfileParser;
import com.teltatro.qbonsdk.util.Aes;
import com.teltatro.qbonsdk.util.SpInfo;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The signed-in member is kept in the preferences encrypted with this install's key, and read back whole. */
@RunWith(AppTestRunner.class)
public class ModelTest {

    @Test
    public void storedProfileIsEncryptedAndComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String reply = "{\"status\":\"ok\",\"code\":\"200\",\"message\":\"\","
                + "\"member\":{\"id\":5150,\"token\":\"tok-3f9a27c1\"}}";
        Profile signedIn = ParserTool.parse(new ProfileParser(), reply).getParserObject();

        Model.getInstance().setTempProfile(context, signedIn);

        String stored = context.getSharedPreferences("qbon_sp_key", Context.MODE_PRIVATE)
                .getString(SpInfo.KEY_MEMBER_DATA, "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("tok-3f9a27c1"));
        assertFalse(stored.contains("member"));
        assertEquals(new Gson().toJson(signedIn),
                new String(Aes.decrypt(stored, Const.getAesKey(context)), StandardCharsets.UTF_8));

        Profile back = Model.getInstance().getTempProfile(context);
        assertEquals("ok", back.getStatus());
        assertEquals(5150L, back.getMember().getId());
        assertEquals("tok-3f9a27c1", back.getMember().getToken());
        assertNotSame(signedIn, back);

        // the key is this install's own: a fresh install (preferences cleared) makes another one
        String key = Const.getAesKey(context);
        context.getSharedPreferences("qbon_sp_key", Context.MODE_PRIVATE).edit().clear().commit();
        assertNotEquals(key, Const.getAesKey(context));
    }
}
