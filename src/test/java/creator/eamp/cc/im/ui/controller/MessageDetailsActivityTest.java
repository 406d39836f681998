package creator.eamp.cc.im.ui.controller;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.ServerEngine;
import creator.eamp.cc.contact.ui.contacts.activity.ContactDetailActivity;
import creator.eamp.cc.contact.ui.contacts.activity.FriendsAddActivity;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.dbhelper.IMDBHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.SessionAdapter;
import creator.eamp.cc.im.ui.view.AppLayoutHelper;
import creator.eamp.cc.im.utils.voice.ImMediaRecorder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen against the server stand-in, signed in as the login does (user id and access token).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsActivityTest {
    private final OkHttpClient http = new OkHttpClient();
    private int port;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        // Uri.parse reads the port out of the API base URL.
        port = Uri.parse(NetLibConfig.SERVER_PATH_HTTP).getPort();
        // The local store is a singleton kept across tests: a new user id makes it open this test's files
        DE.setUserId("chat-test-" + System.nanoTime());
        IMDBHelper.getInstance();
        // Every test starts signed in as the teacher, u1.
        login("teacher", "u1");
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    private void login(String loginName, String userId) throws Exception {
        // Password grant with the shared password; only the access token is read from the answer.
        String body = http.newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL
                + "oauth2/access_token?grant_type=password&username=" + loginName + "&password=123456").build()).execute().body().string();
        // The user id comes from the argument, not from the server, so each caller passes the id
        // that belongs to the login name.
        DE.setUserId(userId);
        DE.setGlobalVar("C2_ACCESS_TOKEN", (String) new Gson().fromJson(body, Map.class).get("access_token"));
    }

    /** Stores the user's sessions as the chat tab does, then opens one by its id. */
    private ActivityController<MessageDetailsActivity> open(String sessionId) {
        // A synchronous call, so the sessions are stored before the screen starts and looks its
        // session up.
        Map sessions = ServerEngine.serverSyncCallRest("GET", "/im/v1/mysessions", null, null, false);
        SessionDaoHelper.updateMessageSession((List<Map<String, Object>>) sessions.get("data"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailsActivity.class).putExtra("sessionId", sessionId);
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Up to 400 rounds of 25 ms, ten seconds in all; each round runs the main looper's pending
        // tasks, so the screen can react to answers.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
        TestServer.settle(); // what the answer's thread posts after changing the data is shown too
    }

    /** The chat list laid out tall enough to hold every row; the row at that position. */
    private static View row(MessageDetailsActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.message_details_recyclerview);
        // The 20 000 pixel height gives room for every row, because findViewByPosition returns
        // null for any position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View lastRow(MessageDetailsActivity a) {
        // The last position in the screen's own message list.
        return row(a, a.messageDataList.size() - 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Message last(MessageDetailsActivity a) {
        return a.messageDataList.get(a.messageDataList.size() - 1);
    }

    private static void send(MessageDetailsActivity a, String text) {
        ((TextView) a.findViewById(R.id.message_content_edit)).setText(text);
        // Clicking send takes the text typed into the edit box.
        a.findViewById(R.id.message_send).performClick();
    }

    /** The newest message the server holds for the session, as another member reads it. */
    private Map lastOnServer(String sessionId) {
        // Sends an empty parameter map and treats the last entry of the returned data list as the
        // newest message.
        Map answer = ServerEngine.serverSyncCallRest("GET", "/im/v1/sessions/" + sessionId + "/messages", new HashMap<>(), null, false);
        List<Map> messages = (List<Map>) answer.get("data");
        return messages.get(messages.size() - 1);
    }

    private static Message picture(MessageDetailsActivity a) {
        // The first picture message; get() throws if there is none.
        return a.messageDataList.stream().filter(m -> "picture".equals(m.getMessageType())).findFirst().get();
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Written to the app's cache directory, so the screen can read it as a picked file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void textSentByOneUserIsStoredByTheServerAndShownToTheOther() throws Exception {
        ActivityController<MessageDetailsActivity> teacher = open("c1");
        MessageDetailsActivity a = teacher.get();
        // Session c1 holds two seeded messages.
        waitUntil(() -> a.messageDataList.size() == 2);
        // A message from another user shows on the left.
        assertEquals("明天的教研会改到下午三点。", text(row(a, 0), R.id.message_text_left));

        send(a, "教研会我会准时参加");
        // The message counts as sent only once its id no longer starts with send_; the size alone
        // would also match the pending copy.
        waitUntil(() -> a.messageDataList.size() == 3 && !last(a).getId().startsWith("send_"));
        assertEquals("教研会我会准时参加", text(lastRow(a), R.id.message_content_right));
        // The send flag stays hidden for a message that was sent.
        assertEquals(View.INVISIBLE, lastRow(a).findViewById(R.id.img_icon_right_send_flag).getVisibility());
        // The teacher's screen is closed before the user is switched.
        teacher.pause().stop().destroy();

        // Switches to the director, u3, who reads c1 as well.
        login("director", "u3");
        Map stored = lastOnServer("c1");
        assertEquals("u1", stored.get("senderId"));
        assertEquals("教研会我会准时参加", ((Map) stored.get("content")).get("text"));
        MessageDetailsActivity b = open("c1").get();
        waitUntil(() -> b.messageDataList.size() == 3);
        assertEquals("u1", last(b).getSenderId());
        // Seen by the director, the teacher's message shows on the left.
        assertEquals("教研会我会准时参加", text(lastRow(b), R.id.message_text_left));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as the start command decodes them
    public void picturesFilesVideosVoiceAndPositionsGoUpAndShowAsTheirBubbles() throws Exception {
        MessageDetailsActivity a = open("c1").get();
        waitUntil(() -> a.messageDataList.size() == 2);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 64 by 48 black PNG, small but decodable.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // Each result is handed in as the picker or recorder would return it, with the request
        // code the screen asked with.
        a.onActivityResult(AppLayoutHelper.ABLUM_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        a.onActivityResult(AppLayoutHelper.REQ_SEND_FILE, Activity.RESULT_OK, new Intent().putExtra("result_file_path", file("plan.txt", "教学计划".getBytes("UTF-8")).getPath()));
        a.onActivityResult(AppLayoutHelper.REQ_VIDEO_RECORD, Activity.RESULT_OK, new Intent().putExtra("video", file("clip.mp4", new byte[64]).getPath()).putExtra("size", "64B"));
        // The recorder's done message: arg1 is the length in seconds, shown as 3秒, and obj is the
        // file path.
        a.mHandler.obtainMessage(ImMediaRecorder.WHAT_RECORD_OK, 3, 0, file("voice.amr", new byte[32]).getPath()).sendToTarget();
        // A position needs no upload; it carries the address, the coordinates and the map type.
        a.onActivityResult(AppLayoutHelper.LOCATION_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("address", "图书馆").putExtra("longitude", "113.015")
                .putExtra("latitude", "25.770").putExtra("maptype", "amap"));
        // Seven is the two seeded messages plus the five sent, and none may still be pending.
        waitUntil(() -> a.messageDataList.size() == 7 && a.messageDataList.stream().noneMatch(m -> m.getId().startsWith("send_")));

        Map<String, View> rows = new HashMap<>();
        // Positions 2 to 6 hold the new messages, and their rows are kept by type for the checks
        // below.
        for (int i = 2; i < 7; i++) {
            Message m = a.messageDataList.get(i);
            rows.put(m.getMessageType(), row(a, i));
            if (!"position".equals(m.getMessageType())) {
                // Each uploaded kind is downloaded again from its fileUrl and must match the local
                // file byte for byte.
                byte[] up = http.newCall(new Request.Builder().url((String) m.getValue("fileUrl")).build()).execute().body().bytes();
                assertArrayEquals(Files.readAllBytes(new File((String) m.getValue("file")).toPath()), up);
            }
        }
        assertTrue(rows.get("picture").findViewById(R.id.message_imageview_right).isShown());
        assertEquals("[文件] plan.txt", text(rows.get("file"), R.id.message_text_title));
        assertEquals("64B", text(rows.get("video"), R.id.video_length));
        assertEquals("3秒", text(rows.get("audio"), R.id.message_voice_right));
        assertEquals("图书馆", text(rows.get("position"), R.id.message_content_right));

        // Tapping the picture opens ImageShowActivity with the picture's fileUrl.
        rows.get("picture").performClick();
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
        // The tapped row is the picture message's row.
        assertEquals(rows.get("picture"), row(a, a.messageDataList.indexOf(picture(a))));
        assertEquals(picture(a).getValue("fileUrl"), shown.getStringExtra("fileUrl"));
    }

    @Test
    public void aFileMessageDownloadsToTheDevice() throws Exception {
        MessageDetailsActivity a = open("c1").get();
        waitUntil(() -> a.messageDataList.size() == 2);
        File plan = file("plan.txt", "教学计划：第一周".getBytes("UTF-8"));
        // Read now so the downloaded copy can be compared with it later.
        byte[] bytes = Files.readAllBytes(plan.toPath());
        a.onActivityResult(AppLayoutHelper.REQ_SEND_FILE, Activity.RESULT_OK, new Intent().putExtra("result_file_path", plan.getPath()));
        waitUntil(() -> a.messageDataList.size() == 3 && !last(a).getId().startsWith("send_"));
        // Deleted after the send, so the sender's copy is gone when the director downloads.
        plan.delete();

        login("director", "u3");
        MessageDetailsActivity b = open("c1").get();
        waitUntil(() -> b.messageDataList.size() == 3);
        // Tapping the file message starts the download screen, which is built here from the
        // captured intent.
        lastRow(b).performClick();
        Intent intent = shadowOf(b).getNextStartedActivity();
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        TextView button = download.findViewById(R.id.file_download_btn);
        // Waits for the button to appear before tapping it.
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // The button reads 打开 once the download has finished.
        waitUntil(() -> "打开".contentEquals(button.getText()));
        // Saved under the external path with the name plan, without the .txt of the sent file.
        File saved = new File(core.eamp.cc.bases.utils.StorageEngine.getExternalPath(), "plan");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedSendShowsItsFlagAndAResendClearsIt() throws Exception {
        MessageDetailsActivity a = open("c1").get();
        waitUntil(() -> a.messageDataList.size() == 2);
        CampusServer.stop();
        send(a, "服务器停了吗");
        // The message's send state turns to failed, and its flag then shows.
        waitUntil(() -> "msg_send_state_fail".equals(last(a).getSendState()));
        assertEquals(View.VISIBLE, lastRow(a).findViewById(R.id.img_icon_right_send_flag).getVisibility());

        // Restarted on the saved port, then a new token is fetched from it.
        CampusServer.start(port);
        login("teacher", "u1");
        // A long press opens the message menu, and its negative button resends.
        lastRow(a).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> a.messageDataList.size() == 3 && !last(a).getId().startsWith("send_"));
        // Exactly one copy exists, so the resend replaced the failed message rather than adding
        // another.
        assertEquals(1, a.messageDataList.stream().filter(m -> "服务器停了吗".equals(m.getValue("text"))).count());
        assertEquals(View.INVISIBLE, lastRow(a).findViewById(R.id.img_icon_right_send_flag).getVisibility());
        // The server now holds the resent text as its newest message.
        assertEquals("服务器停了吗", ((Map) lastOnServer("c1").get("content")).get("text"));
    }

    @Test
    public void aDraftSurvivesLeavingAndShowsInTheSessionList() throws Exception {
        ActivityController<MessageDetailsActivity> first = open("c1");
        ((TextView) first.get().findViewById(R.id.message_content_edit)).setText("还没写完的话");
        // Leaving with unsent text keeps that text as a draft.
        first.get().onBackPressed();
        first.pause().stop().destroy();

        // The session list's adapter is built by hand and one row is bound for c1, as the chat tab
        // would show it.
        SessionAdapter sessions = new SessionAdapter(RuntimeEnvironment.getApplication());
        List<MessageSession> stored = SessionDaoHelper.getAllMessageSession();
        sessions.setDatas(stored);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = sessions.onCreateViewHolder(parent, 0);
        ((RecyclerView.Adapter) sessions).onBindViewHolder(holder, stored.indexOf(SessionDaoHelper.querySessionById("c1")));
        // The draft shows in the session row with a [草稿] prefix.
        assertEquals("[草稿] 还没写完的话", text(holder.itemView, R.id.session_content));

        MessageDetailsActivity again = open("c1").get();
        // Reopening the chat puts the draft back in the edit box.
        assertEquals("还没写完的话", text(again.getWindow().getDecorView(), R.id.message_content_edit));
    }

    private static EditText editText(View v) {
        // Depth-first: returns the first EditText found, or null.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The contact detail's friend button, once the friend check has answered; its dialog sends the message. */
    private static void requestFriend(ContactDetailActivity detail, String message) throws Exception {
        Button add = detail.findViewById(creator.eamp.cc.contact.R.id.add_friend);
        // Waits for the button, then checks that it offers adding a friend.
        waitUntil(() -> add.getVisibility() == View.VISIBLE);
        assertEquals("加为好友", add.getText().toString());
        add.performClick();
        // The latest dialog is the one the button opened, and its text field takes the request
        // message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aFriendRequestSentFromAContactsDetailIsAcceptedFromItsBubble() throws Exception {
        // The requester is student2, u4, who appears to others as 赵强.
        login("student2", "u4");
        // the home menu's "add friend": a search by name finds the person
        FriendsAddActivity search = Robolectric.buildActivity(FriendsAddActivity.class).setup().get();
        EditText query = search.findViewById(creator.eamp.cc.contact.R.id.edt_search);
        query.setText("张明");
        // The search runs on the keyboard's search action.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(creator.eamp.cc.contact.R.id.contact_recyclerview);
        // Both the adapter count and one laid-out child are awaited, so the row can be clicked.
        waitUntil(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        // The result row opens the contact with userId u1.
        assertEquals("u1", shadowOf(search).getNextStartedActivity().getStringExtra("userId"));

        // the contact detail that a person in a chat opens
        Intent person = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userId", "u1");
        requestFriend(Robolectric.buildActivity(ContactDetailActivity.class, person).setup().get(), "我是赵强");
        // Success is reported by a toast.
        waitUntil(() -> "已发送好友申请".equals(ShadowToast.getTextOfLatestToast()));

        login("teacher", "u1");
        List<Map> sessions = (List<Map>) ServerEngine.serverSyncCallRest("GET", "/im/v1/mysessions", null, null, false).get("data");
        // The request arrives in a p2p session named after the requester.
        String chat = (String) sessions.stream().filter(m -> "p2p".equals(m.get("type")) && "赵强".equals(m.get("name"))).findFirst().get().get("id");
        MessageDetailsActivity a = open(chat).get();
        // The new session holds the request alone.
        waitUntil(() -> a.messageDataList.size() == 1);
        assertEquals("我是赵强", text(lastRow(a), R.id.friend_request_explain));
        lastRow(a).findViewById(R.id.friend_request_accept).performClick();
        // Accepting sets requestState to 1 and relabels the button.
        waitUntil(() -> "1".equals(last(a).getValue("requestState")));
        assertEquals("已添加", text(lastRow(a), R.id.friend_request_accept));
        // The friends list is the private book myFriends, and u4 must now be in it.
        Map<String, Object> book = new HashMap<>();
        book.put("bookType", "private");
        book.put("bookCode", "myFriends");
        assertTrue(((List<Map>) ServerEngine.serverSyncCallRest("GET", "/cp/v2/contacts", book, null, false).get("data"))
                .stream().anyMatch(c -> "u4".equals(c.get("userId"))));

        // a request that gets no answer says so
        person.putExtra("userId", "u2");
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, person).setup().get();
        Button add = detail.findViewById(creator.eamp.cc.contact.R.id.add_friend);
        waitUntil(() -> add.getVisibility() == View.VISIBLE);
        CampusServer.stop();
        requestFriend(detail, "你好");
        // The failed request is reported by a toast.
        waitUntil(() -> "好友申请发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aContactTheServerDoesNotKnowOffersNoCallOrMessage() throws Exception {
        Intent person = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userId", "nobody");
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, person).setup().get();
        TestServer.settle(); // the stand-in's 404
        // For an unknown user, the call and message icons are hidden.
        assertEquals(View.GONE, detail.findViewById(creator.eamp.cc.contact.R.id.iv_call_phone).getVisibility());
        assertEquals(View.GONE, detail.findViewById(creator.eamp.cc.contact.R.id.iv_contact_sendmessage).getVisibility());
    }

    @Test
    public void olderMessagesComeOnPullAndATextIsCopiedOnLongPress() throws Exception {
        login("director", "u3");
        // The 22 messages plus the two seeded ones make 24 in c1, and the short pause keeps their
        // creation times apart.
        for (int i = 1; i <= 22; i++) {
            Map<String, Object> message = new HashMap<>();
            message.put("type", "text");
            message.put("content", java.util.Collections.singletonMap("text", "第" + i + "条"));
            ServerEngine.serverSyncCallRest("POST", "/im/v1/sessions/c1/messages", null, message, false);
            Thread.sleep(3);
        }
        login("teacher", "u1");
        MessageDetailsActivity a = open("c1").get();
        // The screen loads the newest 20 first.
        waitUntil(() -> a.messageDataList.size() == 20);

        SwipeRefreshLayout pull = a.findViewById(R.id.message_swipe_refresh);
        // The pull listener is a private field of SwipeRefreshLayout, so it is read by reflection
        // and called directly, as a pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The pull loads the remaining four.
        waitUntil(() -> a.messageDataList.size() == 24);
        // The oldest seeded message is now first.
        assertEquals("明天的教研会改到下午三点。", a.messageDataList.get(0).getValue("text"));

        lastRow(a).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu copies the text.
        menu.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第22条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theFirstCellOfTheSecondEmojiPageShowsAndTypesTheEmojiAfterTheFirstPages() throws Exception {
        MessageDetailsActivity a = open("c1").get();
        // Opens the emoji panel.
        a.findViewById(R.id.emoji_pict_send).performClick();
        ViewPager pager = a.findViewById(R.id.icon_show_viewpager);
        // Switches to page 1 without animation, then runs the looper so the page is created.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // page 0 holds the first 20 emoji and the delete button, so page 1 starts with the 21st, :scream: (U+1F631)
        GridView page = pager.findViewWithTag("RetainHeight1");
        // The page-1 grid is found by its tag, and the first cell's text is read from its adapter
        // as the grid would show it.
        String shown = codePoints(text(page.getAdapter().getView(0, null, page), R.id.icon_manager_gridview_img));
        // Clicking that cell types its emoji into the edit box.
        page.performItemClick(null, 0, 0);
        assertEquals("1f631", codePoints(text(a.getWindow().getDecorView(), R.id.message_content_edit)));
        assertEquals("1f631", shown);
    }

    /** The text's characters as hex code points, so that a failure reads plainly. */
    private static String codePoints(String text) {
        // Joined with spaces, so a one-emoji text gives a single hex number such as 1f631.
        return text.codePoints().mapToObj(Integer::toHexString).collect(java.util.stream.Collectors.joining(" "));
    }
}
