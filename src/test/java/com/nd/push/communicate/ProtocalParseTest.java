package com.nd.push.communicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnevio.android.teltatro.AppTestRunner;
import com.nd.push.PushService;
import com.nd.push.constant.ConstantParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Push frames: little-endian length and type, then the body; ProtocalParse writes the client's
 * frames and reads the server's, the way Communicate drives it over the socket.
 */
@RunWith(AppTestRunner.class)
public class ProtocalParseTest {

    private final ProtocalParse parse = new ProtocalParse();

    @After
    public void forgetToken() {
        ConstantParam.token = null;
    }

    /** Points ProtocalParse's reader at bytes, as initialize() points it at the socket. */
    private ByteArrayInputStream serverSends(byte[] bytes) {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        parse.rdis = new RDataInputStream(new DataInputStream(in));
        return in;
    }

    /** One turn of Communicate.listen: length, type, then parseMsg. */
    private void listenOnce(int expectedLength, int expectedType) throws Exception {
        int length = parse.rdis.readUnsignedShort();
        int type = parse.rdis.readUnsignedShort();
        assertEquals(expectedLength, length);
        assertEquals(expectedType, type);
        parse.parseMsg(type, length);
    }

    @Test
    public void heartbeatFrameIsLittleEndianAndReadsBackAsAPing() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        parse.rdos = new RDataOutputStream(new DataOutputStream(wire));
        parse.writePing();
        // length 8, type 2, 1001
        assertArrayEquals(new byte[] {8, 0, 2, 0, (byte) 0xE9, 0x03, 0, 0}, wire.toByteArray());

        ByteArrayInputStream in = serverSends(wire.toByteArray());
        listenOnce(8, 2);
        assertEquals("the whole frame is consumed", 0, in.available());
    }

    @Test
    public void loginFrameCarriesTheDeviceTokenAndTheServersAnswerIsAccepted() throws Exception {
        ConstantParam.token = "305419896"; // 0x12345678
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        parse.rdos = new RDataOutputStream(new DataOutputStream(wire));
        parse.writeLogin();
        assertArrayEquals(new byte[] {12, 0, 1, 0, 0x78, 0x56, 0x34, 0x12, 0, 0, 0, 0},
                wire.toByteArray());

        // the server's answer: length, type 6, msgType 1, mark 0 (ok), the same uid
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        RDataOutputStream server = new RDataOutputStream(new DataOutputStream(answer));
        server.writeShort(12);
        server.writeShort(6);
        server.writeShort(1);
        server.writeShort(0);
        server.writeInt(0x12345678);
        server.flush();
        ByteArrayInputStream in = serverSends(answer.toByteArray());
        parse.readLoginResult();
        assertEquals(0, in.available());
    }

    @Test
    public void deliveredUtf8MessageBecomesTheAppsPushBroadcast() throws Exception {
        Robolectric.buildService(PushService.class).create();
        String data = "{\"resId\":\"42\",\"resType\":\"1\",\"platformType\":\"4\","
                + "\"appIdentifier\":\"\u718a\u732b\u5e94\u7528\"}";
        String text = new JSONArray().put(new JSONObject()
                .put("target", "com.belnevio.android.teltatro")
                .put("target_data", data)).toString();
        byte[] body = text.getBytes(StandardCharsets.UTF_8);

        // a deliver frame (type 3) as the server writes it
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream raw = new DataOutputStream(wire);
        RDataOutputStream server = new RDataOutputStream(raw);
        int length = 2 + 2 + 4 + 8 + 4 + 4 + body.length;
        server.writeShort(length);
        server.writeShort(3);
        server.writeInt(77); // sender
        server.writeShort(2024); // time: year, month, day, weekday, hour, minute, second
        raw.write(new byte[] {5, 17, 5, 9, 30, 0});
        server.writeInt(0);
        server.writeInt(0);
        raw.write(body);
        server.flush();

        ByteArrayInputStream in = serverSends(wire.toByteArray());
        listenOnce(length, 3);
        assertEquals(0, in.available());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.belnevio.android.teltatro", sent.get(0).getAction());
        assertEquals(data, sent.get(0).getStringExtra("data"));
    }

    @Test
    public void entryWithNothingToShowDoesNotDropTheLaterEntriesOfTheDelivery() throws Exception {
        Robolectric.buildService(PushService.class).create();
        JSONParse.parseMsg(new JSONArray()
                .put(new JSONObject().put("id", "1001"))
                .put(new JSONObject()
                        .put("target", "com.belnevio.android.teltatro")
                        .put("target_data", "x")).toString());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("the second entry's broadcast", 1, sent.size());
        assertEquals("x", sent.get(0).getStringExtra("data"));
    }
}
