/*
 * Tests the screens that the home page's cards and the app centre open: the notice list's paging
 * and a notice's detail, confirming a PC login by QR code, and opening apps while the server
 * records their use. Each test starts the server before it and stops it after. Tests add to, or
 * watch, lists that TestServer.list returns from the server, and log in with login(...) before
 * building screens. Screens are built with Robolectric from the intents the app starts, and
 * waitFor polls until each asynchronous load has finished.
 */
package com.cc.chenzhou.zy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.Auth2PcActivity;
import com.cc.chenzhou.zy.ui.activity.work.NotiApprovalActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.activity.work.NotiDetailActivity;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;
import com.cc.chenzhou.zy.ui.utils.QrAnalyzeUtil;
import com.cc.chenzhou.zy.viewmodel.PubAccountModle;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.config.NetLibConfig;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.sign.ui.activity.SignInAddActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.login;
import static stubs.server.TestServer.waitFor;

/**
 * What the home page's cards and the app centre open (notices, PC login by QR), started as the app
 * starts them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Kept so the tests can reach the server's data lists.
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

    private static int rows(RecyclerView list) {
        // Returns 0 until the adapter is set, so waitFor can poll before the list is ready.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A pull up on the refresh layout (the list is at its end). */
    private static void pullUp(View refreshLayout) {
        // All three events share one timestamp at x 100. The finger goes down at y 400 and moves
        // up through 200 to 100, an upward drag of 300 pixels.
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}}) {
            // obtain takes the down time, event time, action, x, y and meta state; the action and
            // y come from the row of the array.
            MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0);
            refreshLayout.onTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void noticeListLoadsTheNextPageAndANoticeOpensWithItsTitle() throws Exception {
        List<Map<String, Object>> notices = TestServer.list(server, "notices");
        // The 23 notices added here, together with the seeded ones, make up the 25 rows expected
        // once the second page of 20 has loaded.
        for (int i = 1; i <= 23; i++) {
            Map<String, Object> n = new Gson().fromJson("{\"bt\":\"通知" + i + "\",\"cjsj\":\"2024-03-01 08:00:00\",\"qcdwmc\":\"教务处\",\"nr\":\"<p>正文</p>\"}", Map.class);
            n.put("tzggid", "p" + i);
            notices.add(n);
        }
        login("teacher");

        // TyntViewHolder's "all"
        NotiApprovalActivity list = Robolectric.buildActivity(NotiApprovalActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_tynt);
        waitFor("the first page", () -> rows(rows) == 20);
        // Scrolling to row 19, the first page's last row, puts the list at its end, which pullUp
        // requires.
        rows.scrollToPosition(19);
        pullUp(list.findViewById(R.id.refreshLayout));
        waitFor("the second page", () -> rows(rows) == 25);
        // the list stays where it was scrolled to
        assertTrue(((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        rows.scrollToPosition(0);

        // Waits until row 0 has a laid-out view holder after scrolling back to the top.
        waitFor("the first row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NotiDetailActivity.class.getName(), open.getComponent().getClassName());
        // The first row is the seeded notice n1, not one of the p ids added above, so the seeded
        // notice stays first.
        assertEquals("n1", open.getStringExtra("id"));

        NotiDetailActivity detail = Robolectric.buildActivity(NotiDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.tv_notice_title);
        // The title loads asynchronously, so the test waits until it is non-empty.
        waitFor("the notice", () -> title.getText().length() > 0);
        assertEquals("关于开展期中教学检查的通知", title.getText().toString());
    }

    @Test
    public void aScannedPcLoginCodeIsConfirmedOnceThenSaysItExpired() throws Exception {
        login("teacher");
        // The home tab's scan hands the text to QrAnalyzeUtil and opens what its answer names.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answer = new ArrayList<>();
        QrAnalyzeUtil.getInstance(home).analyzeQrCode(NetLibConfig.SERVER_PATH_HTTP + "cas/qrCodeLogin.jsp?uuid=pc-1",
                (isEampCode, qrCode) -> answer.add(isEampCode + " " + qrCode));
        waitFor("the scan's answer", () -> !answer.isEmpty());
        String link = answer.get(0).substring("true ".length());
        assertTrue(answer.get(0), answer.get(0).startsWith("true ") && link.contains("qrCodeLogin.jsp"));
        // The uuid is read from the link's query with StrUtils.URLRequest and passed as the
        // screen's extra.
        Intent pcLogin = new Intent(home, Auth2PcActivity.class).putExtra("uuid", StrUtils.URLRequest(link).get("uuid"));

        Auth2PcActivity confirm = Robolectric.buildActivity(Auth2PcActivity.class, pcLogin).setup().get();
        Button button = confirm.findViewById(R.id.app_scan_btn);
        button.performClick();
        waitFor("the confirmation", () -> "已登录".equals(button.getText().toString()));
        // Reads the code's state straight from the server: it must be confirmed and bound to the
        // logged-in user's id.
        String qr = new OkHttpClient().newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL + "oauth2/qrcode/pc-1").build())
                .execute().body().string();
        Map state = new Gson().fromJson(qr, Map.class);
        assertEquals("confirmed", state.get("status"));
        assertEquals(DE.getUserId(), state.get("userId"));

        // The same code once more: the server refuses it and the screen says so.
        Auth2PcActivity again = Robolectric.buildActivity(Auth2PcActivity.class, pcLogin).setup().get();
        again.findViewById(R.id.app_scan_btn).performClick();
        waitFor("the refusal", again::isFinishing);
        assertEquals("二维码已失效,请重新扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppOpensAtItsScreenAndTheServerRecordsItsUse() throws Exception {
        login("teacher");
        // The app centre's tiles are the apps the server lists.
        new PubAccountModle().fetchAllPublicAccount();
        // Waits for a4 to be stored locally, the sign that the app list has been fetched.
        waitFor("the apps", () -> PublicAccountHelper.getPublicById("a4") != null);
        Activity centre = Robolectric.buildActivity(Activity.class).setup().get();

        PubJumpUtils.pubJumpTo(centre, PublicAccountHelper.getPublicById("a3"));
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(EampWebActivity.class.getName(), web.getComponent().getClassName());
        // a3 opens the web screen with the url of the third app in the server's list (index 2).
        assertEquals(TestServer.list(server, "apps").get(2).get("url"), web.getStringExtra("url"));
        PubJumpUtils.pubJumpTo(centre, PublicAccountHelper.getPublicById("a4"));
        assertEquals(SignInAddActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // The first user's recent list on the server grows as uses are recorded; the test waits
        // for four entries, with a3 and a4 in either order among the first two.
        List recent = (List) TestServer.list(server, "users").get(0).get("recent");
        waitFor("the uses", () -> recent.size() == 4);
        assertTrue(recent.subList(0, 2).containsAll(Arrays.asList("a3", "a4")));
    }
}
