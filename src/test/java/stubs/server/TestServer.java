package stubs.server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;

import org.robolectric.Robolectric;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.ServerEngineLogic;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the server stand-in on free ports of this machine (several builds may run here at
 * once), with the app's server settings pointed at it.
 */
public class TestServer {

    public static CampusServer start() throws IOException {
        for (int i = 0; ; i++) {
            int port;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            try {
                CampusServer server = CampusServer.start(port);
                String base = "http://127.0.0.1:" + port + "/";
                NetLibConfig.SERVER_PATH_HTTP = base;
                NetLibConfig.SERVER_PATH_HTTPS = base;
                NetLibConfig.C2_AUTH_URL = base;
                NetLibConfig.GATEWAY_URI = base;
                return server;
            } catch (IOException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** What the stand-in holds under that name (users, registrations, ...). */
    public static List<Map<String, Object>> list(CampusServer server, String name) {
        return server.list(name);
    }

    /** A plain answer of the seed's "fixed" section, e.g. "GET /app/v1/logins/version"; changes show in later answers. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> fixed(CampusServer server, String call) {
        return (Map<String, Object>) ((Map<String, Object>) server.db.get("fixed")).get(call);
    }

    /** Waits until no call of the app (the server's, the sign-in's) is left open and the main thread has run what they posted. */
    public static void settle() throws Exception {
        Field engine = ServerEngineLogic.class.getDeclaredField("client");
        Field auth = C2AuthUtils.class.getDeclaredField("mOkHttpClient");
        engine.setAccessible(true);
        auth.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) engine.get(null)).dispatcher();
        Dispatcher signIn = ((OkHttpClient) auth.get(C2AuthUtils.getInstance(BaseApplication.getInstance()))).dispatcher();
        for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() + signIn.runningCallsCount() + signIn.queuedCallsCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds (the server's answers come on other threads); fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in through the launcher's own fields and button; the main screen's start, taken off the queues a screen's starts are read from. */
    public static Intent login(String account) throws InterruptedException {
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        while (shadowOf(login).getNextStartedActivity() != null || shadowOf(login).getNextStartedActivityForResult() != null) {
        }
        return main;
    }
}
