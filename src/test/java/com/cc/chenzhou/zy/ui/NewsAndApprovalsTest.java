/*
 * Drives the news list screen and the work-approval screen under Robolectric, logged in through
 * TestServer.login, and checks what their pagers show and which web screen a tapped row starts. A
 * local test server is started before each test and stopped after it. The helpers page and rows
 * reach into a pager's fragment by index and count the rows of its list. While a fragment has no
 * view yet they return null or zero, so the tests can keep handing the same condition to waitFor
 * until the data has loaded.
 */
package com.cc.chenzhou.zy.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.news.NewsListActivity;
import com.cc.chenzhou.zy.ui.activity.work.WorkApprovalActivity;
import com.cc.chenzhou.zy.ui.adapter.MyFgWorkPagerAdapter;
import com.cc.chenzhou.zy.ui.adapter.MyFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubs.server.CampusServer;
import stubs.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.TestServer.login;
import static stubs.server.TestServer.waitFor;

/**
 * The news list and the approvals, started as the home cards and the app centre start them,
 * against the server stand-in. Both open their rows in EampWebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndApprovalsTest {

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /** The list of page i of the screen's pager. */
    private static RecyclerView page(ViewPager pager, int i, int listId) {
        PagerAdapter a = pager.getAdapter();
        // The two screens use different adapter classes. Any adapter that is not a
        // MyFragmentPagerAdapter is cast to MyFgWorkPagerAdapter, so a pager with a third adapter
        // type would throw ClassCastException here.
        Fragment f = a instanceof MyFragmentPagerAdapter ? ((MyFragmentPagerAdapter) a).getItem(i) : ((MyFgWorkPagerAdapter) a).getItem(i);
        // Null while the fragment's view has not been created yet, for example for a page the
        // pager has not built.
        return f.getView() == null ? null : f.getView().findViewById(listId);
    }

    private static int rows(RecyclerView list) {
        // Returns zero for a missing list or adapter, so a check such as rows(...) > 1 stays
        // false, rather than throwing, until the page is ready.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void eachNewsChannelListsItsNewsAndANewsOpensItsPage() throws Exception {
        login("student");
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        ViewPager pager = news.findViewById(R.id.vp_student_news);
        TabLayout tabs = news.findViewById(R.id.tablayout);
        // The pager must hold all five channel pages before any page index below is used.
        waitFor("five channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);

        // Set to the index of the tab whose title equals the expected channel name. That index is
        // found while each tab is visited.
        int first = -1;
        for (int i = 0; i < 5; i++) {
            // Selecting each page in turn makes the pager build its fragment, whose list then
            // loads. A channel passes once it shows more than one row.
            pager.setCurrentItem(i);
            int tab = i;
            waitFor("the news of tab " + i, () -> rows(page(pager, tab, R.id.rv_fg_news)) > 1);
            if ("学院要闻".equals(tabs.getTabAt(i).getText().toString())) {
                first = i;
            }
        }
        pager.setCurrentItem(first);
        RecyclerView list = page(pager, first, R.id.rv_fg_news);
        waitFor("the first news", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The click on the first row must start the web screen. The started intent is read back to
        // compare its class and its url and title extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals("com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/web/news/1", web.getStringExtra("url"));
        assertEquals("学院举办第十届职业技能大赛", web.getStringExtra("title"));
    }

    @Test
    public void approvalsShowToDoAndDoneAndTheSearchNarrowsThem() throws Exception {
        login("teacher");
        WorkApprovalActivity work = Robolectric.buildActivity(WorkApprovalActivity.class).setup().get();
        ViewPager pager = work.findViewById(R.id.vp_work_approval);
        TabLayout tabs = work.findViewById(R.id.tab_work_approval);
        // Both tabs' lists must reach two rows, and each tab title must carry its count in
        // parentheses.
        waitFor("both lists", () -> rows(page(pager, 0, R.id.rv_work_approval_item)) == 2
                && rows(page(pager, 1, R.id.rv_work_approval_item)) == 2);
        assertEquals("待办工作(2)", tabs.getTabAt(0).getText().toString());
        assertEquals("办结工作(2)", tabs.getTabAt(1).getText().toString());

        Toolbar toolbar = work.findViewById(R.id.create_toolbar);
        // Invoking the toolbar's search item makes the search bar visible, and its first child is
        // the text field typed into next.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        ViewGroup search = work.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, search.getVisibility());
        ((EditText) search.getChildAt(0)).setText("请假");
        RecyclerView toDo = page(pager, 0, R.id.rv_work_approval_item);
        // The typed keyword must narrow the to-do list to one row and also hide the done page's
        // list.
        waitFor("the search", () -> rows(toDo) == 1
                && page(pager, 1, R.id.rv_work_approval_item).getVisibility() == View.GONE);

        waitFor("the row", () -> toDo.findViewHolderForAdapterPosition(0) != null);
        toDo.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(work).getNextStartedActivity();
        assertEquals("com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity", web.getComponent().getClassName());
        // The started intent carries the approval row's url, which the web screen is given to
        // load.
        assertEquals("http://ehall.campus.example/index-m.html#/leave/b1/leave/p1/t1/w1", web.getStringExtra("url"));
    }
}
