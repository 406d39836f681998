/*
 * Shows the class list for the current category and opens a class's member screen when a row is
 * tapped. queryClass fetches every class in one request (page 1, page size 10000), and
 * renderListView replaces dataList and the adapter's list with the returned contents.
 * Pull-to-refresh and load-more both rerun that same query. The isChooseMode extra read in
 * onCreate changes only the title here, and it is forwarded to MyClassesMemberActivity together
 * with the tapped classId.
 */
package com.cc.chenzhou.zy.ui.activity.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClassesActivity extends BaseActivity {


    /**
     * Rows backing the adapter; renderListView swaps in a new list on every load rather than
     * appending to this one.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private BaseRecyclerAdapter myRecyclerAdapter;
    /**
     * Set from the server's pageIndex in renderListView, while the requests themselves always pass
     * "1".
     */
    private int pageNo = 1;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Taken from the launching intent's "isChooseMode" extra and passed on unchanged to the member
     * screen.
     */
    private boolean isChooseModel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_activity_myall_class);
        // Read before the toolbar is built because the title text depends on it.
        isChooseModel = getIntent().getBooleanExtra("isChooseMode", false);

        Toolbar toolbar = findViewById(R.id.class_toolbar);
        toolbar.setTitle(isChooseModel ? "选择一个班次" : "班次");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                finish();
            }
        });

        // initView must run before queryClass, since a response can be rendered at once and
        // renderListView uses the adapter and the refresh layout.
        initView();
        queryClass("1");
    }

    private void initView() {

        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.class_swipe);
        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(this).setColorSchemeColors(Color.parseColor("#FFED5E66")));
        // Keeps the list from being moved down while the header is pulled.
        swipeRefreshLayout.setEnableHeaderTranslationContent(false);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                queryClass("1");
            }
        });
        // Load-more sends the same page-1 request, so it reloads the full list instead of adding a
        // page.
        swipeRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                queryClass("1");
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.class_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        myRecyclerAdapter = new BaseRecyclerAdapter<Map<String, Object>>(this, dataList, R.layout.my_item_class_layout) {
            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> OrgnizationModules) {
                ((TextView) holder.getView(R.id.className)).setText(StrUtils.o2s(OrgnizationModules.get("className")));
                // Status codes are compared with String.equals, so a numeric value or any code
                // other than 0 to 5 and 9 leaves the label empty.
                String classStatus = "";
                if ("0".equals(OrgnizationModules.get("status"))) {
                    classStatus = "报名中";
                } else if ("1".equals(OrgnizationModules.get("status"))) {
                    classStatus = "在培";
                } else if ("2".equals(OrgnizationModules.get("status"))) {
                    classStatus = "已培";

                } else if ("3".equals(OrgnizationModules.get("status"))) {
                    classStatus = "审核中";

                } else if ("4".equals(OrgnizationModules.get("status"))) {
                    classStatus = "审核通过";

                } else if ("5".equals(OrgnizationModules.get("status"))) {
                    classStatus = "审核不通过";

                } else if ("9".equals(OrgnizationModules.get("status"))) {
                    classStatus = "已删除";

                }

                // The head count is appended only when present; for example status "1" with num 25
                // shows "在培 (25人)".
                if (OrgnizationModules.get("num") != null) {
                    ((TextView) holder.getView(R.id.classStatus)).setText(classStatus + " (" + StrUtils.o2s(OrgnizationModules.get("num")) +"人)");

                } else {
                    ((TextView) holder.getView(R.id.classStatus)).setText(classStatus);

                }
            }
        };
        mRecyclerView.setAdapter(myRecyclerAdapter);
        myRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Reads from the adapter's own list, which renderListView keeps equal to dataList.
                Map<String, Object> selectedClass = (Map<String, Object>) myRecyclerAdapter.getDatas().get(position);
                Intent intent = new Intent();
                // The values go inside a nested Bundle under "bundle" because
                // MyClassesMemberActivity reads them with getBundleExtra("bundle").
                Bundle bundle = new Bundle();
                bundle.putBoolean("isChooseMode", isChooseModel);
                bundle.putString("classId", StrUtils.o2s(selectedClass.get("classId")));
                intent.putExtra("bundle", bundle);
                intent.setClass(MyClassesActivity.this, MyClassesMemberActivity.class);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }


    private void queryClass(String pageIndex) {
        String apiName = "/app/v1/classes/allclass";
        String method = "GET";
        Map<String, Object> params = new HashMap<>();

        // The category filter is read from DE's global variables on each call, so a change there
        // takes effect on the next refresh.
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        params.put("pageIndex", pageIndex); // 当前页码
        // A page size of 10000 makes one request return the whole list.
        params.put("pageSize", "10000");     // 每页数量
        // A response is accepted only when its data entry is a map. Both the refresh and load-more
        // indicators are stopped either way, because either gesture may have started the request,
        // and all view work is posted through runOnUiThread.
        Map<String, Object> result = ServerEngine.serverCallRest(method, apiName, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> data, boolean success, int statusCode, String msg, Map<String, Object> headers) {
                if (success && data != null && data.get("data") instanceof Map) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.finishRefresh();
                            swipeRefreshLayout.finishLoadmore();
                            renderListView(data);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.finishRefresh();
                            swipeRefreshLayout.finishLoadmore();
                        }
                    });
                }
                return false;
            }
        }, true);

        // serverCallRest can also return a map directly; when that carries a data map it is
        // rendered at once, and the callback may render again when it fires.
        if (result != null && result.get("data") instanceof Map) {
            renderListView(result);
        }

    }

    private void renderListView(Map<String, Object> result) {
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        // Parsing through Double accepts decimal text; for example "2.0" becomes 2.0 and intValue
        // gives 2. A blank value leaves pageNo as it was.
        if (!StrUtils.isBlank(data.get("pageIndex"))) {
            pageNo = Double.valueOf(StrUtils.o2s(data.get("pageIndex"))).intValue();
        }


        // contents is copied into a fresh list; null or empty contents give an empty list, which
        // makes the empty_hit view visible.
        List<Map<String, Object>> contents = (List<Map<String, Object>>) data.get("contents");
        List<Map<String, Object>> lists = new ArrayList<>();
        if (contents != null && contents.size() > 0) {
            lists.addAll(contents);

        }
        dataList = lists;
        myRecyclerAdapter.setList(lists);

        myRecyclerAdapter.notifyDataSetChanged();
        // Visibility is computed from dataList after the swap, so the hint matches what the
        // adapter now shows.
        findViewById(R.id.empty_hit).setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);

    }


}
