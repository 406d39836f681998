/*
 * Runs the launcher screen under Robolectric against a local test server started before each test
 * and stopped after it. The login helper builds a fresh screen, fills in its account and password
 * fields, clicks its button and then idles the main looper until a toast shows or an activity is
 * started. The tests then check what was started, the global state held in DE, the contacts that
 * were stored, and, for bad input, that nothing moved on.
 */
package com.cc.chenzhou.zy.ui.activity.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cc.chenzhou.zy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import core.eamp.cc.bases.engine.DE;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: logging in with the seeded users of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {
    /**
     * Holds the controller of the latest launcher built, whether by the login helper or directly
     * by a test.
     */
    private ActivityController<LoginActivityNew> controller;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /** Types into the screen's own fields and presses its button; waits until something shows. */
    private LoginActivityNew login(String account, String password) throws InterruptedException {
        controller = Robolectric.buildActivity(LoginActivityNew.class).setup();
        LoginActivityNew activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Waits up to 400 rounds of 25 ms, about ten seconds. Each round idles the main looper so
        // callbacks posted from the login call can run, and the loop stops at the first toast or
        // started activity.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void seededUserLogsInAndTheMainScreenStarts() throws Exception {
        // A stored account value must show in the account field as soon as the screen is set up.
        DE.setGlobalVar("LOGIN_PHONE_AND_ACCOUNT", "13800000001");
        controller = Robolectric.buildActivity(LoginActivityNew.class).setup();
        assertEquals("13800000001", ((EditText) controller.get().findViewById(R.id.et_account)).getText().toString());

        LoginActivityNew activity = login("teacher", "123456");
        Intent main = shadowOf(activity).getNextStartedActivity();
        // If no activity started, the failure message is the latest toast, which shows why the
        // login did not go on.
        assertNotNull(ShadowToast.getTextOfLatestToast(), main);
        assertEquals("com.cc.chenzhou.zy.ui.activity.main.MainActivity", main.getComponent().getClassName());
        // The main screen intent is marked with the type "login".
        assertEquals("login", main.getType());
        assertTrue(activity.isFinishing());
        assertEquals("u1", DE.getUserId());
        assertEquals("cat1", DE.getGlobalVar("categoryId"));
        assertEquals("张明", DE.getGlobalVar("userName"));
        assertEquals("teacher", DE.getGlobalVar("roles"));
        // The login must leave a non-empty access token in the global variables.
        assertFalse(DE.getGlobalVar("C2_ACCESS_TOKEN").isEmpty());
        assertNotNull(ContactDaoHelper.queryContactById("u2"));
        // the push services start
        assertEquals("com.cc.chenzhou.zy.service.EmapLocalService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // Logged in: the launcher goes straight on.
        LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        // After a successful login, a newly built launcher must start the main screen at once.
        assertEquals("login", shadowOf(again).getNextStartedActivity().getType());
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        LoginActivityNew activity = login("teacher", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(DE.isLogin());
    }

    @Test
    public void emptyFieldMakesNoCall() throws Exception {
        // The server is stopped first, so the screen can only show this toast if it rejects the
        // empty password before making any network call.
        CampusServer.stop();
        LoginActivityNew activity = login("teacher", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
