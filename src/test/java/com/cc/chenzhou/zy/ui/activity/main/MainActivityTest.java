/*
 * Drives MainActivity under Robolectric after a login through the launcher. startServer gives each
 * test its own server, and login hands over the main screen once its first loads are answered. The
 * tests switch tabs with tab and look for text in the shown views with find, shows and row.
 * Screens that the app opens are checked through started, which waits for the next started intent
 * and asserts its target class. The tests read and change the server's data through
 * TestServer.list and TestServer.fixed on the shared server field, so assertions see what the app
 * sent or stored.
 */
package com.cc.chenzhou.zy.ui.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity;
import com.cc.chenzhou.zy.ui.activity.login.Auth2PcActivity;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.adapter.AppAllRvAdapter;
import com.cc.chenzhou.zy.ui.fragment.WorkFragment;
import com.cc.chenzhou.zy.ui.utils.DataCleanManager;
import com.cc.chenzhou.zy.ui.views.QuestionSurveyDialog;
import com.cc.chenzhou.zy.ui.views.UpdateDialog;
import com.google.android.material.tabs.TabLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.config.NetLibConfig;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.waitFor;

/**
 * The main screen after a login through the launcher, its five tabs switched through its tab bar,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set again before every test by startServer; the tests read and change its users, sessions
     * and fixed answers through TestServer.
     */
    private CampusServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        // Called on the class, not on the field, and JUnit runs it after every test even when the
        // test fails.
        CampusServer.stop();
    }

    /** Logs in through the launcher's fields and button; the main screen it starts (type "login"). */
    private static MainActivity login(String account) throws Exception {
        // TestServer.login fills and submits the launcher's login and returns the intent the
        // launcher started; the assertion makes sure it targets MainActivity before that intent is
        // used.
        Intent main = TestServer.login(account);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the tab bar and the home
        // fragment exist before the loads are settled.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestServer.settle(); // its first loads and the token refresh's reload are answered
        return screen;
    }

    /** Switches tabs through the tab bar; the view of the tab now shown. */
    private static View tab(MainActivity main, int tabId) {
        // Idling the main looper runs what the click queued on the main thread, such as a fragment
        // transaction, before the fragments are checked for visibility.
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view of the first visible fragment in the manager's order; if none is
        // visible, the AssertionError below ends the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The text views under v that show that text (lists laid out tall enough for every row). */
    private static List<TextView> find(View v, String text) {
        List<TextView> found = new ArrayList<>();
        // A RecyclerView creates rows only when it is laid out. Measuring it exactly 480 wide and
        // 20000 tall makes rows that a phone screen would leave off-screen, and the layout is
        // forced again each time find reaches the list.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 20000);
        }
        // The match is on the whole text, so a view that shows the text with anything before or
        // after it is not found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add((TextView) v);
        }
        // Walks every descendant depth-first. A text shown in two places is returned twice, which
        // the contacts check relies on.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) v).getChildAt(i), text));
            }
        }
        return found;
    }

    /**
     * True only when each given text is found at least once; with no texts it returns true.
     */
    private static boolean shows(View v, String... texts) {
        for (String text : texts) {
            if (find(v, text).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The row of a list that shows that text. */
    private static View row(View v, String text) {
        // Takes the first match, and get(0) throws when the text is not shown. It then climbs the
        // parents up to the direct child of the nearest RecyclerView. Inside a grid nested in a
        // list, that is the grid's tile, not the outer row. With no RecyclerView above, the climb
        // fails with an exception rather than an assertion.
        View row = find(v, text).get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static Intent started(Activity activity, Class<?> type) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so waiting does not use it up.
        // getNextStartedActivity then removes it, so a later call to started sees the following
        // start.
        waitFor(type.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void afterLoginEachTabShowsItsServerData() throws Exception {
        MainActivity main = login("teacher");
        // Home is the tab shown first, so its content is read from main_content without a tab
        // click.
        View home = main.findViewById(R.id.main_content);
        // home, shown first: the header, the recent apps, the notices and the to-do cards
        waitFor("the home cards", () -> shows(home, "张明", "课表", "关于开展期中教学检查的通知", "请假申请"));

        View chat = tab(main, R.id.layout_tab_msg);
        waitFor("the sessions", () -> shows(chat, "信息工程系教师群", "王芳", "好的，收到。"));

        // the frequent contacts (李华, 王芳) first, then everyone A-Z
        View contacts = tab(main, R.id.layout_tab_txl);
        // A frequent contact shows once in the frequent section and once under its letter. That is
        // why this check counts exactly two matches, where the others only look for one.
        waitFor("the contacts", () -> find(contacts, "李华").size() == 2 && shows(contacts, "Z", "赵强"));

        View apps = tab(main, R.id.layout_tab_app);
        waitFor("the app groups", () -> shows(apps, "教学", "校园", "办公", "考勤签到"));

        View me = tab(main, R.id.layout_tab_me);
        waitFor("the user", () -> shows(me, "张明", "T1001"));
    }

    @Test
    public void theWorkPagesAppsAreGroupedAndEachGroupsGridHoldsItsApps() throws Exception {
        MainActivity main = login("teacher");
        WorkFragment work = new WorkFragment();
        // commitNow runs the transaction at once, so the fragment's view exists on the next line
        // without idling the looper.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, work).commitNow();
        ListView all = work.getView().findViewById(R.id.rv_all);
        waitFor("the app groups", () -> all.getAdapter() != null);
        TabLayout groups = work.getView().findViewById(R.id.tablayout_all_apps);
        // Three groups, with 办公 third at index 2.
        assertEquals(3, groups.getTabCount());
        assertEquals("办公", groups.getTabAt(2).getText().toString());
        // 办公's name, then its grid of three apps, in both forms of the list
        View grid = all.getAdapter().getView(5, null, all);
        // Each group takes a name row and then a grid row. The three groups fill positions 0–1,
        // 2–3 and 4–5, so position 5 is 办公's grid.
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.rv_app)).getAdapter().getItemCount());
        AppAllRvAdapter rows = new AppAllRvAdapter(main);
        // Only items 4 and 5 are given to the RecyclerView adapter, so its position 1 is the same
        // grid row. That row is built with the view type the adapter reports for position 1.
        rows.setDataList(Arrays.asList(all.getAdapter().getItem(4), all.getAdapter().getItem(5)));
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(all, rows.getItemViewType(1));
        rows.onBindViewHolder(holder, 1);
        assertEquals(3, ((RecyclerView) holder.itemView.findViewById(R.id.rv_app)).getAdapter().getItemCount());
    }

    @Test
    public void aStudentsHomeShowsTheSchoolNewsEvenWhenFewerThanThreeCame() throws Exception {
        MainActivity main = login("student2");
        View home = main.findViewById(R.id.main_content);
        // the school news channel answers two items; the card shows at most three
        waitFor("the school news", () -> shows(home, "学院与本地企业签订校企合作协议"));
        // getChildCount counts the rows laid out, so 2 means each item the channel answered got
        // its own row.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv_news)).getChildCount());
    }

    @Test
    public void aTapOnASessionOpensItsChat() throws Exception {
        MainActivity main = login("teacher");
        View chat = tab(main, R.id.layout_tab_msg);
        waitFor("the sessions", () -> shows(chat, "信息工程系教师群"));
        // The click goes to the row item, which holds the list's click handling, not to the text
        // view found inside it.
        row(chat, "信息工程系教师群").performClick();
        assertEquals("c2", started(main, MyMessageDetailsActivity.class).getStringExtra("sessionId"));
    }

    @Test
    public void aGroupOfTwoChosenContactsIsCreatedOnTheServerAndItsChatOpens() throws Exception {
        MainActivity main = login("teacher");
        View chat = tab(main, R.id.layout_tab_msg);
        ((Toolbar) chat.findViewById(R.id.message_toolbar)).getMenu().performIdentifierAction(R.id.create_group, 0);
        // The chooser's intent is kept so the chosen contacts can be delivered as the answer to
        // that very request.
        Intent choose = started(main, MyUserChooseActivity.class);

        // the chooser answers the two people chosen
        ArrayList<Contact> two = new ArrayList<>();
        // Builds Contact objects from the server's maps for u2 and u4, the form in which the
        // chooser hands its choice back.
        for (Map<String, Object> u : TestServer.list(server, "users")) {
            if (u.get("id").equals("u2") || u.get("id").equals("u4")) {
                two.add(new Contact(u));
            }
        }
        // receiveResult matches the request by intent and calls the activity's onActivityResult
        // with the list under data.
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("data", two));
        String sessionId = started(main, MyMessageDetailsActivity.class).getStringExtra("sessionId");

        // Scans every session, and the last one with that id wins. If none matched, group stays
        // null and the next line throws NullPointerException.
        Map<String, Object> group = null;
        for (Map<String, Object> s : TestServer.list(server, "sessions")) {
            if (s.get("id").equals(sessionId)) {
                group = s;
            }
        }
        assertEquals("p2g", group.get("type"));
        // The name joins the chosen names, with the separator after each one, the last included.
        // The members list the logged-in user u1 first.
        assertEquals("李华、赵强、", group.get("name"));
        assertEquals(Arrays.asList("u1", "u2", "u4"), group.get("members"));
    }

    @Test
    public void theHomeScanOfAPcLoginCodeOpensThePcLogin() throws Exception {
        // Granted before login so the scan action can open the camera screen without asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = login("teacher");
        View home = main.findViewById(R.id.main_content);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.outside_scan, 0);
        Intent scan = started(main, CaptureActivity.class);

        Bundle read = new Bundle();
        read.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
        // The result is built with the library's own keys. The uuid value pc-7 in the query is
        // what the PC login screen is expected to receive.
        read.putString(CodeUtils.RESULT_STRING, NetLibConfig.SERVER_PATH_HTTP + "cas/qrCodeLogin.jsp?uuid=pc-7");
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtras(read));
        assertEquals("pc-7", started(main, Auth2PcActivity.class).getStringExtra("uuid"));
    }

    @Test
    public void followThenUnfollowOfAnAppShowsOnTheServersFavourites() throws Exception {
        MainActivity main = login("teacher");
        List<String> favourites = null;
        // Keeps u1's favorites list object from the server. The waits below read that same object,
        // so they pass only if the server changes it in place.
        for (Map<String, Object> u : TestServer.list(server, "users")) {
            if (u.get("id").equals("u1")) {
                favourites = (List<String>) u.get("favorites");
            }
        }
        View apps = tab(main, R.id.layout_tab_app);
        waitFor("the apps", () -> shows(apps, "新闻"));
        // a long press shows each tile's corner: follow on one not followed, unfollow on one followed
        row(apps.findViewById(R.id.rv_work), "新闻").performLongClick();
        // A one-element array lets the lambda hand back the icon it found.
        View[] corner = new View[1];
        // Searches the whole tab, not just rv_work, and waits until the tile's add icon has turned
        // visible.
        waitFor("the corners", () -> (corner[0] = row(apps, "新闻").findViewById(R.id.iv_app_add_icon)).getVisibility() == View.VISIBLE);

        corner[0].performClick();
        // An effectively final copy for the lambdas, needed because favourites is reassigned
        // inside the loop.
        List<String> now = favourites;
        waitFor("the follow", () -> now.contains("a2"));
        TestServer.settle(); // the tiles are drawn again from the server's answer
        // The row is looked up again because the tiles were drawn anew. The same icon on the
        // now-followed tile unfollows it.
        row(apps, "新闻").findViewById(R.id.iv_app_add_icon).performClick();
        waitFor("the unfollow", () -> !now.contains("a2"));
    }

    @Test
    public void theSurveyAsksAfterLoginWhenTheServerHasOne() throws Exception {
        // fixed returns the answer map for that route. Filling it before login makes the survey
        // check that runs after login get a survey with a url, a title and a target.
        Map<String, Object> survey = TestServer.fixed(server, "GET /app/v1/survey/busi/*");
        survey.put("url", NetLibConfig.SERVER_PATH_HTTP + "web/survey");
        survey.put("title", "满意度调查");
        survey.put("targetId", "s1");
        MainActivity main = login("teacher");
        waitFor("the survey", () -> ShadowDialog.getLatestDialog() instanceof QuestionSurveyDialog && ShadowDialog.getLatestDialog().isShowing());

        // tv_in is the dialog's entry button; the web screen it opens should carry the survey's
        // url and title.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_in).performClick();
        Intent page = started(main, EampWebActivity.class);
        assertEquals(NetLibConfig.SERVER_PATH_HTTP + "web/survey", page.getStringExtra("url"));
        assertEquals("满意度调查", page.getStringExtra("title"));
    }

    @Test
    public void aNewMessageBroadcastRefreshesTheChatList() throws Exception {
        MainActivity main = login("teacher");
        View chat = tab(main, R.id.layout_tab_msg);
        waitFor("the sessions", () -> shows(chat, "信息工程系教师群"));
        // The tab loads the sessions too; an answer of it arriving after the broadcast's would
        // replace the table without the new session.
        TestServer.settle();
        // Added to the server's sessions list directly, so the chat list can only show it after it
        // reloads.
        Map<String, Object> added = new HashMap<>();
        added.put("id", "c9");
        added.put("type", "p2g");
        added.put("name", "教研组");
        added.put("createTime", System.currentTimeMillis());
        added.put("members", new ArrayList<>(Arrays.asList("u1", "u2")));
        TestServer.list(server, "sessions").add(added);

        // The extra isNeedRefresh set to true is part of the broadcast that should make the chat
        // tab load the sessions again.
        main.sendBroadcast(new Intent(Constant.BROADCAST_NEW_MSG_COME).putExtra("isNeedRefresh", true));
        waitFor("the new session", () -> shows(chat, "教研组"));
    }

    @Test
    public void theTokenFailureBroadcastReturnsToTheLoginScreen() throws Exception {
        MainActivity main = login("teacher");
        // The broadcast alone must end the session: the login screen is started, this screen
        // finishes and the user id is emptied.
        main.sendBroadcast(new Intent(Constant.C2_BROADCAST_TOKEN_FAILUER));
        started(main, LoginActivityNew.class);
        assertTrue(main.isFinishing());
        assertEquals("", DE.getUserId());
    }

    @Test
    public void theMeTabShowsTheCacheSizeUntilItIsCleared() throws Exception {
        // 3072 bytes are written to the cache directory before login, so the Me tab has a non-zero
        // size to show when it opens.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp"))) {
            out.write(new byte[3072]);
        }
        View me = tab(login("teacher"), R.id.layout_tab_me);
        TextView size = me.findViewById(R.id.tv_cache);
        assertEquals(View.VISIBLE, size.getVisibility());
        // Compared with DataCleanManager's own formatted size rather than a fixed string, so the
        // check does not depend on its rounding.
        assertEquals(DataCleanManager.getTotalCacheSize(RuntimeEnvironment.getApplication()), size.getText().toString());
        me.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals(View.GONE, size.getVisibility());
    }

    @Test
    public void theMeTabsUpdateDownloadsTheFileTheServerNames() throws Exception {
        Map<String, Object> version = TestServer.fixed(server, "GET /app/v1/logins/version");
        // A versionCode of 2 in the fixed answer is what the test expects to count as newer, so
        // the update dialog is offered.
        version.put("versionCode", 2);
        MainActivity main = login("teacher");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab(main, R.id.layout_tab_me).findViewById(R.id.layout_version).performClick();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        Intent[] install = new Intent[1];
        // Each poll removes one started intent. Intents without ACTION_VIEW are dropped until the
        // install intent arrives.
        waitFor("the install", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Compares the bytes served at downloadLink with those behind the install intent's URI, so
        // the file installed is the one the server named.
        try (InputStream offered = new URL((String) version.get("downloadLink")).openStream();
             InputStream saved = main.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(offered.readAllBytes(), saved.readAllBytes());
        }
    }

    @Test
    public void anEmptyPhotoPathLeavesTheStoredAvatarUnbroken() throws Exception {
        MainActivity main = login("teacher"); // the seed users have no photo ("zp": "")
        View home = main.findViewById(R.id.main_content);
        waitFor("the home cards", () -> shows(home, "张明"));
        View me = tab(main, R.id.layout_tab_me);
        waitFor("the user", () -> shows(me, "张明"));
        TestServer.settle(); // the home's and the Me tab's photo queries are answered
        // String.valueOf turns null into "null", so a missing value passes. Only a value that ends
        // in path= fails.
        String stored = LoginUserHelper.getLoginUser(DE.getUserId()).getHeadImg();
        String avatar = DE.getGlobalVar("avatar");
        assertFalse("stored head image " + stored, String.valueOf(stored).endsWith("path="));
        assertFalse("avatar " + avatar, String.valueOf(avatar).endsWith("path="));
    }

    @Test
    public void logoutFromTheMeTabReturnsToTheLoginScreenAndClearsTheUser() throws Exception {
        MainActivity main = login("teacher");
        tab(main, R.id.layout_tab_me).findViewById(R.id.login_exit).performClick();
        // Taken to be the confirm dialog that the exit row just showed. Its positive button
        // confirms the logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(main, LoginActivityNew.class);
        assertTrue(main.isFinishing());
        assertEquals("", DE.getUserId());
        // The emptied access token shows that the login state was cleared along with the user id.
        assertEquals("", DE.getGlobalVar("C2_ACCESS_TOKEN"));
    }
}
