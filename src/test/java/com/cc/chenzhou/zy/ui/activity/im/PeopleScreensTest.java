/*
 * Exercises the contact chooser, the add-user screen, a group's settings, a person's profile,
 * message forwarding and a public account's chat and detail screens under Robolectric, each after
 * start logs an account in against a fresh test server. Results are checked on both sides: on
 * screen through text, visibility and the intents and results Robolectric records, and on the
 * server through row, which reads its stored lists. Screens launched for a result are built from
 * the recorded intent, and their outcome is handed back with receiveResult, so the caller goes on
 * as if the child had returned. tapRow and laidOut force a layout pass so the rows exist to be
 * found and clicked.
 */
package com.cc.chenzhou.zy.ui.activity.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.AddUserActivity;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.viewmodel.SessionViewModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.ui.controller.DeleteGroupMembersActivity;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static stubs.server.TestServer.login;
import static stubs.server.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * People and groups: the chooser, a group's settings, a person, forwarding; logged in through the
 * launcher, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    /**
     * The server of the current test, kept so that row and the forwarding test can read what it
     * has stored.
     */
    private CampusServer server;

    /**
     * Each test calls this first, because the server has to run before login can reach it.
     */
    private void start(String account) throws Exception {
        server = TestServer.start();
        login(account);
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /**
     * Linear search of the named server list by its "id" key. Null when no entry matches.
     */
    private Map row(String list, String id) {
        for (Map m : TestServer.list(server, list)) {
            if (id.equals(m.get("id"))) {
                return m;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // Builds the screen with an explicit intent that carries the given extras, then runs it
        // through setup so it is created, started and resumed.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
    }

    /** Stores the user's sessions as the chat tab does. */
    private static void refreshSessions() throws InterruptedException {
        // Fetches the sessions from the network and waits until session c1 is stored locally. The
        // group and chat screens read their sessions from that local store.
        new SessionViewModle().refreshSessionNet();
        waitFor("the sessions", () -> SessionDaoHelper.querySessionById("c1") != null);
    }

    private static RecyclerView laidOut(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // Without a measure and layout pass, the RecyclerView has no child views to inspect. A
        // fixed 480 by 4000 pixel box is tall enough to bind every row these tests need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. A partial match
     * does not count.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the row of the list (under root) that shows the text, once it shows. */
    private static void tapRow(View root, int listId, String text) throws InterruptedException {
        // A one-element array lets the lambda hand the matched row back out, since a lambda can
        // only capture effectively final locals.
        View[] hit = new View[1];
        waitFor(text, () -> {
            // The list is laid out again on each check, so rows that arrived since the previous
            // check become children that can be searched.
            RecyclerView list = laidOut(root, listId);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), text)) {
                    hit[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        hit[0].performClick();
    }

    /** A further tap, once the buttons' double-tap guard has passed. */
    private static void tapLater(View v) {
        // Advances the main looper's clock by two seconds and runs whatever became due in that
        // time, without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        v.performClick();
    }

    private static void confirm(Activity chooser) {
        ((Toolbar) chooser.findViewById(R.id.create_toolbar)).getMenu().performIdentifierAction(R.id.action_mult_select, 0);
    }

    private static List<String> ids(Activity chooser) {
        // The chooser must have ended with RESULT_OK before its "data" extra is read.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        List<String> out = new ArrayList<>();
        // The "data" extra is read as a list of Contact, and the ids keep the order of that list.
        for (Contact c : (List<Contact>) shadowOf(chooser).getResultIntent().getSerializableExtra("data")) {
            out.add(c.getEmp_id());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void dialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chooserReturnsExactlyTheUsersPickedInItsTwoTabs() throws Exception {
        start("teacher");
        MyUserChooseActivity chooser = open(MyUserChooseActivity.class, new Intent());
        View root = chooser.getWindow().getDecorView();
        // contacts tab: 李华; organisation tab: 信息工程系 > 软件技术2101班 > 赵强
        tapRow(chooser.getSupportFragmentManager().getFragments().get(0).getView(), R.id.rv_main_list, "李华");
        View org = chooser.getSupportFragmentManager().getFragments().get(1).getView();
        tapRow(org, R.id.rv_main_list, "信息工程系");
        // Idling lets the tapped level open before the next row is searched for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapRow(org, R.id.rv_main_list, "软件技术2101班");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapRow(org, R.id.rv_main_list, "赵强");
        // The selection strip must show both picks, one from each tab.
        assertEquals(2, laidOut(root, R.id.rc_contacts_peoples_selector).getAdapter().getItemCount());
        confirm(chooser);
        // The ids come back in the order the users were picked.
        assertEquals(Arrays.asList("u2", "u4"), ids(chooser));
    }

    @Test
    public void addUserReturnsItsChoiceWithLocalSearch() throws Exception {
        start("teacher");
        // User u3 is passed in as already chosen, so the result lists u3 first and the user found
        // by the local search after it.
        ArrayList<Contact> before = new ArrayList<>();
        Contact wang = new Contact();
        wang.setEmp_id("u3");
        wang.setEmp_pk_id("U_u3");
        before.add(wang);
        Intent extras = new Intent();
        extras.putExtra("data", before);
        AddUserActivity add = open(AddUserActivity.class, extras);
        ((EditText) add.findViewById(R.id.mul_sarch_editview)).setText("李");
        tapRow(add.getWindow().getDecorView(), R.id.search_table_list, "李华");
        confirm(add);
        assertEquals(Arrays.asList("u3", "u2"), ids(add));
    }

    @Test
    public void groupMembersAreRemovedAddedAndTheGroupRenamedOnServerAndScreen() throws Exception {
        start("director");
        refreshSessions();
        // The director account runs the group edits that this test expects the server to accept.
        MySessionGroupActivity group = open(MySessionGroupActivity.class, new Intent().putExtra("sessionId", "c2"));
        waitFor("the members", () -> "4人".equals(text(group, R.id.tv_member_title)));

        group.findViewById(R.id.group_del_img).performClick();
        // The delete button starts the member-removal screen for a result. The test builds that
        // screen from the recorded intent instead of letting Robolectric start it.
        ShadowActivity.IntentForResult toDelete = shadowOf(group).getNextStartedActivityForResult();
        DeleteGroupMembersActivity delete = Robolectric.buildActivity(DeleteGroupMembersActivity.class, toDelete.intent).setup().get();
        tapRow(delete.getWindow().getDecorView(), R.id.delete_members_list, "赵强");
        delete.findViewById(R.id.delete_members_btn).performClick();
        waitFor("the removal", delete::isFinishing);
        // The removal is checked on the server's stored session, not only on screen.
        assertFalse(((List) row("sessions", "c2").get("members")).contains("u4"));
        // Hands the removal screen's result code back to the group screen, which then reloads and
        // shows three members.
        shadowOf(group).receiveResult(toDelete.intent, shadowOf(delete).getResultCode(), null);
        waitFor("three members", () -> "3人".equals(text(group, R.id.tv_member_title)));

        group.findViewById(R.id.group_add_img).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(group).getNextStartedActivityForResult();
        MyUserChooseActivity chooser = Robolectric.buildActivity(MyUserChooseActivity.class, toAdd.intent).setup().get();
        confirmAfterPicking(chooser, "赵强");
        // The chooser's result intent is passed on unchanged, so the group screen adds the picked
        // user and the server's members include u4 again.
        shadowOf(group).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        waitFor("four members again", () -> "4人".equals(text(group, R.id.tv_member_title)));
        assertTrue(((List) row("sessions", "c2").get("members")).contains("u4"));

        group.findViewById(R.id.group_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.groupName_editText)).setText("教研组");
        dialogButton();
        waitFor("the new name", () -> "教研组".equals(text(group, R.id.group_name)));
        assertEquals("教研组", row("sessions", "c2").get("name"));
    }

    @Test
    public void aMemberWhomTheServerRefusesToRemoveStaysAndTheScreenSaysSo() throws Exception {
        // teacher (u1) is not the creator of c2 (u3), so the server refuses
        start("teacher");
        refreshSessions();
        MySessionGroupActivity group = open(MySessionGroupActivity.class, new Intent().putExtra("sessionId", "c2"));
        group.findViewById(R.id.group_del_img).performClick();
        ShadowActivity.IntentForResult toDelete = shadowOf(group).getNextStartedActivityForResult();
        DeleteGroupMembersActivity delete = Robolectric.buildActivity(DeleteGroupMembersActivity.class, toDelete.intent).setup().get();
        tapRow(delete.getWindow().getDecorView(), R.id.delete_members_list, "赵强");
        delete.findViewById(R.id.delete_members_btn).performClick();
        // Waits for either outcome, closing or the failure toast, so that a wrong outcome fails on
        // the assertions below rather than only through waitFor.
        waitFor("the answer", () -> delete.isFinishing() || "删除成员失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("closed as if removed", delete.isFinishing());
        assertEquals("删除成员失败", ShadowToast.getTextOfLatestToast());
        // A refused removal must not report RESULT_OK, or the group screen would reload as if a
        // member had gone.
        assertNotEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertTrue(((List) row("sessions", "c2").get("members")).contains("u4"));
    }

    private static void confirmAfterPicking(MyUserChooseActivity chooser, String name) throws InterruptedException {
        tapRow(chooser.getSupportFragmentManager().getFragments().get(0).getView(), R.id.rv_main_list, name);
        confirm(chooser);
    }

    @Test
    public void leavingAGroupRemovesItsSessionFromTheList() throws Exception {
        start("teacher");
        refreshSessions();
        MySessionGroupActivity group = open(MySessionGroupActivity.class, new Intent().putExtra("sessionId", "c2"));
        group.findViewById(R.id.btn_exit).performClick();
        dialogButton();
        // Confirming the exit dialog must close the group screen once the server has dropped u1
        // from c2.
        waitFor("leaving", group::isFinishing);
        assertFalse(((List) row("sessions", "c2").get("members")).contains("u1"));
        // A second network refresh must drop c2 from the local store and keep c1.
        new SessionViewModle().refreshSessionNet();
        waitFor("the list without it", () -> SessionDaoHelper.querySessionById("c2") == null);
        assertNotNull(SessionDaoHelper.querySessionById("c1"));
    }

    @Test
    public void aPersonIsTakenOffAndPutBackOnFrequentContactsAndMessaged() throws Exception {
        start("teacher");
        MySessionUserActivity person = open(MySessionUserActivity.class, new Intent().putExtra("userId", "u2"));
        waitFor("the profile", () -> "李华".equals(text(person, R.id.per_username)) && "从常用联系人删除".equals(text(person, R.id.add_to_momon)));
        // Read once and checked again after each tap, so the checks rely on the server changing
        // this same list object.
        List<String> contacts = (List<String>) row("users", "u1").get("contacts");
        person.findViewById(R.id.add_to_momon).performClick();
        waitFor("the removal", () -> "加入常用联系人".equals(text(person, R.id.add_to_momon)));
        assertFalse(contacts.contains("u2"));
        // The second tap on the same button needs tapLater, because a tap made at once would fall
        // within the guard.
        tapLater(person.findViewById(R.id.add_to_momon));
        waitFor("the addition", () -> "从常用联系人删除".equals(text(person, R.id.add_to_momon)));
        assertTrue(contacts.contains("u2"));

        tapLater(person.findViewById(R.id.send_message_btn));
        Intent chat = shadowOf(person).getNextStartedActivity();
        assertEquals(MyMessageDetailsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("userId"));
    }

    @Test
    public void aMessageForwardedFromTheChatAppearsInTheOtherSession() throws Exception {
        start("teacher");
        refreshSessions();
        MyMessageDetailsActivity chat = open(MyMessageDetailsActivity.class, new Intent().putExtra("sessionId", "c1"));
        View[] first = new View[1];
        // The assignment inside the condition keeps the first laid-out message row, so it can be
        // long-clicked once it exists.
        waitFor("the messages", () -> (first[0] = laidOut(chat.getWindow().getDecorView(), R.id.message_details_recyclerview).getChildAt(0)) != null);
        first[0].performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the item at position 1 of the long-press menu, which starts the user chooser for
        // a result.
        menu.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toChoose = shadowOf(chat).getNextStartedActivityForResult();
        MyUserChooseActivity chooser = Robolectric.buildActivity(MyUserChooseActivity.class, toChoose.intent).setup().get();
        confirmAfterPicking(chooser, "李华");
        shadowOf(chat).receiveResult(toChoose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // The forwarded copy is any stored message with the same text whose session is not c1.
        waitFor("the forwarded message", () -> TestServer.list(server, "messages").stream().anyMatch(m -> !"c1".equals(m.get("sessionId"))
                && "明天的教研会改到下午三点。".equals(((Map) m.get("content")).get("text"))));
        Map forwarded = TestServer.list(server, "messages").stream().filter(m -> !"c1".equals(m.get("sessionId"))
                && "明天的教研会改到下午三点。".equals(((Map) m.get("content")).get("text"))).findFirst().get();
        List members = (List) row("sessions", (String) forwarded.get("sessionId")).get("members");
        // The forwarded message must land in a session whose members are exactly u1 and u2.
        assertTrue(members.containsAll(Arrays.asList("u1", "u2")) && members.size() == 2);
    }

    @Test
    public void aPublicAccountsChatShowsItsMenuAndAnItemOpensItsPage() throws Exception {
        start("teacher");
        refreshSessions();
        // The chat decides whether to show the public-account menu from the locally stored account
        // a3, so the account must be stored before the screen opens.
        waitFor("its app", () -> PublicAccountHelper.getPublicById("a3") != null);
        MyMessageDetailsActivity chat = open(MyMessageDetailsActivity.class, new Intent().putExtra("sessionId", "c3"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.switch_pub).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_bottom_pub_layout).getVisibility());
        // The bottom menu is a list, so its item is found by text and tapped like a row.
        tapRow(chat.getWindow().getDecorView(), R.id.pub_bottom_menu, "已办");
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(EampWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/web/todo/done", page.getStringExtra("url"));
    }

    @Test
    public void aPublicAccountsPinAndFollowPersist() throws Exception {
        start("director");
        refreshSessions();
        waitFor("its app", () -> PublicAccountHelper.getPublicById("a3") != null);
        // as the app's chat (its menu, an app message's avatar) opens it
        Intent extras = new Intent().putExtra("sessionId", "c3");
        MyPublicAccountDetailActivity pub = open(MyPublicAccountDetailActivity.class, extras);
        pub.findViewById(R.id.set_is_top_switch).performClick();
        tapLater(pub.findViewById(R.id.pub_is_sub_switch));
        // The server keeps the pin per user under the session's settings, as the string "true",
        // and keeps the follow in the user's favorites list.
        waitFor("the server", () -> "true".equals(((Map) ((Map) row("sessions", "c3").get("settings")).get("u3")).get("isTop"))
                && ((List) row("users", "u3").get("favorites")).contains("a3"));
        // The follow must also be written to the locally stored public account, which a newly
        // opened screen reads.
        waitFor("the follow kept", () -> Boolean.TRUE.equals(PublicAccountHelper.getPublicById("a3").getValue("favorite")));

        // A second instance of the screen, opened with the same extras, must show both switches on
        // from the stored state.
        MyPublicAccountDetailActivity again = open(MyPublicAccountDetailActivity.class, extras);
        assertTrue(((SwitchCompat) again.findViewById(R.id.set_is_top_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.pub_is_sub_switch)).isChecked());
    }
}
