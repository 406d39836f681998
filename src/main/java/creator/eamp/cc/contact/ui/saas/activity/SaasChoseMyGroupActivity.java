/*
 * Lists the user's group sessions and, depending on how the screen was opened, either hands the
 * chosen group's id back to the caller or opens its member list. onCreate reads IS_CHOOSE_GROUP,
 * wires pull-to-refresh and item clicks, then calls queryGroupList. queryGroupList starts the
 * spinner, requests "myGroup" sessions, and renders any map the call returns right away. Its
 * callback posts the response to mHandler, which stops the spinner and renders again, or shows a
 * toast on error. refreshGroupList maps each group to a Contact of type "S" whose emp_id holds the
 * group id.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2SubOrganizAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaasChoseMyGroupActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;


    private RecyclerView recyclerView;

    private C2SubOrganizAdapter c2SubOrganizAdapter;

    private static final int GET_GORUP_OK = 1001;
    private static final int GET_GORUP_ERR = 1002;
    /**
     * True when the caller wants a group id returned; false means tapping a group opens its
     * members.
     */
    private boolean isChooseGroup = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_my_group);
        this.setImageToolbar(R.id.choose_bar_layout, R.drawable.appbar_head_bac, false);
        Toolbar toolbar = findViewById(R.id.create_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaasChoseMyGroupActivity.this.finish();
            }
        });
        toolbar.setTitle("选择一个群组");

        // A missing extra defaults to browse mode.
        isChooseGroup = getIntent().getBooleanExtra("IS_CHOOSE_GROUP", false);

        recyclerView = (RecyclerView) findViewById(R.id.rv_main_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryEdit));
        // Pull-to-refresh repeats the full query, and the adapter list is replaced rather than
        // appended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryGroupList();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        c2SubOrganizAdapter = new C2SubOrganizAdapter();
        recyclerView.setAdapter(c2SubOrganizAdapter);

        c2SubOrganizAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View view, int pos, boolean flag) {
                Contact contact = c2SubOrganizAdapter.getItem(pos);
                // In choose mode the tapped item goes straight back to the caller. In browse mode
                // a null item only shows a toast, and nothing is opened.
                if (isChooseGroup){
                    returnChoosedData(contact);
                }else {
                    if (contact != null){
                        jump2MemberList(contact);
                    }else {
                        ToastManager.getInstance(SaasChoseMyGroupActivity.this).showToast("群组信息获取失败！");
                    }

                }

            }
        });

        queryGroupList();
    }

    private void jump2MemberList(Contact contact){
        Intent intent = new Intent();
        intent.setClass(this, SaasGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        // The member screen chooses only when this screen was opened to choose ("isChooseMode", as
        // the user choosers send it); from the contacts tab it browses. Keyed by "sessionId".
        bundle.putBoolean("isChooseMode", getIntent().getBooleanExtra("isChooseMode", false));
        // emp_id carries the group id that refreshGroupList stored from the response's "id".
        bundle.putString("sessionId", contact.getEmp_id());
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * The caller receives a single extra, "sessionId", holding the chosen group's id, and this
     * screen then finishes.
     */
    private void returnChoosedData(Contact contact){
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        List<Map<String, Object>> users = new ArrayList<>();
        bundle.putString("sessionId", contact.getEmp_id());
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }


    private void queryGroupList() {
        // The spinner is switched on before the request and switched off only in mHandler, which
        // runs for both outcomes.
        swipeRefreshLayout.setRefreshing(true);
        HashMap params = new HashMap();
        params.put("type", "myGroup");
        Map<String, Object> result = ServerEngine.serverCallRest("GET", "/im/v1/mysessions", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String,Object> map, boolean flag, int i, String s1, Map<String,Object> map1) {
                if (flag && map != null && map.get("data") != null) {
                    Message msg = Message.obtain();
                    msg.what = GET_GORUP_OK;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_GORUP_ERR);
                }
                return false;
            }
        }, true);
        // A non-null returned map is rendered at once. The callback's message renders the response
        // again later, so a query can bind the list twice; each bind replaces the previous
        // contents.
        refreshGroupList(result);
    }

    private void refreshGroupList(Map<String, Object> params) {
        // A null map leaves the current list untouched. A map without "data" binds an empty list,
        // which clears the screen.
        if (params != null) {
            List<Map<String,Object>> list = (List<Map<String,Object>>) params.get("data");
            List<Contact> contacts = new ArrayList<>();
            if (list != null) {
                for (Map group : list) {
                    Contact contact = new Contact();
                    contact.setEmp_name(StrUtils.o2s(group.get("name")));
                    contact.setEmp_head_img(StrUtils.o2s(group.get("icon")));
                    // Every entry is typed "S", whether or not the response carries a type.
                    contact.setEmp_type("S");
                    contact.setEmp_id(StrUtils.o2s(group.get("id")));
                    contacts.add(contact);
                }

            }
            // The adapter is created in onCreate before the first query, so it exists here once
            // the screen is set up.
            if (c2SubOrganizAdapter != null) {
                c2SubOrganizAdapter.setBind(this, contacts);
                c2SubOrganizAdapter.notifyDataSetChanged();
            }
        }

    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The spinner stops for every message, including unknown codes.
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case GET_GORUP_OK:
                    // msg.obj is the full response map set in the callback, so refreshGroupList
                    // reads its "data" list as usual.
                    Map params = (Map<String, Object>) msg.obj;
                    refreshGroupList(params);
                    break;
                case GET_GORUP_ERR:
                    ToastManager.getInstance(SaasChoseMyGroupActivity.this).showToast("获取群组失败！");
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
