/*
 * Drives ServerEngine's REST and named calls against a com.sun HttpServer that starts on a free
 * local port before each test and stops after it. The server's one handler picks the status and
 * body from how the request path ends. It also records each request's method, URI and
 * Authorization header in arrival order, so the tests can check what was sent. Setup points both
 * the API and the auth base URLs at that server and seeds old access and refresh tokens. The
 * callback queues each answer, and answer() takes them off one at a time with a ten-second limit,
 * so the asynchronous calls are checked in order.
 */
package core.eamp.cc.nets.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.config.NetLibConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ServerEngine as the screens call it, against a small server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerEngineTest {
    private HttpServer server;
    /**
     * Thread-safe because the server's handler thread appends while the test thread reads; index 0
     * is the first request received.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {result, success, code, params}, read by index 0 to 3 in the assertions.
     */
    private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    /**
     * Every answer is queued; callName and msg are not kept.
     */
    private final ServerCallback callback = (callName, result, success, code, msg, params) -> {
        answers.add(new Object[]{result, success, code, params});
        return false;
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            int code = 200;
            String body = "{\"name\":\"课表\",\"count\":2}";
            // The suffix checks run in this order, so a path ending in /empty never falls through
            // to the default 200 JSON body.
            if (path.endsWith("/empty")) {
                code = 204;
                body = null;
            } else if (path.endsWith("/bad")) {
                code = 400;
                body = "{\"errorMessage\":\"参数错误\"}";
            } else if (path.endsWith("/broken")) {
                body = "{\"name\":\"课表\"";
            } else if (path.endsWith("/expired")) {
                code = 401;
                body = "{\"errorMessage\":\"token expired\"}";
            } else if (path.endsWith("oauth2/refresh_token")) {
                body = "{\"access_token\":\"new-access\",\"refresh_token\":\"new-refresh\"}";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, as the 204 case needs. Otherwise
            // the exact UTF-8 byte count is sent, which differs from the string length for the
            // Chinese text.
            exchange.sendResponseHeaders(code, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        NetLibConfig.SERVER_PATH_HTTP = base;
        NetLibConfig.C2_AUTH_URL = base;
        DE.setGlobalVar("C2_ACCESS_TOKEN", "old-access");
        DE.setGlobalVar("C2_REFRESH_TOKEN", "old-refresh");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object[] answer() throws InterruptedException {
        // poll gives null if nothing arrives within ten seconds, and the assertion reports that as
        // no answer.
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void restAnswersReachTheCallbackAsTheScreensReadThem() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", "c1");
        // For a GET the params become the query string, as the first recorded request shows, and
        // they come back unchanged as the callback's last argument.
        ServerEngine.serverCallRest("GET", "/app/v1/schedules", params, null, callback);
        Object[] ok = answer();
        assertEquals(true, ok[1]);
        assertEquals(200, ok[2]);
        // The parsed JSON body arrives wrapped under a data key.
        assertEquals("课表", ((Map) ((Map) ok[0]).get("data")).get("name"));
        assertEquals(params, ok[3]);
        assertEquals("GET /app/v1/schedules?categoryId=c1 Bearer old-access", requests.get(0));

        // A 204 with no body still counts as success, with a null result.
        ServerEngine.serverCallRest("DELETE", "/app/v1/favorites/empty", null, null, callback);
        Object[] empty = answer();
        assertEquals(true, empty[1]);
        assertNull(empty[0]);

        ServerEngine.serverCallRest("POST", "/app/v1/bad", null, new HashMap<>(), callback);
        Object[] bad = answer();
        assertEquals(false, bad[1]);
        assertEquals(400, bad[2]);
        // For an error status the parsed body sits under errorData instead of data.
        assertEquals("参数错误", ((Map) ((Map) bad[0]).get("errorData")).get("errorMessage"));
    }

    @Test
    public void unauthorizedAnswerRenewsTheToken() throws Exception {
        // The refresh may finish after the 401 answer is delivered, so the loop below polls up to
        // 100 times at 50 ms, five seconds in all.
        ServerEngine.serverCallRest("GET", "/app/v1/expired", null, null, callback);
        Object[] refused = answer();
        assertEquals(401, refused[2]);
        for (int i = 0; i < 100 && !DE.getGlobalVar("C2_REFRESH_TOKEN").equals("new-refresh"); i++) {
            Thread.sleep(50);
        }
        assertEquals("new-access", DE.getGlobalVar("C2_ACCESS_TOKEN"));
        assertEquals("new-refresh", DE.getGlobalVar("C2_REFRESH_TOKEN"));
        // The second recorded request is the refresh, and it carried the old refresh token.
        assertTrue(requests.get(1), requests.get(1).contains("refresh_token=old-refresh"));
    }

    @Test
    public void cachedAnswerIsReturnedAtOnceAndOnlyAfterSuccess() throws Exception {
        // With the cache flag set, the call returns the cached answer at once, or null when there
        // is none yet, and it still asks the server.
        assertNull(ServerEngine.serverCallRest("GET", "/app/v1/apps", null, null, callback, true));
        answer();
        // The handler writes the cache just after the callback returns.
        for (int i = 0; i < 100 && ServerEngine.readDataFromCacheRestful("/app/v1/apps", null) == null; i++) {
            Thread.sleep(20);
        }
        Map cached = ServerEngine.serverCallRest("GET", "/app/v1/apps", null, null, callback, true);
        // The cached count comes back as the double 2.0, not the integer 2.
        assertEquals(2.0, ((Map) cached.get("data")).get("count"));
        answer();

        ServerEngine.serverCallRest("GET", "/app/v1/bad", null, null, callback, true);
        answer();
        // The failed answer left nothing in the cache, so this returns null, yet the callback
        // still reports the failure.
        assertNull(ServerEngine.serverCallRest("GET", "/app/v1/bad", null, null, callback, true));
        assertFalse((Boolean) answer()[1]);
    }

    @Test
    public void answersThatCannotBeReadAreFailuresAndAreNotCached() throws Exception {
        // Truncated JSON counts as a failure with a null result and is not cached.
        ServerEngine.serverCallRest("GET", "/app/v1/broken", null, null, callback, true);
        Object[] broken = answer();
        assertFalse((Boolean) broken[1]);
        assertNull(broken[0]);
        assertNull(ServerEngine.readDataFromCacheRestful("/app/v1/broken", null));

        // a named call's answer without the head and data envelope
        ServerEngine.serverCall("queryDict", new HashMap<>(), callback);
        Object[] bare = answer();
        assertFalse((Boolean) bare[1]);
        assertEquals(-2, bare[2]);
    }
}
