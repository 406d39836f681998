/*
 * Drives the registration and self sign-up screens under Robolectric against a local test server
 * that is started before each test and stopped after it. Each screen is built from the intent that
 * the previous screen started, so every step reads the extras it would get in the app. The helpers
 * wait for a screen's loading dialog, fetch the next started intent, type into fields with focus
 * and pick items from list dialogs. The sign-up test ends by reading the server's stored
 * registration and checking every field that the steps filled in.
 */
package com.cc.chenzhou.zy.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.register.RegisterStepFour;
import com.cc.chenzhou.zy.ui.activity.login.register.RegisterStepOne;
import com.cc.chenzhou.zy.ui.activity.login.register.RegisterStepThree;
import com.cc.chenzhou.zy.ui.activity.login.register.RegisterStepTwo;
import com.cc.chenzhou.zy.ui.activity.login.signin.SignInFinishedActivity;
import com.cc.chenzhou.zy.ui.activity.login.signin.SignInFourActivty;
import com.cc.chenzhou.zy.ui.activity.login.signin.SignInTwoStepActivity;
import com.cc.chenzhou.zy.ui.activity.login.signin.SignInUploadImgActivity;
import com.cc.chenzhou.zy.ui.activity.login.signin.TakeSignHeadImgActivity;
import com.cc.chenzhou.zy.ui.activity.login.thirdparty.ThirdPartyBindAccountActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.waitFor;

/**
 * Registration and self sign-up, started from their first screens with the extras their code
 * reads, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {
    /**
     * Kept so that the sign-up test can read the server's stored registrations.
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

    /** Waits until the screen's loading dialog (its dictionary query) has closed. */
    private static void loaded() throws InterruptedException {
        // Relies on the latest dialog being the screen's loading dialog, so it must be called
        // right after the screen is set up and before any other dialog opens.
        waitFor("the dictionaries", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent next(Activity a, String what) throws InterruptedException {
        // Waits until the activity has started something, then takes that intent, so it is not
        // returned again.
        waitFor(what, () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the field (it takes the focus; Robolectric's activity reports it only when told) and types. */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        // Text is set only after the focus is given, so a listener that acts only on the focused
        // field, such as the birthday fill-in from the ID field, fires.
        field.setText(text);
    }

    /** Opens a picker row and chooses the item shown at that position. */
    private static void choose(Activity a, int rowId, int item) {
        a.findViewById(rowId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private static Intent signUpStart() {
        // The two-step screen reads the phone number and code from this "params" map, and the
        // phone number later comes back as the stored registration's phone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", "13900000009");
        params.put("vcode", "123456");
        return new Intent(RuntimeEnvironment.getApplication(), SignInTwoStepActivity.class).putExtra("params", params);
    }

    @Test
    public void signUpChainStoresTheNewUserAndTheLoginScreenShowsItsAccount() throws Exception {
        SignInTwoStepActivity two = Robolectric.buildActivity(SignInTwoStepActivity.class, signUpStart()).setup().get();
        loaded();
        type(two, R.id.login_inputname, "陈新");
        type(two, R.id.login_inputid, "430102199003070011");
        // The birthday is taken from the 18-digit ID number, whose characters 7 to 14, here
        // "19900307", become 1990-03-07.
        assertEquals("1990-03-07", ((TextView) two.findViewById(R.id.time_name)).getText().toString());
        choose(two, R.id.sex_select, 1);
        choose(two, R.id.nation_select, 0);
        two.findViewById(R.id.btn_login).performClick();
        Intent toUpload = next(two, "the photo step");

        // The camera permission is granted before the upload screen is created, so tapping the
        // shot button opens the camera screen rather than asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignInUploadImgActivity upload = Robolectric.buildActivity(SignInUploadImgActivity.class, toUpload).setup().get();
        upload.findViewById(R.id.tv_shot).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(1110, photo.requestCode);
        // The same start is also taken from the plain started-activity queue, because Robolectric
        // records a start for a result in both queues.
        Intent toCamera = shadowOf(upload).getNextStartedActivity();
        TakeSignHeadImgActivity camera = Robolectric.buildActivity(TakeSignHeadImgActivity.class, toCamera).setup().get();
        camera.findViewById(R.id.tv_take).performClick();
        assertTrue(camera.isFinishing());
        // The camera screen's result code and intent are handed back to the upload screen, as its
        // own finish would deliver them.
        shadowOf(upload).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        upload.findViewById(R.id.tv_next).performClick();
        Intent toFour = next(upload, "the class step");

        SignInFourActivty four = Robolectric.buildActivity(SignInFourActivty.class, toFour).setup().get();
        loaded();
        type(four, R.id.time_class, "RJ2101");
        choose(four, R.id.level_re, 0);
        choose(four, R.id.poli_re, 1);
        choose(four, R.id.model_select, 2);
        four.findViewById(R.id.btn_login).performClick();
        // Waits for the class-check AlertDialog to show. Pressing its positive button finishes the
        // sign-up and opens the login screen.
        waitFor("the class check", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toLogin = next(four, "the login screen");
        assertEquals(LoginActivityNew.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("register", toLogin.getType());
        // By the end, the first step of the chain must also be finishing.
        assertTrue(two.isFinishing());

        List<Map<String, Object>> stored = TestServer.list(server, "registrations");
        assertEquals(1, stored.size());
        Map<String, Object> user = stored.get(0);
        assertEquals("陈新", user.get("name"));
        assertEquals("13900000009", user.get("phone"));
        assertEquals("430102199003070011", user.get("certificateNum"));
        // The stored sex, political outlook and size codes come from the choices made at positions
        // 1, 1 and 2 in the steps above.
        assertEquals("2", user.get("sex"));
        assertEquals("k1", user.get("classId"));
        assertEquals("03", user.get("politicalOutlook"));
        assertEquals("L", user.get("redArmyClotheModel"));
        // The stored avatar points under the server's files path, so the photo was uploaded before
        // the registration was stored.
        assertTrue(String.valueOf(user.get("avatar")).contains("/files/"));

        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, toLogin).setup().get();
        // The login screen, opened with the "register" intent, pre-fills the account field with
        // the new user's phone number.
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
    }

    /** Keeps the listener the screen gives AMap's client (AMap's servers can't be reached here). */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * Static so the test can reach the listener that the screen's client instance received. It
         * is not cleared between tests.
         */
        static AMapLocationListener listener;

        @Implementation
        protected void setLocationListener(AMapLocationListener locationListener) {
            listener = locationListener;
        }
    }

    @Test
    @Config(shadows = ShadowLocationClient.class, instrumentedPackages = "com.amap.api.location")
    public void finishedScreenListsTheCompaniesAroundTheLocation() throws Exception {
        SignInFinishedActivity finished = Robolectric.buildActivity(SignInFinishedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInFinishedActivity.class)
                        .putExtra("userName", "陈新").putExtra("fromType", "welcome")).setup().get();
        assertEquals("欢迎你，陈新", ((TextView) finished.findViewById(R.id.user_name)).getText().toString());
        AMapLocation place = new AMapLocation("gps");
        place.setLatitude(25.770);
        place.setLongitude(113.015);
        place.setErrorCode(0);
        // The location is handed straight to the screen's listener, with error code 0 marking it
        // as valid.
        ShadowLocationClient.listener.onLocationChanged(place);

        RecyclerView list = finished.findViewById(R.id.company_recyclerview);
        waitFor("the companies", () -> list.getAdapter().getItemCount() == 2);
        // The list is measured and laid out so its first two rows become child views that can be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("示例职业学院", ((TextView) list.getChildAt(0).findViewById(R.id.company_name)).getText().toString());
        // The nearer company shows its distance in metres and the farther one in kilometres, each
        // with one decimal.
        assertEquals("120.0M", ((TextView) list.getChildAt(0).findViewById(R.id.company_distance)).getText().toString());
        assertEquals("2.3KM", ((TextView) list.getChildAt(1).findViewById(R.id.company_distance)).getText().toString());
    }

    @Test
    public void aMissingChoiceIsRefusedAtItsStep() throws Exception {
        SignInTwoStepActivity two = Robolectric.buildActivity(SignInTwoStepActivity.class, signUpStart()).setup().get();
        loaded();
        type(two, R.id.login_inputname, "陈新");
        type(two, R.id.login_inputid, "430102199003070011");
        two.findViewById(R.id.btn_login).performClick();
        // Name and ID number are filled in but no sex is picked, so the step shows this toast and
        // starts nothing.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(two).getNextStartedActivity());
    }

    @Test
    public void aFifteenDigitIdNumberShowsItsBirthdayInTheNineteenHundreds() throws Exception {
        SignInTwoStepActivity two = Robolectric.buildActivity(SignInTwoStepActivity.class, signUpStart()).setup().get();
        loaded();
        // A 15-digit ID number holds only a two-digit year: characters 7 to 12, "900307", become
        // 1990-03-07.
        type(two, R.id.login_inputid, "430102900307001");
        assertEquals("1990-03-07", ((TextView) two.findViewById(R.id.time_name)).getText().toString());
    }

    @Test
    public void registerChainMovesStepByStepWithWhatEachReads() throws Exception {
        RegisterStepOne one = Robolectric.buildActivity(RegisterStepOne.class).setup().get();
        one.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入身份证号或考生号", ShadowToast.getTextOfLatestToast());
        // The spaces around the typed code are trimmed before it is passed on as "string_data".
        type(one, R.id.et_register_code, " 2021430100123 ");
        one.findViewById(R.id.btn_next).performClick();
        Intent toTwo = shadowOf(one).getNextStartedActivity();
        assertEquals(RegisterStepTwo.class.getName(), toTwo.getComponent().getClassName());
        assertEquals("2021430100123", toTwo.getStringExtra("string_data"));

        RegisterStepTwo two = Robolectric.buildActivity(RegisterStepTwo.class, toTwo).setup().get();
        two.findViewById(R.id.tv_edit_info).performClick();
        assertEquals(EditRegisterInfoActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        two.findViewById(R.id.btn_next).performClick();
        Intent toThree = shadowOf(two).getNextStartedActivity();
        assertEquals(RegisterStepThree.class.getName(), toThree.getComponent().getClassName());

        RegisterStepThree three = Robolectric.buildActivity(RegisterStepThree.class, toThree).setup().get();
        type(three, R.id.et_pwd, "abc123");
        type(three, R.id.et_pwd_confirm, "abc124");
        three.findViewById(R.id.btn_next).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(three).getNextStartedActivity());
        // The confirmation differs from the password only by a trailing space, which the
        // comparison ignores.
        type(three, R.id.et_pwd_confirm, "abc123 ");
        three.findViewById(R.id.btn_next).performClick();
        assertEquals(RegisterStepFour.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());

        // Built without an intent, since this step is checked only for its phone-length rule and
        // its skip button.
        RegisterStepFour four = Robolectric.buildActivity(RegisterStepFour.class).setup().get();
        // Ten digits, one short, so the code request is refused with a toast.
        type(four, R.id.et_phone, "1390000000");
        four.findViewById(R.id.tv_get_smsCode).performClick();
        assertEquals("请输入11位的手机号码", ShadowToast.getTextOfLatestToast());
        four.findViewById(R.id.tv_skip).performClick();
        Intent toLogin = shadowOf(four).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), toLogin.getComponent().getClassName());
        // Skipping passes an empty "string_data" to the login screen.
        assertEquals("", toLogin.getStringExtra("string_data"));
    }

    @Test
    public void thirdPartyBindReturnsTheAccountAndPasswordTyped() {
        ThirdPartyBindAccountActivity bind = Robolectric.buildActivity(ThirdPartyBindAccountActivity.class).setup().get();
        type(bind, R.id.et_account, "teacher");
        bind.findViewById(R.id.btn_bind).performClick();
        // Clicking with the password still empty is refused by a toast.
        assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_pwd, " 123456 ");
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        Intent result = shadowOf(bind).getResultIntent();
        assertEquals("teacher", result.getStringExtra("account"));
        // The result carries the password with its surrounding spaces trimmed, and the screen
        // finishes with RESULT_OK.
        assertEquals("123456", result.getStringExtra("pwd"));
        assertTrue(bind.isFinishing());
    }
}
