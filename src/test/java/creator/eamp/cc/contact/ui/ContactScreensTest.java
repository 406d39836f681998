package creator.eamp.cc.contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyClassesActivity;
import com.cc.chenzhou.zy.ui.activity.contact.MyClassesMemberActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.config.NetLibConfig;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.ui.saas.activity.SaasAddSubOrgActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasChoseMyGroupActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasEditOrgActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasGroupMemberActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasMyGroupListActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasOrganizationActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.waitFor;

/**
 * The contacts screens (org tree, groups, classes) as the app starts them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Set by login and sent as the Bearer header on every direct server request.
     */
    private String token;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /** Signs in as login does: the stand-in's oauth2 token, then the user's id, category and company. */
    private void login(String user) throws Exception {
        // The client id and secret come from the network config, and both users in these tests
        // sign in with the same password.
        Map tokens = gson.fromJson(http.newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL
                + "oauth2/access_token?grant_type=password&client_id=" + NetLibConfig.C2_AUTH_CLIENT_ID
                + "&client_secret=" + NetLibConfig.C2_AUTH_CLIENT_SECRET + "&username=" + user + "&password=123456")
                .build()).execute().body().string(), Map.class);
        token = (String) tokens.get("access_token");
        DE.setGlobalVar("C2_ACCESS_TOKEN", token);
        DE.setGlobalVar("categoryId", "cat1");
        // This request already carries the token stored just above.
        Map me = server("GET", "app/v1/saasusers/login/user?categoryId=cat1");
        DE.setUserId((String) me.get("id"));
        DE.setGlobalVar("companyName", (String) me.get("companyName"));
    }

    /** What the server holds, asked directly. */
    private Map server(String method, String path) throws Exception {
        String text = http.newCall(new Request.Builder().url(NetLibConfig.SERVER_PATH_HTTP + path)
                .header("Authorization", "Bearer " + token)
                .method(method, "GET".equals(method) ? null : RequestBody.create(MediaType.parse("application/json"), "[]"))
                .build()).execute().body().string();
        // A top-level JSON array cannot be read as a Map, so it is wrapped under a list key first;
        // objects are parsed as they are.
        return gson.fromJson(text.startsWith("[") ? "{\"list\":" + text + "}" : text, Map.class);
    }

    private static RecyclerView laidOut(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // An exact 480 by 4000 measure and layout make the RecyclerView create and bind child
        // views for its rows, which the helpers then read; the large height leaves room for the
        // rows to be laid out together.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static void texts(View v, int textId, List<String> out) {
        // A matching view is collected and not searched further, and only a visible one counts, so
        // a hidden text is left out.
        if (v.getId() == textId && v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), textId, out);
            }
        }
    }

    /** The texts of one view id in the list's rows, in order. */
    private static List<String> rows(Activity a, int listId, int textId) {
        List<String> out = new ArrayList<>();
        texts(laidOut(a, listId), textId, out);
        return out;
    }

    /** Taps the row of the list holding the text. */
    private static void tapRow(Activity a, int listId, String text) {
        RecyclerView list = laidOut(a, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> all = new ArrayList<>();
            // Both the contacts name id and the class name id are searched, so the same helper
            // serves the contacts lists and the classes list.
            texts(list.getChildAt(i), R.id.contacts_name, all);
            texts(list.getChildAt(i), R.id.className, all);
            if (all.contains(text)) {
                // Clicks the first row whose texts include the given one.
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no laid-out row holds the text.
        fail("no row " + text);
    }

    private static View findText(View v, String text) {
        // Returns the first TextView, depth-first, whose whole text equals the given one, or null
        // if there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the toolbar menu item's action directly, without opening the menu.
     */
    private static void menu(Activity a, int toolbarId, int itemId) {
        ((Toolbar) a.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The intent's class is set to the screen, so an intent captured from another screen can
        // be reused; setup() takes the activity through create, start and resume before it is
        // returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String orgNames(Map children) {
        List<String> names = new ArrayList<>();
        // Turns the orgs list of a children answer into a string such as [a, b] for a one-line
        // comparison.
        for (Map o : (List<Map>) children.get("orgs")) {
            names.add((String) o.get("name"));
        }
        return names.toString();
    }

    @Test
    public void theTreeShowsTheSeededLevelsAndASecondLevelsMembers() throws Exception {
        login("director");
        // o1 is the node the tree starts at, shown alone in the breadcrumb.
        SaasOrganizationActivity tree = start(SaasOrganizationActivity.class, new Intent().putExtra("topOrgId", "o1"));
        // waitFor is used because the rows arrive after the screen's server call; the label names
        // the state awaited.
        waitFor("the root's sub-orgs", () -> rows(tree, R.id.rv_main_list, R.id.contacts_name).equals(Arrays.asList("信息工程系", "机电工程系")));
        // the head count takes in the sub-orgs' people; an empty node shows none
        assertEquals(Arrays.asList("4人"), rows(tree, R.id.rv_main_list, R.id.contacts_other));
        assertEquals(Arrays.asList("示例职业学院"), rows(tree, R.id.rv_contacts_navigation, R.id.org_navi_name));
        assertTrue("a manager sees the manager's actions",
                ((Toolbar) tree.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_member).isVisible());

        tapRow(tree, R.id.rv_main_list, "信息工程系");
        waitFor("the second level", () -> rows(tree, R.id.rv_main_list, R.id.contacts_name).equals(Arrays.asList("软件技术2101班", "张明", "王芳")));
        // Every breadcrumb entry except the last carries a trailing arrow.
        assertEquals(Arrays.asList("示例职业学院  >", "信息工程系"), rows(tree, R.id.rv_contacts_navigation, R.id.org_navi_name));
        // The first value is the class node's head count; the other two are the members' roles.
        assertEquals(Arrays.asList("2人", "普通成员", "管理员"), rows(tree, R.id.rv_main_list, R.id.contacts_other));

        tapRow(tree, R.id.rv_main_list, "张明");
        // Tapping a person starts the detail screen instead of going down a level.
        Intent detail = shadowOf(tree).getNextStartedActivity();
        assertEquals(ContactConfig.ContactDetialActivity, detail.getComponent().getClassName());
        assertEquals("u1", detail.getStringExtra("userId"));

        // Tapping the first breadcrumb entry goes back to the root.
        laidOut(tree, R.id.rv_contacts_navigation).getChildAt(0).performClick();
        waitFor("back at the root", () -> rows(tree, R.id.rv_main_list, R.id.contacts_name).equals(Arrays.asList("信息工程系", "机电工程系")));
        assertEquals(Arrays.asList("示例职业学院"), rows(tree, R.id.rv_contacts_navigation, R.id.org_navi_name));
    }

    @Test
    public void aSubOrganisationAddedRenamedAndDeletedShowsOnTheServerAndInTheTree() throws Exception {
        login("director");
        SaasOrganizationActivity tree = start(SaasOrganizationActivity.class, new Intent().putExtra("topOrgId", "o1"));
        waitFor("the root", () -> rows(tree, R.id.rv_main_list, R.id.contacts_name).size() == 2);

        menu(tree, R.id.toolbar, R.id.add_sub_organization);
        // The menu action starts the add screen, whose intent is captured here and started by
        // hand.
        Intent toAdd = shadowOf(tree).getNextStartedActivity();
        SaasAddSubOrgActivity add = start(SaasAddSubOrgActivity.class, toAdd);
        assertEquals(Arrays.asList("示例职业学院"), rows(add, R.id.rv_contacts_navigation, R.id.org_navi_name));
        ((EditText) add.findViewById(R.id.input_org_name)).setText("经管系");
        add.findViewById(R.id.btn_finish).performClick();
        // The server is checked only after the add screen is finishing with result OK.
        waitFor("the add screen to close", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("[信息工程系, 机电工程系, 经管系]", orgNames(server("GET", "app/v1/saasorgs/o1/children")));

        // Results are not passed between these screens by themselves, so the add screen's result
        // is fed to the tree, which then shows the new node.
        shadowOf(tree).receiveResult(toAdd, Activity.RESULT_OK, null);
        waitFor("the new node in the tree", () -> rows(tree, R.id.rv_main_list, R.id.contacts_name).contains("经管系"));

        tapRow(tree, R.id.rv_main_list, "经管系");
        // Two breadcrumb entries mean the tree is now inside the new node.
        waitFor("inside the new node", () -> rows(tree, R.id.rv_contacts_navigation, R.id.org_navi_name).size() == 2);
        menu(tree, R.id.toolbar, R.id.edit_organization);
        Intent toEdit = shadowOf(tree).getNextStartedActivity();
        // The edit screen gets the current name through the orgName extra.
        assertEquals("经管系", toEdit.getStringExtra("orgName"));
        SaasEditOrgActivity edit = start(SaasEditOrgActivity.class, toEdit);
        ((EditText) edit.findViewById(R.id.input_org_name)).setText("经济管理系");
        menu(edit, R.id.toolbar, R.id.action_edit);
        waitFor("the edit screen to close", edit::isFinishing);
        assertEquals("[信息工程系, 机电工程系, 经济管理系]", orgNames(server("GET", "app/v1/saasorgs/o1/children")));
        // The edit screen's own result code and data go back to the tree, whose breadcrumb then
        // shows the new name.
        shadowOf(tree).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(Arrays.asList("示例职业学院  >", "经济管理系"), rows(tree, R.id.rv_contacts_navigation, R.id.org_navi_name));

        // Deleting asks for confirmation, and the dialog's positive button confirms it.
        menu(tree, R.id.toolbar, R.id.delete_organization);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the deletion the tree is back at the root.
        waitFor("back at the root without it", () -> rows(tree, R.id.rv_main_list, R.id.contacts_name).equals(Arrays.asList("信息工程系", "机电工程系")));
        assertEquals("[信息工程系, 机电工程系]", orgNames(server("GET", "app/v1/saasorgs/o1/children")));
    }

    /**
     * Looks the user up among the org's members on the server; a user who is not there fails the
     * test instead of reading as a non-manager.
     */
    private boolean managerOnServer(String orgId, String userId) throws Exception {
        for (Map u : (List<Map>) server("GET", "app/v1/saasorgs/" + orgId + "/children").get("users")) {
            if (userId.equals(u.get("id"))) {
                // The server marks a manager with the string 1.
                return "1".equals(u.get("isManager"));
            }
        }
        throw new AssertionError("no member " + userId);
    }

    @Test
    public void aManagerSetAndRemovedWithTheSwipeMenuShowsOnTheServer() throws Exception {
        login("director");
        // The edit screen lists the node's members with their swipe actions, so it is started
        // directly on o2.
        SaasEditOrgActivity edit = start(SaasEditOrgActivity.class, new Intent().putExtra("orgId", "o2").putExtra("orgName", "信息工程系"));
        waitFor("the node's members", () -> rows(edit, R.id.rv_main_list, R.id.contacts_name).equals(Arrays.asList("软件技术2101班", "张明", "王芳")));
        assertFalse(managerOnServer("o2", "u1"));

        // The swipe menu's buttons already exist in the laid-out row, so clicking the first 设置管理员
        // text needs no swipe; the role line at index 1 and the server then show the change for
        // u1.
        findText(laidOut(edit, R.id.rv_main_list), "设置管理员").performClick();
        waitFor("the row to say manager", () -> rows(edit, R.id.rv_main_list, R.id.contacts_other).get(1).equals("管理员"));
        assertTrue(managerOnServer("o2", "u1"));

        // The same row now offers 删除管理员, which turns the role back.
        findText(laidOut(edit, R.id.rv_main_list), "删除管理员").performClick();
        waitFor("the row to say member", () -> rows(edit, R.id.rv_main_list, R.id.contacts_other).get(1).equals("普通成员"));
        assertFalse(managerOnServer("o2", "u1"));
    }

    @Test
    public void myGroupsListTheUsersGroupsAndAGroupsMembersAndChoosingOneReturnsItsSession() throws Exception {
        login("teacher");
        // the contacts tab's "group" entry
        SaasMyGroupListActivity groups = start(SaasMyGroupListActivity.class, new Intent());
        waitFor("my groups", () -> rows(groups, R.id.rv_main_list, R.id.contacts_name).equals(Arrays.asList("信息工程系教师群")));

        tapRow(groups, R.id.rv_main_list, "信息工程系教师群");
        // Tapping a group starts the members screen, whose intent is captured and started by hand.
        Intent toMembers = shadowOf(groups).getNextStartedActivity();
        SaasGroupMemberActivity members = start(SaasGroupMemberActivity.class, toMembers);
        waitFor("the group's members", () -> rows(members, R.id.rv_member, R.id.contacts_name).equals(Arrays.asList("张明", "李华", "王芳", "赵强")));
        // browsing: a member opens the person, no choosing
        tapRow(members, R.id.rv_member, "李华");
        Intent person = shadowOf(members).getNextStartedActivity();
        assertEquals(ContactConfig.ContactDetialActivity, person.getComponent().getClassName());
        assertEquals("u2", person.getStringExtra("userId"));

        // forwarding picks a group
        SaasChoseMyGroupActivity choose = start(SaasChoseMyGroupActivity.class, new Intent().putExtra("IS_CHOOSE_GROUP", true));
        // Opened with IS_CHOOSE_GROUP, the group list finishes with a result instead of opening
        // the group's members.
        waitFor("groups to choose from", () -> rows(choose, R.id.rv_main_list, R.id.contacts_name).size() == 1);
        tapRow(choose, R.id.rv_main_list, "信息工程系教师群");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen group's chat session id comes back as sessionId.
        assertEquals("c2", shadowOf(choose).getResultIntent().getStringExtra("sessionId"));
    }

    @Test
    public void myClassesListClassesAndAClassesStudents() throws Exception {
        login("teacher");
        MyClassesActivity classes = start(MyClassesActivity.class, new Intent());
        // The classes list uses its own row ids, className and classStatus.
        waitFor("the classes", () -> rows(classes, R.id.class_recycler, R.id.className).equals(Arrays.asList("软件技术2101班", "网络技术2102班")));
        // Each status line gives the class's state and head count.
        assertEquals(Arrays.asList("在培 (2人)", "已培 (1人)"), rows(classes, R.id.class_recycler, R.id.classStatus));

        tapRow(classes, R.id.class_recycler, "软件技术2101班");
        Intent toStudents = shadowOf(classes).getNextStartedActivity();
        MyClassesMemberActivity students = start(MyClassesMemberActivity.class, toStudents);
        waitFor("the class's students", () -> rows(students, R.id.rv_member, R.id.contacts_name).equals(Arrays.asList("李华", "赵强")));
        tapRow(students, R.id.rv_member, "赵强");
        // Tapping a student starts a screen with that student's userId.
        assertEquals("u4", shadowOf(students).getNextStartedActivity().getStringExtra("userId"));
    }
}
