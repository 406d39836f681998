/*
 * Checks push delivery end to end: the setup logs the teacher in over HTTP and through
 * C2AuthUtils, stores the tokens and user id in DE, seeds session c1, starts the push services and
 * waits until the service logs "connect ok". runServices acts as the system: it drains the shadow
 * application's queued start and stop intents and creates both services together on the first
 * start. waitFor polls a condition and calls runServices each round, so queued requests are only
 * acted on while a test waits. Each test posts a message as the director through directorSays,
 * then checks the stored message, broadcasts, badges, the chat screen, notifications or what
 * happens after logout.
 */
package com.cc.chenzhou.zy.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity;
import com.cc.chenzhou.zy.ui.activity.main.MainActivity;
import com.cc.chenzhou.zy.viewmodel.SessionViewModle;

import com.ccrnlib.IRemoteService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.c2.ReqCallBack;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.push.MessageService;
import core.eamp.cc.push.MqttServiceHelp;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login the push services connect to the server stand-in's broker; a message another user
 * posts arrives through MQTT at EmapLocalService. The system's part (starting, binding and
 * stopping the services) is played here by the shadow application.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One client is shared by the login's authorize call and every directorSays request.
     */
    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    private Application app;
    /**
     * Both controllers are built fresh for each test; service(intent) maps each queued intent to
     * one of them.
     */
    private ServiceController<MessageService> messageService;
    private ServiceController<EmapLocalService> localService;
    /** The services the system has created and not yet destroyed. */
    private final Set<ServiceController<?>> running = new HashSet<>();
    /**
     * Rises with each startCommand, so each start gets a new start id.
     */
    private int startId;

    @Before
    public void loginAndConnect() throws Exception {
        // The server must be up before the HTTP login calls that follow.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        messageService = Robolectric.buildService(MessageService.class);
        localService = Robolectric.buildService(EmapLocalService.class);
        ShadowApplication shadowApp = shadowOf(app);
        // Registers each service's binder for intents naming that service, so a bindService call
        // from one service to the other receives it directly.
        for (ServiceController<?> service : new ServiceController<?>[]{messageService, localService}) {
            ComponentName name = new ComponentName(app, service.get().getClass());
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service.get().onBind(null));
        }

        // the login's steps for the teacher (u1, in the session c1 with the director u3), then its
        // MqttServiceHelp.startAllService; done without the login screen, so no screen is in front
        // (the tests that want the chat list's badge open MainActivity)
        String code = (String) gson.fromJson(http.newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL
                + "oauth2/authorize?client_id=" + NetLibConfig.C2_AUTH_CLIENT_ID + "&username=teacher&password=123456")
                .build()).execute().body().string(), Map.class).get("code");
        // A one-element array lets the anonymous callback hand the token map back to this method.
        final Map[] tokens = new Map[1];
        // Exchanges the authorization code fetched just above for tokens; the callback can arrive
        // later, which is why waitFor follows.
        C2AuthUtils.getInstance(app).c2GetAccessToken(code, new ReqCallBack() {
            @Override
            public void onReqSuccess(Map result) {
                tokens[0] = result;
            }

            // A failed exchange is ignored here, so tokens[0] stays null and waitFor below fails
            // with "timed out".
            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
        waitFor(() -> tokens[0] != null);
        DE.setGlobalVar("C2_ACCESS_TOKEN", (String) tokens[0].get("access_token"));
        DE.setGlobalVar("C2_REFRESH_TOKEN", (String) tokens[0].get("refresh_token"));
        DE.setUserId("u1");
        // Seeds c1 as a p2p session in the local database, so the tests' querySessionById("c1")
        // finds the session a pushed message updates.
        Map<String, Object> c1 = new HashMap<>();
        c1.put("id", "c1");
        c1.put("type", "p2p");
        SessionDaoHelper.updateMessageSession(Collections.singletonList(c1));

        // This only queues start requests in the shadow application; the waitFor below runs them
        // through runServices.
        MqttServiceHelp.startAllService(app);
        // connected and subscribed
        waitFor(() -> ShadowLog.getLogsForTag("FLAG_MessageService").stream().anyMatch(l -> l.msg.contains("connect ok")));
    }

    @After
    public void stop() {
        // Only services still in running are destroyed, because runServices has already removed
        // and destroyed any that were stopped.
        for (ServiceController<?> service : running) {
            service.destroy();
        }
        CampusServer.stop();
    }

    /** What the system does with the services' start and stop requests. */
    private void runServices() {
        // Idling first lets start and stop requests posted to the main looper reach the shadow
        // application's queues.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // Both services are created once, whichever intent arrives first, and later starts
            // reuse them.
            if (running.isEmpty()) {
                // each service binds the other
                running.add(localService.create());
                running.add(messageService.create());
            }
            // Passes flags 0 and the next start id; idling afterwards runs the main-thread work
            // the start posted before the next intent is handled.
            service(intent).withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            // remove returns false for a service that is not running, so a repeated stop request
            // does nothing.
            if (running.remove(service(intent))) {
                service(intent).destroy();
            }
        }
    }

    private ServiceController<?> service(Intent intent) {
        // Any intent that does not name MessageService is treated as one for EmapLocalService.
        return intent.getComponent().getClassName().equals(MessageService.class.getName()) ? messageService : localService;
    }

    /**
     * Polls up to 200 rounds of 50 ms, about 10 seconds. The last runServices and the check after
     * the loop let a condition met in the final round still pass.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            runServices();
            Thread.sleep(50);
        }
        runServices();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The director posts a text to c1 (from his own device); returns the message's id. */
    private String directorSays(String text) throws Exception {
        // The director gets his token with a password grant and the client secret, unlike the
        // teacher's authorize-then-code flow in the setup.
        Map token = gson.fromJson(http.newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL
                + "oauth2/access_token?grant_type=password&username=director&password=123456&client_id="
                + NetLibConfig.C2_AUTH_CLIENT_ID + "&client_secret=" + NetLibConfig.C2_AUTH_CLIENT_SECRET)
                .build()).execute().body().string(), Map.class);
        Map<String, Object> message = new HashMap<>();
        message.put("type", "text");
        message.put("content", Collections.singletonMap("text", text));
        // Posts a text message as JSON with the director's bearer token; the id comes from the
        // server's JSON answer.
        String answer = http.newCall(new Request.Builder().url(NetLibConfig.SERVER_PATH_HTTP + "im/v1/sessions/c1/messages")
                .header("Authorization", "Bearer " + token.get("access_token"))
                .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(message))).build())
                .execute().body().string();
        return (String) gson.fromJson(answer, Map.class).get("id");
    }

    private long newMessageBroadcasts() {
        // Counts every broadcast with the new-message action recorded since the test began,
        // including any sent during the setup.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> Constant.BROADCAST_NEW_MSG_COME.equals(i.getAction())).count();
    }

    private List<Notification> notifications() {
        // Reads the notifications posted through the NotificationManager shadow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void withTheChatOpenTheMessageIsStoredAndAnnounced() throws Exception {
        // Marking c1 as the current session is what counts as having the chat open.
        BaseApplication.getInstance().setCurrentSession("c1");
        final String id = directorSays("明天的课调到下午");
        waitFor(() -> MessageDaoHelper.queryMessageById(id) != null);

        Message message = MessageDaoHelper.queryMessageById(id);
        assertEquals("明天的课调到下午", message.getValue("text"));
        assertEquals("u3", message.getSenderId());
        // Exactly one broadcast shows the message was announced once and not repeated.
        assertEquals(1, newMessageBroadcasts());
        Intent announced = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Constant.BROADCAST_NEW_MSG_COME.equals(i.getAction())).findFirst().get();
        assertTrue(announced.getStringExtra("data").contains(id));
        // The default true makes the assertion fail when the extra is missing as well as when it
        // is true.
        assertFalse(announced.getBooleanExtra("isNeedRefresh", true));
        // open chat: no badge
        assertEquals(0, SessionDaoHelper.querySessionById("c1").getBadgeNumber());
    }

    /** Whether a text shows in the view's tree (the chat list laid out tall enough for every row). */
    private static boolean shows(android.view.View v, String text) {
        // Measuring the list 20000 pixels tall makes it lay out a row for every item rather than
        // only the rows that fit, so the search below can reach them all.
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 20000);
        }
        // The text must match exactly; the search is depth first and stops at the first match.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aMessagePushedWhileItsChatIsOpenShowsThere() throws Exception {
        MyMessageDetailsActivity chat = Robolectric.buildActivity(MyMessageDetailsActivity.class,
                new Intent(app, MyMessageDetailsActivity.class).putExtra("sessionId", "c1")).setup().get();
        android.view.View list = chat.findViewById(creator.eamp.cc.im.R.id.message_details_recyclerview);
        // Waiting for text the chat already shows means it has loaded before the push, so the next
        // wait checks only the pushed message.
        waitFor(() -> shows(list, "好的，收到。"));
        directorSays("下午的课改在302教室");
        waitFor(() -> shows(list, "下午的课改在302教室"));
    }

    /** MainActivity, where the login leaves the user, with its first session list loaded: the badge rises only with it in front. */
    private ActivityController<MainActivity> mainScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The view model's session list is non-null once the first session list has loaded.
        waitFor(() -> ViewModelProviders.of(main.get()).get(SessionViewModle.class).getCurSessionList().getValue() != null);
        TestServer.settle(); // the token refresh's own session reload is over too
        return main;
    }

    @Test
    public void withTheChatClosedTheSessionsBadgeAndPreviewChange() throws Exception {
        ActivityController<MainActivity> main = mainScreen();
        // the home tab in front; the chat tab counts the sessions' unread (the seed's one in c3)
        TextView count = main.get().findViewById(R.id.ivSessionCount);
        // Starts at 1, the unread count of c3 in the seed data.
        assertEquals("1", count.getText().toString());
        directorSays("请交周报");
        waitFor(() -> SessionDaoHelper.querySessionById("c1").getBadgeNumber() == 1);

        MessageSession c1 = SessionDaoHelper.querySessionById("c1");
        assertEquals("请交周报", c1.getSubContent());
        // The count becomes 2, c3's 1 plus c1's new 1, and the count view must be visible.
        waitFor(() -> "2".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);

        // read: its chat opened, then the main screen again
        main.pause();
        Robolectric.buildActivity(MyMessageDetailsActivity.class, new Intent(app, MyMessageDetailsActivity.class).putExtra("sessionId", "c1")).setup();
        main.resume();
        waitFor(() -> "1".equals(count.getText().toString()));
    }

    @Test
    public void inTheBackgroundANotificationShowsUnlessNoticesAreOff() throws Exception {
        // Pausing and stopping the main screen leaves the app in the background.
        mainScreen().pause().stop();
        // With notices off the message is still stored, as the badge of 1 shows, but no
        // notification is posted.
        DE.setGlobalVar("NOTICE_NEED", "NO");
        directorSays("第一条");
        waitFor(() -> SessionDaoHelper.querySessionById("c1").getBadgeNumber() == 1);
        assertTrue(notifications().isEmpty());

        DE.setGlobalVar("NOTICE_NEED", "YES");
        directorSays("第二条");
        waitFor(() -> !notifications().isEmpty());
        // get(0) is the second message's notice, because the first message posted none.
        Notification notice = notifications().get(0);
        assertEquals("第二条", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void logoutDisconnects() throws Exception {
        // The service's binder is wrapped in its AIDL interface so the test can query the MQTT
        // connection directly.
        IRemoteService remote = IRemoteService.Stub.asInterface(messageService.get().onBind(null));
        assertTrue(remote.isMqttAlive());

        MqttServiceHelp.stopAllService(app);
        // runServices carries out the stop requests that stopAllService queued.
        runServices();

        assertFalse(remote.isMqttAlive());
        assertEquals("", DE.getUserId());
        directorSays("还在吗");
        // Waits a second and runs the services again, so a delivery that arrived late would show
        // up in the broadcast count.
        Thread.sleep(1000);
        runServices();
        assertEquals(0, newMessageBroadcasts());
    }
}
