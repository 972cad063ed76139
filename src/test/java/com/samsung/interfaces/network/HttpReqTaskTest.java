/*
 * Robolectric tests of HttpReqTask.queryRuleInfo. Each case sends one request and checks what
 * reaches the RequestCallback, for a normal reply, no active network, an answer that throws, and
 * replies without a Code. setUp gives SdkConfig the test application as its context before any
 * request, and tearDown stops whichever StandInServer a test created; the no-network case creates
 * none, hence the null check.
 */
package com.samsung.interfaces.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.samsung.SdkConfig;
import com.samsung.interfaces.Cryptor.RSAConfig;
import com.samsung.interfaces.network.protocol.request.QueryRuleInfoReq;
import com.samsung.interfaces.network.protocol.response.QueryAppsRsp;
import com.samsung.network.RequestCallback;
import com.samsung.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpReqTaskTest {
    private StandInServer server;

    @Before
    public void setUp() {
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Sends queryRuleInfo and waits for its callback; [0] is onPostExecute's JSON, [1] onError's. */
    private JSONObject[] queryRuleInfo() throws Exception {
        // got lets a test tell which callback fired, and calls counts both, so the assert below
        // also fails when the request calls back twice or never.
        final JSONObject[] got = new JSONObject[2];
        final AtomicInteger calls = new AtomicInteger();
        HttpReqTask.getInstance().queryRuleInfo(new QueryRuleInfoReq(12L, 1), new RequestCallback() {
            public void onPreExecute() {
            }

            public void onPostExecute(JSONObject json) {
                got[0] = json;
                calls.incrementAndGet();
            }

            public void onError(JSONObject json) {
                got[1] = json;
                calls.incrementAndGet();
            }
        });
        // Robolectric's paused main looper runs posted tasks only when idled, so the loop idles it
        // and sleeps 20 ms per round, up to 1000 rounds (about 20 s), until a callback has
        // counted.
        for (int i = 0; i < 1000 && calls.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one callback, not at least one.
        assertEquals(1, calls.get());
        return got;
    }

    @Test
    public void ruleInfoComesBackThroughTheEnvelope() throws Exception {
        // answer is not overridden here; the reply decodes to RetCode 0 and the rule text asserted
        // below.
        server = new StandInServer(0).useForSdk();
        JSONObject[] got = queryRuleInfo();
        QueryAppsRsp rsp = QueryAppsRsp.decodeJson(QueryAppsRsp.class, got[0]);
        assertEquals(0, rsp.getmHeader().RetCode);
        assertEquals("Orders from 30 yuan", rsp.getRuleInfo());
    }

    @Test
    public void noNetworkGivesTheConnectFailedJson() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No server is created in this case; with a null active network info the result comes
        // through onError with Code -1, and onPostExecute is never called.
        shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject[] got = queryRuleInfo();
        assertNull(got[0]);
        assertEquals(-1, got[1].getInt("Code"));
        assertEquals("网络连接失败，请检查网络 (-1)", got[1].getString("Msg"));
    }

    @Test
    public void non200StatusGivesTheNetworkExceptionJsonWithItsMessage() throws Exception {
        // answer throws, and the result still arrives through onPostExecute, not onError, with the
        // status line appended to the message.
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) {
                throw new IllegalStateException("down");
            }
        }.useForSdk();
        JSONObject[] got = queryRuleInfo();
        assertEquals(-1, got[0].getInt("Code"));
        assertEquals("网络异常，请稍后重试 (-1)(500 Internal Server Error)", got[0].getString("Msg"));
    }

    @Test
    public void replyWithoutCodeIsSentAgainAsOftenAsTheRetryHolderSays() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Every reply is an empty object, so none carries a Code; hits counts each send.
        server = new StandInServer(0) {
            protected JSONObject answer(String path, JSONObject request) {
                hits.incrementAndGet();
                return new JSONObject();
            }
        }.useForSdk();
        JSONObject[] got = queryRuleInfo();
        // One first send plus getRepeatTimes resends, e.g. a repeat count of 2 gives 3 hits, after
        // which the failure goes to onError.
        assertEquals(RSAConfig.instance().getRepeatTimes() + 1, hits.get());
        assertNull(got[0]);
        assertEquals("网络异常，请稍后重试 (-1)", got[1].getString("Msg"));
    }
}
