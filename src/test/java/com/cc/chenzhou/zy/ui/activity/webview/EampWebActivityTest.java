/*
 * Drives EampWebActivity under Robolectric against a local test server, logged in as "teacher",
 * and calls its "ecloud" JavaScript interface by reflection the way page script would. Each test
 * opens the screen with open(), invokes a bridge method with a JSON string through call(), and
 * then answer() waits until the WebView's last loaded URL starts with the callback name and parses
 * the JSON inside the parentheses. The server is started and logged into before each test and
 * stopped after it, so every test starts from the same server state and user. Round trips to other
 * activities are completed by hand through onActivityResult, and the location test swaps AMap's
 * client for a shadow that keeps its listener.
 */
package com.cc.chenzhou.zy.ui.activity.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.nets.config.NetLibConfig;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.login;
import static stubs.server.TestServer.waitFor;

/**
 * The web screen and its JS bridge "ecloud", called as a page calls it; the answers are what the
 * screen hands back to the page with loadUrl("javascript:callback(json)").
 */
@RunWith(RobolectricTestRunner.class)
public class EampWebActivityTest {
    /**
     * Shared by answer() and the download test; it parses into plain maps and lists, and any JSON
     * number comes back as a Double.
     */
    private final Gson gson = new Gson();

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        // Logging in needs the server already running; the user id "u1" and category "cat1"
        // checked in the userInfo test belong to this user.
        login("teacher");
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    private static EampWebActivity open(Intent extras) {
        // setup() runs create, start and resume, so the toolbar, progress bar and WebView exist
        // before a test touches them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EampWebActivity.class).putExtras(extras);
        return Robolectric.buildActivity(EampWebActivity.class, intent).setup().get();
    }

    private static EampWebActivity open() {
        // The default page and title that the first test expects to find in the WebView and on the
        // toolbar.
        return open(new Intent().putExtra("url", "http://127.0.0.1/web/page").putExtra("title", "课表"));
    }

    private static ShadowWebView web(EampWebActivity a) {
        // The shadow exposes the registered JS interfaces, the WebView and chrome clients, the
        // last loaded URL, and the reload and goBack counts.
        return shadowOf((WebView) a.findViewById(R.id.and_webview));
    }

    /** Calls a bridge method the way the page's script does. */
    private static void call(EampWebActivity a, String method, String json) throws Exception {
        // Finds the object registered under "ecloud"; getMethod only finds public methods that
        // take a single String, which is how the page passes its JSON.
        Object bridge = web(a).getJavascriptInterface("ecloud");
        Method m = bridge.getClass().getMethod(method, String.class);
        // Lets the reflective call through even when the bridge's class itself is not public.
        m.setAccessible(true);
        // Runs on the test thread; an exception from the bridge arrives wrapped in
        // InvocationTargetException.
        m.invoke(bridge, json);
    }

    /** The JSON the screen answered the page's callback with, once it has. */
    private Object answer(EampWebActivity a, String callback) throws InterruptedException {
        // For callback "me" the prefix is "javascript:me(", so a screen answering
        // "javascript:me({...})" matches.
        String prefix = "javascript:" + callback + "(";
        // String.valueOf turns a not-yet-loaded null URL into the text "null", so the check fails
        // instead of throwing.
        waitFor(callback, () -> String.valueOf(web(a).getLastLoadedUrl()).startsWith(prefix));
        String js = web(a).getLastLoadedUrl();
        // Cuts off the prefix and the single closing parenthesis, leaving only the JSON, for
        // example "{\"userId\":\"u1\"}".
        return gson.fromJson(js.substring(prefix.length(), js.length() - 1), Object.class);
    }

    @Test
    public void pageOpensWithItsTitleGetsTheBridgeScriptAndReloadsAndGoesBack() throws Exception {
        EampWebActivity a = open();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("课表", toolbar.getTitle().toString());
        assertEquals("http://127.0.0.1/web/page", web(a).getLastLoadedUrl());
        // Progress 40 shows the bar and 100 hides it; the calls go straight to the chrome client
        // the screen registered.
        web(a).getWebChromeClient().onProgressChanged((WebView) a.findViewById(R.id.and_webview), 40);
        assertEquals(View.VISIBLE, a.findViewById(R.id.myProgressBar).getVisibility());
        web(a).getWebChromeClient().onProgressChanged((WebView) a.findViewById(R.id.and_webview), 100);
        assertEquals(View.GONE, a.findViewById(R.id.myProgressBar).getVisibility());
        // the finished page gets web_ability.js, which wraps the bridge
        web(a).getWebViewClient().onPageFinished((WebView) a.findViewById(R.id.and_webview), "http://127.0.0.1/web/page");
        assertTrue(web(a).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web(a).getLastLoadedUrl().contains("window.ecloud[method]"));
        // a link to another site leaves the app, one on the same site stays in the page
        WebView view = a.findViewById(R.id.and_webview);
        // true means the WebView does not load the link itself; the screen starts an activity
        // whose data is that URL.
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/x"));
        assertEquals("http://other.example/x", shadowOf(a).getNextStartedActivity().getDataString());
        // A link on the same host returns false, so the WebView loads it in place.
        assertFalse(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/web/page2"));

        // The toolbar's refresh item reloads the WebView once.
        toolbar.getMenu().performIdentifierAction(R.id.refresh, 0);
        assertEquals(1, web(a).getReloadInvocations());
        // With two history entries pushed there is a page to go back to, and the back press is
        // counted as one goBack on the WebView.
        web(a).pushEntryToHistory("http://127.0.0.1/web/page");
        web(a).pushEntryToHistory("http://127.0.0.1/web/page2");
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
    }

    @Test
    public void userInfoAnswersTheLoggedInUser() throws Exception {
        EampWebActivity a = open();
        // The page sends only a callback name; the answer is filled from the logged-in user.
        call(a, "and_oc_userInfo", "{\"callback\":\"me\"}");
        Map me = (Map) answer(a, "me");
        assertEquals("u1", me.get("userId"));
        assertEquals("张明", me.get("userName"));
        assertEquals("cat1", me.get("categoryId"));
    }

    @Test
    public void chooseContactsReturnsTheChosenUsersToTheCallback() throws Exception {
        EampWebActivity a = open();
        // the page names users already checked: the chooser opens with them chosen
        call(a, "and_oc_chooseContacts", "{\"callback\":\"picked\",\"checkUsers\":[\"u2\",\"u4\"]}");
        // The chooser is started asynchronously, so this waits for it before taking it.
        waitFor("the chooser", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyUserChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());

        // Built from the screen's own intent, so the chooser gets the checkUsers list the page
        // sent.
        MyUserChooseActivity choose = Robolectric.buildActivity(MyUserChooseActivity.class, chooser.intent).setup().get();
        // one taken off the chosen strip, then confirmed
        RecyclerView strip = choose.findViewById(R.id.rc_contacts_peoples_selector);
        // The strip must be measured and laid out before it creates view holders; without this
        // findViewHolderForAdapterPosition returns null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 100);
        // Clicking position 1 takes one of the two preselected users off, leaving a single user,
        // u2, for the answer.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((Toolbar) choose.findViewById(R.id.create_toolbar)).getMenu().performIdentifierAction(R.id.action_mult_select, 0);
        assertTrue(choose.isFinishing());
        // The result is handed back with the request code the screen used, because the two
        // activities here are built separately.
        a.onActivityResult(chooser.requestCode, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        Map answer = (Map) answer(a, "picked");
        assertEquals(true, answer.get("confirm"));
        List<Map> users = (List<Map>) answer.get("users");
        assertEquals(1, users.size());
        assertEquals("u2", users.get(0).get("emp_id"));
        assertEquals("李华", users.get(0).get("emp_name"));
    }

    @Test
    public void uploadImagesAnswersWithTheServersUrls() throws Exception {
        // All the permissions are granted up front, so the gallery pick is started straight away,
        // as the next line expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        EampWebActivity a = open();
        call(a, "and_oc_uploadImg", "{\"imgCount\":1,\"callback\":\"uploaded\"}");
        // No wait here, so the gallery intent has to be started by the time call() returns.
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        // Writes a real 64 by 48 PNG with the JVM's ImageIO, so the screen has an image file to
        // read and upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        a.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // One entry per uploaded image; imgCount 1 gives exactly one.
        List<Map> answer = (List<Map>) answer(a, "uploaded");
        assertEquals(1, answer.size());
        String url = (String) answer.get(0).get("fileUrl");
        assertTrue(url, url.contains("/files/"));
        // the url gives back a picture
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertTrue(stored.length > 0);
    }

    /** Keeps the listener the screen gives AMap's client (AMap's servers can't be reached here). */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * Static, so the test can reach the listener the screen registered on its own client
         * instance.
         */
        static AMapLocationListener listener;

        @Implementation
        protected void setLocationListener(AMapLocationListener locationListener) {
            listener = locationListener;
        }
    }

    @Test
    @Config(shadows = ShadowLocationClient.class, instrumentedPackages = "com.amap.api.location")
    public void locationAnswerCarriesThePlaceAMapReports() throws Exception {
        EampWebActivity a = open();
        call(a, "and_oc_getLocation", "{\"callback\":\"located\"}");
        AMapLocation place = new AMapLocation("gps");
        place.setLatitude(25.770);
        place.setLongitude(113.015);
        place.setCity("郴州市");
        place.setAddress("湖南省郴州市苏仙区");
        // Delivers the fix directly to the screen's listener, as AMap would after a location
        // request.
        ShadowLocationClient.listener.onLocationChanged(place);
        Map answer = (Map) answer(a, "located");
        assertEquals("郴州市", answer.get("city"));
        assertEquals("湖南省郴州市苏仙区", answer.get("address"));
        // The latitude 25.770 comes back as the string "25.77", so the screen sends coordinates as
        // text, not JSON numbers.
        assertEquals("25.77", answer.get("latitude"));
        assertEquals("113.015", answer.get("longitude"));
    }

    @Test
    public void taskSignInReachesTheServerAndAnswersThePage() throws Exception {
        EampWebActivity a = open();
        call(a, "and_oc_sign", "{\"taskId\":\"t1\",\"taskDayId\":\"d1\",\"callback\":\"signed\"}");
        // The result is compared with the string "true", not a boolean.
        assertEquals("true", ((Map) answer(a, "signed")).get("result"));
    }

    @Test
    public void coursePageWeekPickerLoadsTheChosenWeek() throws Exception {
        // The "course" type with week and maxWeek extras switches the screen to the week-title
        // header.
        EampWebActivity a = open(new Intent().putExtra("url", "http://portal.example/index-m.html#/course/five?week=3")
                .putExtra("type", "course").putExtra("maxWeek", "20").putExtra("week", "3"));
        assertEquals("第3周", ((TextView) a.findViewById(R.id.course_title_tv)).getText().toString());
        a.findViewById(R.id.course_title_ll).performClick();
        // Clicking the title opens a PopupWindow whose content holds the list of weeks.
        RecyclerView weeks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        weeks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        weeks.layout(0, 0, 480, 800);
        // Positions start at week 1, so position 4 is week 5.
        weeks.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.textView).performClick();
        // Only the week query value changes, from week=3 to week=5; the rest of the URL is kept.
        assertEquals("http://portal.example/index-m.html#/course/five?week=5", web(a).getLastLoadedUrl());
        assertEquals("第5周", ((TextView) a.findViewById(R.id.course_title_tv)).getText().toString());
        // seven days keeps the week
        a.findViewById(R.id.course_title_7).performClick();
        // Changing the path from five to seven keeps week=5.
        assertEquals("http://portal.example/index-m.html#/course/seven?week=5", web(a).getLastLoadedUrl());
    }

    @Test
    public void downloadFileSavesTheServersFileAndClosesItsProgress() throws Exception {
        byte[] bytes = "第一周教学安排".getBytes("UTF-8");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "plan.txt", RequestBody.create(MediaType.parse("text/plain"), bytes)).build();
        // Uploaded with a plain client and no Authorization header, to get a URL the screen can
        // download from.
        String up = new OkHttpClient().newCall(new Request.Builder().url(NetLibConfig.SERVER_PATH_HTTP + "app/v1/files/upload")
                .post(body).build()).execute().body().string();
        String url = (String) gson.fromJson(up, Map.class).get("fileUrl");
        EampWebActivity a = open();
        // Sends fileUrl with no callback; the outcome is checked through the dialog and the saved
        // file.
        call(a, "and_oc_downloadFile", "{\"fileUrl\":\"" + url + "\"}");
        // The progress dialog must already be showing once the call returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the progress to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        // saved in the download folder under the time it came, the url's path having no suffix
        File[] saved = new File(StorageEngine.getFilePath(), "Dabie").listFiles();
        assertEquals(1, saved.length);
        // Exactly one file is saved, and its bytes equal the uploaded UTF-8 text.
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(saved[0].toPath())));
    }
}
