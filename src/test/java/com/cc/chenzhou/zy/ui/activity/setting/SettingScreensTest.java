/*
 * Runs the personal and settings screens one activity at a time under Robolectric, after
 * TestServer.login on a server started fresh for each test. Each test builds a screen with start,
 * types and clicks, then checks toasts, result codes and what the server's users and feedbacks
 * hold. A screen that opens another is followed by taking its next started intent and building the
 * target from it. Results go back through receiveResult. Lists are laid out at a fixed phone size
 * by laidOut, so row can find items by their text.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;
import com.cc.chenzhou.zy.ui.activity.login.LoginSetPhoneActivity;
import com.cc.chenzhou.zy.ui.activity.personal.MineInfoActivity;
import com.cc.chenzhou.zy.ui.activity.personal.MySetInfoActivity;
import com.cc.chenzhou.zy.ui.utils.DataCleanManager;
import com.cc.chenzhou.zy.ui.views.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.login;
import static stubs.server.TestServer.waitFor;

/**
 * The me and setting screens as the app starts them, after a login on the launcher, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Set before each test; serverUser and TestServer.list read the app's stored changes from it.
     */
    private CampusServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen's views are ready
     * when start returns.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy the wait.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list laid out on a phone-sized screen, so its rows exist. */
    private static RecyclerView laidOut(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // A fixed 480 by 4000 layout creates the rows that fit in that height. Rows below 4000
        // pixels would still be missing, and row would not find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The row whose view textId reads title. */
    private static View row(Activity a, int listId, int textId, String title) {
        RecyclerView list = laidOut(a, listId);
        // Only laid-out children are checked. The first row whose textId view reads exactly title
        // is returned; rows without that view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The me screen of old (PersonFragment in MySetInfoActivity) and the screen its row opens. */
    private static Intent fromPersonRow(String title) {
        // Built with an empty intent. The returned value is whatever the row's click started, or
        // null when the click started nothing.
        MySetInfoActivity me = start(MySetInfoActivity.class, new Intent());
        row(me, R.id.main_list, R.id.set_main_text, title).performClick();
        return shadowOf(me).getNextStartedActivity();
    }

    private Map<String, Object> serverUser(String id) {
        // Returns the server's own map for that user, so values read reflect what the app stored.
        for (Map<String, Object> u : TestServer.list(server, "users")) {
            if (id.equals(u.get("id"))) {
                return u;
            }
        }
        throw new AssertionError("no user " + id);
    }

    @Test
    public void phoneChangeWithTheServersSmsCodeStoresTheNewPhone() throws Exception {
        login("teacher");
        // the me tab's row
        EditInfoActivity edit = start(EditInfoActivity.class, new Intent().putExtra("extra_1", 4));
        // Shows the seed phone number of the logged-in teacher.
        assertEquals("您当前手机号:13800000001", text(edit, R.id.cur_phone_text));
        edit.findViewById(R.id.change_phone).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(LoginSetPhoneActivity.class.getName(), next.getComponent().getClassName());

        LoginSetPhoneActivity phone = start(LoginSetPhoneActivity.class, next);
        type(phone, R.id.edit_new_phone, "13900000009");
        // The SMS code is requested first, and the toast confirms the server accepted the request
        // before a code is typed.
        phone.findViewById(R.id.yzm_btn).performClick();
        waitForToast("短信码发送成功!");
        // The test expects the server to accept 123456 as the code for the new number.
        type(phone, R.id.yzm_edit, "123456");
        phone.findViewById(R.id.submit_btn).performClick();
        waitFor("the phone screen to close", phone::isFinishing);

        assertEquals("13900000009", serverUser("u1").get("phone"));
        assertEquals("13900000009", DE.getGlobalVar("phone"));
        // The same result code the phone screen set is fed back to the edit screen, which then
        // shows the new number.
        assertEquals(1110, shadowOf(phone).getResultCode());
        shadowOf(edit).receiveResult(next, 1110, null);
        assertEquals("您当前手机号:13900000009", text(edit, R.id.cur_phone_text));
    }

    @Test
    public void passwordChangeRefusesAWrongOldOneAndLogsOutAfterTheRightOne() throws Exception {
        login("teacher");
        RevisePasswordActivity pwd = start(RevisePasswordActivity.class, new Intent().setType("change_pwd"));
        type(pwd, R.id.old_pwd, "654321");
        type(pwd, R.id.new_pwd, "abc1234");
        type(pwd, R.id.require_pwd, "abc1234");
        pwd.findViewById(R.id.submit_btn).performClick();
        waitForToast("原密码错误");
        assertFalse(pwd.isFinishing());
        // A wrong old password must leave the server's stored password at its seed value 123456.
        assertEquals("123456", serverUser("u1").get("password"));

        // idleFor moves the main looper's clock on one second and runs any tasks due in that span
        // before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(pwd, R.id.old_pwd, "123456");
        pwd.findViewById(R.id.submit_btn).performClick();
        waitForToast("修改密码成功！");
        assertEquals("abc1234", serverUser("u1").get("password"));
        // After the right change, the login screen is started, this screen finishes and the user
        // is logged out.
        Intent login = shadowOf(pwd).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
        assertTrue(pwd.isFinishing());
        assertFalse(DE.isLogin());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        login("teacher");
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        RecyclerView types = feedback.findViewById(R.id.rv_type);
        // An AT_MOST height lets the type list size itself up to 800. Position 3 must be laid out
        // for findViewHolderForAdapterPosition to return it.
        types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        types.layout(0, 0, 480, 800);
        types.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_type).performClick();
        type(feedback, R.id.text_feedback_content, " 打不开课表 ");
        // The typed text is seven characters with its two spaces, but the counter shows 5/200, so
        // the count is taken after trimming; the stored contentMsg is trimmed the same way.
        assertEquals("5/200", text(feedback, R.id.tv_word_count));
        feedback.findViewById(R.id.tv_commit).performClick();
        waitFor("the feedback screen to close", feedback::isFinishing);

        assertEquals("提交成功,感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> sent = TestServer.list(server, "feedbacks");
        Map<String, Object> last = sent.get(sent.size() - 1);
        assertEquals("u1", last.get("userId"));
        // The chosen position 3 reaches the server as the string "3".
        assertEquals("3", last.get("type"));
        assertEquals("打不开课表", last.get("contentMsg"));
    }

    @Test
    public void aNewerServerVersionOpensTheUpdateDialogAndAForcedOneLeavesOnlyUpdateOrExit() throws Exception {
        login("teacher");
        // Filled before AboutActivity is built, so its version check already sees version 2 and
        // shows the mark.
        Map<String, Object> version = TestServer.fixed(server, "GET /app/v1/logins/version");
        version.put("versionCode", 2);
        version.put("versionName", "2.0.0");
        version.put("versionContent", "修复了已知问题");
        AboutActivity about = start(AboutActivity.class, new Intent());
        waitFor("the new-version mark", () -> about.findViewById(R.id.imageview_new_msssage).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.check_version_rl).performClick();
        Intent check = shadowOf(about).getNextStartedActivity();
        VersionCheckActivity dialog = start(VersionCheckActivity.class, check);
        waitFor("the new version", () -> "V2.0.0".equals(text(dialog, R.id.textview_new_version)));
        assertEquals("修复了已知问题", text(dialog, R.id.new_version_des_one));
        assertEquals("以后再说", text(dialog, R.id.new_version_cancel));

        // Changing the same answer map and building a second dialog from a copy of the check
        // intent makes the new check see a forced install.
        version.put("isMustInstall", "Y");
        VersionCheckActivity forced = start(VersionCheckActivity.class, new Intent(check));
        waitFor("the forced update", () -> "退出".equals(text(forced, R.id.new_version_cancel)));
        assertEquals("立即更新", text(forced, R.id.new_version_confirm));
        forced.findViewById(R.id.new_version_cancel).performClick();
        // Leaving a forced update starts MainActivity with the type clearApp and finishes the
        // dialog.
        Intent exit = shadowOf(forced).getNextStartedActivity();
        assertEquals("com.cc.chenzhou.zy.ui.activity.main.MainActivity", exit.getComponent().getClassName());
        assertEquals("clearApp", exit.getType());
        assertTrue(forced.isFinishing());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        login("teacher");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "page.tmp"))) {
            out.write(new byte[3072]);
        }
        String before = DataCleanManager.getTotalCacheSize(RuntimeEnvironment.getApplication());
        // 0.00B is the formatted size of an empty cache; the 3072 bytes written make the size
        // differ from it.
        assertNotEquals("0.00B", before);
        MySetInfoActivity me = start(MySetInfoActivity.class, new Intent());
        View clear = row(me, R.id.main_list, R.id.set_main_text, "清理缓存");
        assertEquals(before, ((TextView) clear.findViewById(R.id.set_main_content)).getText().toString());
        clear.performClick();
        assertEquals("缓存清理完毕!", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00B", DataCleanManager.getTotalCacheSize(RuntimeEnvironment.getApplication()));
        // The row is found again after the click, since the list is rebound; its size text is then
        // empty.
        clear = row(me, R.id.main_list, R.id.set_main_text, "清理缓存");
        assertEquals("", ((TextView) clear.findViewById(R.id.set_main_content)).getText().toString());
    }

    @Test
    public void aRoleSwitchReloadsTheUserOfTheNewCategory() throws Exception {
        login("teacher");
        Intent company = fromPersonRow("切换角色");
        // The role row starts the detail screen with the type company, which lists the categories
        // to switch to.
        assertEquals("company", company.getType());
        LoginUserDetailInfoActivity roles = start(LoginUserDetailInfoActivity.class, company);
        waitFor("the categories", () -> ((RecyclerView) roles.findViewById(R.id.setting_list)).getAdapter().getItemCount() == 2);
        row(roles, R.id.setting_list, R.id.item_title, "示例职业学院继续教育学院").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts the main screen only after the server answers, so the test waits for
        // the start.
        waitFor("the main screen", () -> shadowOf(roles).peekNextStartedActivity() != null);

        Intent main = shadowOf(roles).getNextStartedActivity();
        assertEquals("com.cc.chenzhou.zy.ui.activity.main.MainActivity", main.getComponent().getClassName());
        assertEquals("switchRole", main.getType());
        // The switch stores the new category, its name and the login user's company value.
        assertEquals("cat2", DE.getGlobalVar("categoryId"));
        assertEquals("示例职业学院继续教育学院", DE.getGlobalVar("companyName"));
        assertEquals("示例职业学院继续教育学院", LoginUserHelper.getLoginUser(DE.getUserId()).getValue("company"));
    }

    @Test
    public void aProfileFieldEditedIsStoredByTheServerAndShown() throws Exception {
        login("teacher");
        MySetInfoActivity me = start(MySetInfoActivity.class, new Intent());
        // The profile card opens the detail screen, whose next started intent is used to build it.
        me.findViewById(R.id.card_view).performClick();
        LoginUserDetailInfoActivity profile = start(LoginUserDetailInfoActivity.class, shadowOf(me).getNextStartedActivity());
        waitFor("the profile", () -> ((RecyclerView) profile.findViewById(R.id.setting_list)).getAdapter().getItemCount() > 0);
        row(profile, R.id.setting_list, R.id.item_title, "邮箱").performClick();
        Intent field = shadowOf(profile).getNextStartedActivity();

        EditInfoActivity edit = start(EditInfoActivity.class, field);
        assertEquals("zhangming@school.example", text(edit, R.id.edit_info));
        type(edit, R.id.edit_info, "zm@campus.example");
        ((Toolbar) edit.findViewById(R.id.toolbar_edit)).getMenu().performIdentifierAction(R.id.modify_button, 0);
        waitFor("the edit to close", edit::isFinishing);
        assertEquals("zm@campus.example", serverUser("u1").get("email"));

        // An OK result makes the profile load its fields again. The row text changes only after
        // the server answers, hence the wait.
        shadowOf(profile).receiveResult(field, Activity.RESULT_OK, null);
        waitFor("the new e-mail", () -> "zm@campus.example".equals(((TextView) row(profile, R.id.setting_list, R.id.item_title, "邮箱")
                .findViewById(R.id.text_content)).getText().toString()));
    }

    @Test
    public void savingTheOwnInfoUneditedKeepsWhatTheServerHolds() throws Exception {
        login("teacher");
        MineInfoActivity info = start(MineInfoActivity.class, new Intent());
        ((Toolbar) info.findViewById(R.id.mine_info_toolbar)).getMenu().performIdentifierAction(R.id.modify_save, 0);
        waitFor("the save", info::isFinishing);
        // Each field is compared with its seed value, so a save without edits must not blank or
        // change any of them.
        Map<String, Object> user = serverUser("u1");
        assertEquals("张明", user.get("name"));
        assertEquals("zhangming@school.example", user.get("email"));
        assertEquals("1", user.get("sex"));
        assertEquals("lecturer", user.get("position"));
    }

    @Test
    public void updateDialogsCancelStopsWithoutDownloadingAgain() {
        // A one-element array lets the listener lambda count its calls.
        int[] downloads = {0};
        UpdateDialog dialog = new UpdateDialog(start(AboutActivity.class, new Intent()));
        dialog.setDialogBtnClickListener(() -> downloads[0]++);
        dialog.show();
        TextView button = dialog.findViewById(R.id.tv_download);
        // The first click starts the download and relabels the button 取消. The second click cancels
        // and closes the dialog without calling the listener again, so the count stays at 1.
        button.performClick();
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertEquals(1, downloads[0]);
        assertFalse(dialog.isShowing());
    }
}
