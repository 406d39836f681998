/*
 * Runs the sign-in, history and detail screens under Robolectric against the local test server,
 * which is started before each test and stopped after it. Each test first gets a password-grant
 * token and sets the user and category globals, then drives activities with taps, dialog item
 * clicks and forwarded activity results. Screens are checked by their text, and the server is
 * checked by calling it through ServerEngine. Answers come back on OkHttp threads, so waitFor
 * keeps idling the main looper until a condition holds. The listener caught by
 * ShadowAMapLocationClient is how openSignIn reports a fixed place to the screen.
 */
package creator.eamp.cc.sign;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.ServerEngine;
import creator.eamp.cc.sign.ui.activity.SignHistoryActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddActivity;
import creator.eamp.cc.sign.ui.activity.SignInDetailActivity;
import creator.eamp.cc.sign.ui.activity.SignInImageShowActivity;
import creator.eamp.cc.sign.ui.activity.SignInShowPositionActivity;
import creator.eamp.cc.sign.ui.activity.SignNearbyAddActivity;
import creator.eamp.cc.sign.ui.views.SigninCalendar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign screens against the server stand-in, started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location")
public class SignInTest {
    /**
     * Set only by openSignIn, so that a test can take the opened sign-in screen through pause,
     * stop and destroy itself.
     */
    private ActivityController<SignInAddActivity> signIn;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /** Signs in as the login does: the stand-in's oauth2 token, the user id and the category. */
    private void login(String user, String userId) throws Exception {
        // Every user gets the same password; the JSON body is parsed into a Map and only
        // access_token is kept from it.
        String body = new OkHttpClient().newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL
                + "oauth2/access_token?grant_type=password&username=" + user + "&password=123456").build()).execute().body().string();
        // Every test calls this before it builds any screen, so the token, user id and category
        // are in place before the screens' first requests.
        DE.setGlobalVar("C2_ACCESS_TOKEN", (String) new Gson().fromJson(body, Map.class).get("access_token"));
        DE.setUserId(userId);
        DE.setGlobalVar("categoryId", "cat1");
    }

    /** Runs the main looper until the condition holds (network answers come on OkHttp's threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 25 ms sleep each come to roughly ten seconds plus the idle time before
        // the AssertionError; if the condition throws, the exception ends the wait at once.
        for (int i = 0; i < 400; i++) {
            // Runs everything queued on the main looper, including callbacks posted back from
            // network threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** A call through the app's ServerEngine; its answer (result map). */
    private static Map rest(String method, String path, Map params, Map body) throws Exception {
        // The callback may run on another thread, so the queue hands its result map over to the
        // test thread.
        LinkedBlockingQueue<Map> answers = new LinkedBlockingQueue<>();
        ServerEngine.serverCallRest(method, path, params, body, (name, result, success, code, msg, callParams) -> {
            answers.add(result);
            return false;
        });
        // Waits up to ten seconds; a null here means no answer came, and the assertion names the
        // path.
        Map answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to " + path, answer);
        return answer;
    }

    /** A tap, a second after the last one (the screens drop taps closer than that). */
    private static void tap(View view) {
        // Moves the looper clock one second ahead so that the screen's gap check between taps
        // passes; the idle after the click runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The place AMap would report: the campus's administration building. */
    private static AMapLocation place() {
        // Latitude 25.770 and longitude 113.015, error code 0 for a good fix; the refusal test
        // picks a place 0.020° further north of this one.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(25.770);
        location.setLongitude(113.015);
        location.setProvince("湖南省");
        location.setCity("郴州市");
        location.setDistrict("苏仙区");
        location.setStreet("示例路");
        location.setNumber("1号");
        location.setPoiName("行政楼");
        location.setErrorCode(0);
        return location;
    }

    /** The live threads that tick a sign-in screen's clock. */
    private static Set<Thread> clocks() {
        // Looks at every live thread by its class's simple name; the refusal test compares the set
        // taken before the screen opened with the set after it is destroyed.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("CurrentTimeThread")).collect(Collectors.toSet());
    }

    private SignInAddActivity openSignIn() throws Exception {
        // An explicit intent as the app builds it; setup() takes the activity through create,
        // start, resume and visible.
        signIn = Robolectric.buildActivity(SignInAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInAddActivity.class)).setup();
        final SignInAddActivity activity = signIn.get();
        // Waits until the sign type label has text and the clock no longer begins with "--", that
        // is, until the first server data and the first clock tick have arrived.
        waitFor(() -> text(activity, R.id.signin_type).length() > 0 && !text(activity, R.id.current_time).startsWith("--"));
        // The listener is set while the screen is set up, so this must come after setup; it is
        // static, so it holds the one that was registered last.
        ShadowAMapLocationClient.listener.onLocationChanged(place());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the address, and the nearby-place picker gives back the place at lat/lon. */
    private void chooseNearby(SignInAddActivity activity, double lat, double lon) {
        tap(activity.findViewById(R.id.signin_address));
        // Takes the pending for-result start off the queue; it has to be the nearby-place picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignNearbyAddActivity.class.getName(), picker.intent.getComponent().getClassName());
        SignNearbyAddActivity nearby = Robolectric.buildActivity(SignNearbyAddActivity.class, picker.intent).setup().get();
        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(new PoiItem("p1", new LatLonPoint(lat, lon), "图书馆", "示例路3号"));
        // Hands the picker a result with one POI, as AMap's search callback would, so the list has
        // one row to click.
        nearby.onPoiSearched(PoiResult.createPagedResult(null, null, null, null, 20, 1, pois), 1000);
        ListView list = nearby.findViewById(R.id.nearby_list);
        // Clicking row 0 picks the only POI, and the picker sets its result code and intent.
        list.performItemClick(null, 0, 0);
        // Forwards the picker's result to the sign-in screen under the request it was started
        // with, as onActivityResult would.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(nearby).getResultCode(), shadowOf(nearby).getResultIntent());
    }

    /**
     * Covers the whole path: the sign-in screen opens on the device's place, a nearby place is
     * picked and survives a failed fix, a reason and a gallery photo are added, the sign-in is
     * submitted, and the record is found in today's history with its map and photo links.
     */
    @Test
    public void signInWithPlaceReasonAndPhotoShowsInThatDaysHistory() throws Exception {
        login("teacher", "u1");
        SignInAddActivity activity = openSignIn();
        assertEquals("行政楼", text(activity, R.id.signin_address_name));
        // the last of the seeded sign-ins (yesterday 17:35)
        assertTrue(text(activity, R.id.last_sign_time), text(activity, R.id.last_sign_time).startsWith("上次签到时间：17:35"));

        // This place is close enough to the device's place that the submit below goes through.
        chooseNearby(activity, 25.772, 113.016);
        assertEquals("图书馆", text(activity, R.id.signin_address_name));
        // a failed fix keeps the chosen place
        AMapLocation failed = new AMapLocation("gps");
        // Any code other than 0 makes the fix a failure; the next assertion shows that the picked
        // place is kept.
        failed.setErrorCode(12);
        ShadowAMapLocationClient.listener.onLocationChanged(failed);
        assertEquals("图书馆", text(activity, R.id.signin_address_name));

        tap(activity.findViewById(R.id.select_sign_type));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the reason at list position 1; the history row later shows this reason as "2".
        reasons.getListView().performItemClick(null, 1, 1);
        assertEquals("外出公干", text(activity, R.id.signin_type));

        // a photo from the gallery
        final RecyclerView pictures = activity.findViewById(R.id.up_pic);
        // With no photos yet, the first child of the list is the add tile; once the photo has come
        // the count goes from 1 to 2.
        tap(pictures.getChildAt(0));
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source dialog starts the gallery for a result.
        source.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // A real 40×30 PNG in the cache directory, returned as a file Uri, so the screen has an
        // image it can read and upload.
        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> pictures.getAdapter().getItemCount() == 2);

        tap(activity.findViewById(R.id.sign_add_text));
        // Submitting finishes the screen and starts the history screen; that intent is then used
        // to build it.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignHistoryActivity.class.getName(), next.getComponent().getClassName());

        final SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class, next).setup().get();
        final RecyclerView rows = history.findViewById(R.id.sign_his_detail);
        // the calendar header and today's one record
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Scrolling and then idling lays out the row, and findViewHolderForAdapterPosition gives
        // null for a row that is not laid out.
        rows.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("图书馆", ((TextView) row.findViewById(R.id.sign_history_title)).getText().toString());
        // The province, city and district come from place(), and the rest is the snippet of the
        // picked POI.
        assertEquals("湖南省郴州市苏仙区示例路3号", ((TextView) row.findViewById(R.id.sign_history_addr)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.sign_history_reason)).getText().toString());
        RecyclerView photos = row.findViewById(R.id.up_pic);
        // The history row lists only the uploaded photo, with no add tile.
        assertEquals(1, photos.getAdapter().getItemCount());

        // the photo opens full screen, the map icon the record's place
        photos.getChildAt(0).performClick();
        // The start is read from the application's queue, not from the history activity's.
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The full-screen URL points under the server's files path, which shows the photo was
        // uploaded.
        assertTrue(full.getStringExtra("fileUrl").startsWith(NetLibConfig.SERVER_PATH_HTTP + "files/"));
        // Building the viewer and the map screen with these intents checks that each one sets up
        // from them without throwing.
        Robolectric.buildActivity(SignInImageShowActivity.class, full).setup();
        tap(row.findViewById(R.id.sign_type));
        Intent place = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The latitude is passed as a string extra.
        assertEquals("25.77", place.getStringExtra("latitude"));
        Robolectric.buildActivity(SignInShowPositionActivity.class, place).setup();
    }

    @Test
    public void placeBeyondTheDistanceGuardIsRefused() throws Exception {
        login("teacher", "u1");
        // A snapshot taken before the screen opens, so that the clock thread it starts can be told
        // apart from any left by other tests.
        Set<Thread> earlier = clocks();
        SignInAddActivity activity = openSignIn();
        // about 2.2 km north of the device's place
        chooseNearby(activity, 25.790, 113.015);
        // 0.020° of latitude at about 111 km per degree is about 2.2 km, which is beyond the
        // screen's limit, so the submit shows a warning.
        tap(activity.findViewById(R.id.sign_add_text));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("无法签到"));
        assertFalse(activity.isFinishing());
        // Today's date with its dashes removed is the day segment of the path.
        String today = DateUtil.getCurrentDate().replace("-", "");
        // The server's list for today is empty, so nothing was saved.
        assertTrue(((List) rest("GET", "/app/v1/signins/day/" + today, null, null).get("data")).isEmpty());

        // leaving the screen stops its clock
        signIn.pause().stop().destroy();
        // Holds once every clock thread still alive was already there before the screen opened.
        waitFor(() -> earlier.containsAll(clocks()));
    }

    @Test
    public void calendarMarksTheServersDaysAndAsksForTheLastMonth() throws Exception {
        // A different user from the seeded one, so the month count comes only from the sign-in
        // posted below.
        login("student", "u2");
        Map<String, Object> signIn = new HashMap<>();
        signIn.put("signinPosition", "图书馆");
        // Posts the sign-in straight through ServerEngine, which makes this month's count 1.
        rest("POST", "/app/v1/signins", null, signIn);

        SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignHistoryActivity.class)).setup().get();
        waitFor(() -> text(history, R.id.tv_signin_num).length() > 0);
        assertEquals("本月签到1次", text(history, R.id.tv_signin_num));
        SigninCalendar calendar = history.findViewById(R.id.popupwindow_calendar);
        // Calendar cells are tagged with their date string; index 3 of the compound drawables is
        // the bottom one, which is set on a day that has a sign-in.
        TextView today = calendar.findViewWithTag(DateUtil.getCurrentDate());
        assertNotNull(today.getCompoundDrawables()[3]);

        // Going back a month makes the screen ask the server for that month's data.
        calendar.lastMonth();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from zero, so 1 is added; add() rolls January back to December of
        // the year before.
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月", text(history, R.id.tv_calendar_month));
        // the server's answer for that month has no sign-in
        waitFor(() -> text(history, R.id.tv_signin_num).equals("本月签到0次"));
    }

    @Test
    public void changedReasonOfARecordIsStored() throws Exception {
        login("teacher", "u1");
        // Opens the detail screen for the seeded record s1.
        SignInDetailActivity detail = Robolectric.buildActivity(SignInDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInDetailActivity.class).putExtra("signinId", "s1")).setup().get();
        waitFor(() -> text(detail, R.id.signin_time).length() > 0);
        // the reasons sheet, once the dictionary has come
        waitFor(() -> {
            // Each round taps the reason row again; a sheet that does not yet list the reason is
            // dismissed, so the next round gets a new sheet built from the dictionary as it is
            // then.
            tap(detail.findViewById(R.id.signin_reason_lin));
            Dialog sheet = ShadowDialog.getLatestDialog();
            ArrayList<View> items = new ArrayList<>();
            sheet.getWindow().getDecorView().findViewsWithText(items, "出差", View.FIND_VIEWS_WITH_TEXT);
            if (items.isEmpty()) {
                sheet.dismiss();
                return false;
            }
            // Clicks the first view that shows the reason; the next assertion checks that the
            // screen label changed.
            items.get(0).performClick();
            return true;
        });
        assertEquals("出差", text(detail, R.id.signin_reason));
        tap(detail.findViewById(R.id.summit_change));
        waitFor(detail::isFinishing);
        // The detail screen ends with RESULT_OK after the change is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Asks the server for s1 and takes the first entry of data.contents.
        Map record = (Map) ((List) ((Map) rest("GET", "/app/v1/signins", Collections.singletonMap("signinId", "s1"), null).get("data")).get("contents")).get(0);
        // The reason picked on the sheet is stored on the server as "3".
        assertEquals("3", record.get("signinReason"));
    }

    @Test
    public void recordWithoutPhotosShowsItsReasonNameAndOnlyTheAddTile() throws Exception {
        login("teacher", "u1");
        SignInDetailActivity detail = Robolectric.buildActivity(SignInDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInDetailActivity.class).putExtra("signinId", "s1")).setup().get();
        // the reason shows once both the record and the dictionary have come
        waitFor(() -> text(detail, R.id.signin_reason).length() > 0);
        // The record's reason code is shown by its dictionary name.
        assertEquals("正常上班", text(detail, R.id.signin_reason));
        RecyclerView photos = detail.findViewById(R.id.pic_horizontalListView);
        // With no photos, the only item is the add tile.
        assertEquals(1, photos.getAdapter().getItemCount());

        // the camera asks for its permission first and opens once it is granted
        tap(photos.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing the camera on the sheet asks for CAMERA before any capture starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Grants CAMERA in the shadow application first, so the permission state agrees with the
        // granted result passed in next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the screen starts an image capture for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(detail).getNextStartedActivityForResult().intent.getAction());
    }
}
