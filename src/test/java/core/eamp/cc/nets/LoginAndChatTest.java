/*
 * Exercises the networking layer against a local test server restarted for each test: C2AuthUtils
 * for sign-in and user info, ServerEngine.serverCallRest for REST calls, and plain OkHttp for
 * upload and download. c2() turns a ReqCallBack into a returned value by polling while idling the
 * main looper, and rest() turns serverCallRest's callback into an array through a blocking queue.
 * login() chains the authorize step and the code exchange and stores both tokens as globals. The
 * REST calls act as whoever's C2_ACCESS_TOKEN is set, so changing that global changes the acting
 * user.
 */
package core.eamp.cc.nets;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.c2.ReqCallBack;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.ServerEngine;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's sign-in, chat and upload calls against the server stand-in on the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndChatTest {
    /**
     * Used for requests made outside the app's network layer: the authorize step and direct file
     * upload and download.
     */
    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /** A C2AuthUtils answer: the result map, or the failure text. */
    private Object c2(java.util.function.Consumer<ReqCallBack> call) throws InterruptedException {
        // A one-element array, so the anonymous callback can write to it; a success leaves a Map
        // and a failure leaves a String, so callers tell them apart by type.
        final Object[] answer = new Object[1];
        call.accept(new ReqCallBack() {
            @Override
            public void onReqSuccess(Map result) {
                answer[0] = result;
            }

            @Override
            public void onReqFailed(String errorMsg) {
                answer[0] = errorMsg;
            }
        });
        // Up to 400 rounds of 25 ms, about 10 seconds, idling the main looper each round so
        // callbacks posted there run.
        for (int i = 0; i < 400 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("no answer", answer[0]);
        return answer[0];
    }

    /** The authorize page's step (login name and password give a code), as the browser does it. */
    private Response authorize(String user, String password) throws Exception {
        // Sends the credentials in the query string; a success answers JSON with "code", and a
        // wrong password answers 401 with errorMessage.
        return http.newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL + "oauth2/authorize?client_id="
                + NetLibConfig.C2_AUTH_CLIENT_ID + "&username=" + user + "&password=" + password).build()).execute();
    }

    /** Signs in as the app does: the code to tokens through C2AuthUtils; returns the access token. */
    private String login(String user) throws Exception {
        // Every user here shares the password "123456".
        String code = (String) gson.fromJson(authorize(user, "123456").body().string(), Map.class).get("code");
        Map tokens = (Map) c2(cb -> C2AuthUtils.getInstance(RuntimeEnvironment.getApplication()).c2GetAccessToken(code, cb));
        DE.setGlobalVar("C2_ACCESS_TOKEN", (String) tokens.get("access_token"));
        DE.setGlobalVar("C2_REFRESH_TOKEN", (String) tokens.get("refresh_token"));
        return (String) tokens.get("access_token");
    }

    private Object[] rest(String method, String path, Map params, Object body) throws InterruptedException {
        LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        // Each answer is recorded as result map, success flag and HTTP code, which index 0, 1 and
        // 2 of the returned array.
        ServerEngine.serverCallRest(method, path, params, body, (name, result, success, code, msg, callParams) -> {
            answers.add(new Object[]{result, success, code});
            return false;
        });
        // Waits up to 10 seconds without idling the main looper, so this relies on the callback
        // running off the main looper.
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to " + path, answer);
        return answer;
    }

    /**
     * REST payloads sit under "data" in the result map.
     */
    private static Object data(Object[] answer) {
        return ((Map) answer[0]).get("data");
    }

    @Test
    public void logsInAndReadsTheCurrentUser() throws Exception {
        login("teacher");
        Map info = (Map) c2(cb -> C2AuthUtils.getInstance(RuntimeEnvironment.getApplication()).c2GetUserInfo(cb));
        assertEquals("张明", info.get("name"));

        // Sends categoryId cat1; the answer is 200 with the logged-in user's id u1.
        Object[] me = rest("GET", "/app/v1/saasusers/login/user", Collections.singletonMap("categoryId", "cat1"), null);
        assertEquals(200, me[2]);
        assertEquals("u1", ((Map) data(me)).get("id"));
        assertEquals("示例职业学院", ((Map) data(me)).get("companyName"));
    }

    @Test
    public void wrongPasswordAndUnknownTokensAreRefused() throws Exception {
        Response refused = authorize("teacher", "wrong");
        assertEquals(401, refused.code());
        assertEquals("用户名或密码错误", gson.fromJson(refused.body().string(), Map.class).get("errorMessage"));
        // An unknown code fails, so c2 returns the failure text instead of a map.
        assertEquals("授权过期", c2(cb -> C2AuthUtils.getInstance(RuntimeEnvironment.getApplication()).c2GetAccessToken("made-up", cb)));

        DE.setGlobalVar("C2_ACCESS_TOKEN", "made-up");
        // With an unknown token the call fails with 401 and errorData.errorCode "invalid_token".
        Object[] answer = rest("GET", "/im/v1/mysessions", null, null);
        assertFalse((Boolean) answer[1]);
        assertEquals(401, answer[2]);
        assertEquals("invalid_token", ((Map) ((Map) answer[0]).get("errorData")).get("errorCode"));
    }

    @Test
    public void messagePostedToASessionIsReadByTheOtherMember() throws Exception {
        String student = login("student");
        // The student's token is kept, then logging in as teacher (u1) overwrites the globals, so
        // the teacher creates the session and posts to it.
        login("teacher");
        Map<String, Object> session = new HashMap<>();
        session.put("type", "p2p");
        // u2 is the student, the other member of the p2p session.
        session.put("members", Collections.singletonList("u2"));
        String sid = (String) ((Map) data(rest("POST", "/im/v1/sessions", null, session))).get("id");
        Map<String, Object> message = new HashMap<>();
        message.put("type", "text");
        message.put("content", Collections.singletonMap("text", "下午三点开会"));
        message.put("source", "app_android");
        assertNotNull(((Map) data(rest("POST", "/im/v1/sessions/" + sid + "/messages", null, message))).get("id"));

        // Switching the global token makes the following reads act as the student.
        DE.setGlobalVar("C2_ACCESS_TOKEN", student);
        List messages = (List) data(rest("GET", "/im/v1/sessions/" + sid + "/messages", Collections.singletonMap("timeInteval", ""), null));
        // The newest message is last in the list.
        Map last = (Map) messages.get(messages.size() - 1);
        assertEquals("u1", last.get("senderId"));
        assertEquals("下午三点开会", ((Map) last.get("content")).get("text"));
        for (Object s : (List) data(rest("GET", "/im/v1/mysessions", null, null))) {
            if (sid.equals(((Map) s).get("id"))) {
                // 1.0 rather than 1, because Gson parses JSON numbers into Double.
                assertEquals(1.0, ((Map) s).get("unread"));
                assertEquals(last.get("id"), ((Map) ((Map) s).get("lastMessage")).get("id"));
                // Returning here passes the test; only a missing session reaches the throw below.
                return;
            }
        }
        throw new AssertionError("the session is not in the student's list");
    }

    @Test
    public void uploadedFileDownloadsTheSameBytes() throws Exception {
        String token = login("teacher");
        byte[] bytes = "sign-in photo".getBytes("UTF-8");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), bytes)).build();
        // Here the upload carries the teacher's Bearer token.
        Response up = http.newCall(new Request.Builder().url(NetLibConfig.SERVER_PATH_HTTP + "app/v1/files/upload")
                .header("Authorization", "Bearer " + token).post(body).build()).execute();
        Map file = gson.fromJson(up.body().string(), Map.class);
        assertEquals("photo.jpg", file.get("fileName"));

        Response down = http.newCall(new Request.Builder().url((String) file.get("fileUrl")).build()).execute();
        // Content-Length and Content-Type match what was uploaded: the byte count and image/jpeg.
        assertEquals(String.valueOf(bytes.length), down.header("Content-Length"));
        assertArrayEquals(bytes, down.body().bytes());
        assertEquals("image/jpeg", down.header("Content-Type"));
    }
}
