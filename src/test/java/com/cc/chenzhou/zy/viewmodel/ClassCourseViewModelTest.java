/*
 * Checks that ClassCourseViewModel.fetchTodayCourseList publishes today's course card from a local
 * test server, and that a refused call clears the stored week. Before each test it gets an access
 * token through the password grant and stores it as the C2_ACCESS_TOKEN global. The second fetch
 * replaces that token with an unknown one to provoke the refusal.
 */
package com.cc.chenzhou.zy.viewmodel;

import android.os.Looper;

import com.cc.chenzhou.zy.bean.CourseCardBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.config.NetLibConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's course card data: today's courses from the server stand-in, and what a refused call leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCourseViewModelTest {

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        // Calls the password grant directly, without the authorize step; the JSON reply carries
        // access_token.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(NetLibConfig.C2_AUTH_URL
                + "oauth2/access_token?grant_type=password&username=teacher&password=123456").build()).execute().body().string();
        DE.setGlobalVar("C2_ACCESS_TOKEN", (String) new Gson().fromJson(answer, Map.class).get("access_token"));
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    @Test
    public void readsTodaysCoursesAndClearsTheWeekWhenRefused() throws Exception {
        ClassCourseViewModel viewModel = new ClassCourseViewModel();
        viewModel.fetchTodayCourseList("2026-12-14");
        // Polls for up to 400 rounds of 25 ms, about 10 seconds, and idles the main looper each
        // round so values posted there are delivered.
        for (int i = 0; i < 400 && viewModel.getTodayCourseData().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        CourseCardBean bean = viewModel.getTodayCourseData().getValue();
        assertNotNull("no courses", bean);
        assertEquals("5", bean.getTopInfo().getWeek());
        assertEquals("20", bean.getTopInfo().getMaxWeek());
        assertEquals("Java程序设计", bean.getCourses().get(0).getCourseName());
        assertEquals("实训楼A301", bean.getCourses().get(0).getTeachingBuildingName());

        // Set to "5" first, so that clearing it to "" shows the refused call really happened.
        DE.setGlobalVar("course_week", "5");
        DE.setGlobalVar("C2_ACCESS_TOKEN", "made-up");
        viewModel.fetchTodayCourseList("2026-12-14");
        // Waits up to about 10 seconds for the week to be cleared.
        for (int i = 0; i < 400 && !"".equals(DE.getGlobalVar("course_week")); i++) {
            Thread.sleep(25);
        }
        assertEquals("", DE.getGlobalVar("course_week"));
    }
}
