/*
 * Lists the students of one class and, in choose mode, lets the user pick some of them and post
 * the picks to EventBus. onCreate takes isChooseMode and classId from the "bundle" extra, builds
 * the toolbar and then the views, and loads members with queryClassMembers. initListViewWithData
 * turns each returned map into a Contact and replaces contacts. Selections are kept in two places:
 * selectedList, which is what gets posted, and SaasSubOrgAdapter's static chosen map keyed by
 * emp_pk_id, which is shared through that class. Outside choose mode, tapping a row opens the
 * contact detail screen instead.
 */
package com.cc.chenzhou.zy.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyClassesMemberActivity extends BaseActivity {
    private Toolbar toolbar;

    /**
     * Read from the launching bundle; it decides whether the select-all control and confirm button
     * are shown and what an item tap does.
     */
    private boolean isChooseMode;
    private SaasSubOrgAdapter saasSubOrgAdapter;
    /**
     * Current members in the same order as the adapter's list; item clicks index into it by
     * position, so both are replaced together.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Tracks the select-all toggle and is not reset when the list reloads.
     */
    private boolean isAllChoose;
    private RecyclerView rv_member;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_all;
    private List<Contact> selectedList = new ArrayList<>();
    /**
     * Never changes from 1, so every request, including refreshes, asks for the first page, which
     * with page size 10000 holds everyone.
     */
    private int pageNo = 1;
    private String classId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_activity_member_class_new);
        Intent intent = getIntent();
        // The values sit in a nested Bundle under "bundle", as MyClassesActivity puts them there.
        Bundle bundle = intent.getBundleExtra("bundle");
        isChooseMode = bundle.getBoolean("isChooseMode", false);
        classId = bundle.getString("classId");

        // initToolbar must come first, because initView looks up sure_button on the toolbar's
        // menu.
        initToolbar();
        initView();

        // Without a classId no request is made; only a toast is shown and the list stays empty.
        if (!TextUtils.isEmpty(classId)) {
            // The spinner is shown by hand because this load is not started by a swipe; both
            // callback branches turn it off.
            swipeRefreshLayout.setRefreshing(true);
            queryClassMembers(classId, String.valueOf(pageNo));
        } else {
            ToastManager.getInstance(this).showToast("获取班次成员信息失败！");
        }


    }


    private void initToolbar() {
        toolbar = findViewById(R.id.member_toolbar);
        toolbar.setTitle("班次成员");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.inflateMenu(R.menu.contact_member_toolbar_menu);
        toolbar.getMenu().findItem(R.id.sure_button).setVisible(true).setTitle("确定");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.sure_button) {
                    // Confirm is accepted when either the local list or the shared static map is
                    // non-empty, but the event posted is always the selectedList object itself.
                    if ((selectedList.size() > 0||SaasSubOrgAdapter.getChoosedContactPKId().size()>0)) {
                        EventBus.getDefault().post(MyClassesMemberActivity.this.selectedList);
                        MyClassesMemberActivity.this.finish();
                    } else {
                        ToastManager.getInstance(MyClassesMemberActivity.this).showToast("没有选择成员");
                    }
                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                finish();
            }
        });

    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.member_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the same request with the same classId and pageNo.
                queryClassMembers(classId, String.valueOf(pageNo));
            }
        });
        rv_member = findViewById(R.id.rv_member);
        rv_member.setLayoutManager(new LinearLayoutManager(this));
        saasSubOrgAdapter = new SaasSubOrgAdapter();
        saasSubOrgAdapter.setChooseMode(isChooseMode);
        saasSubOrgAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean isCheck) {
                Contact value = contacts.get(position);
                if (isChooseMode) {
                    // When isCheck is false the contact is added to the shared map and to
                    // selectedList; when it is true the contact is removed from both.
                    SaasSubOrgAdapter.addChoosedContactPKId(value, !isCheck);
                    saasSubOrgAdapter.notifyDataSetChanged();
                    if (!isCheck) {
                        MyClassesMemberActivity.this.selectedList.add(value);
                    } else {
                        MyClassesMemberActivity.this.selectedList.remove(value);
                    }
                } else {
                    Intent intent = new Intent();
                    // Outside choose mode, opens the activity named by
                    // ContactConfig.ContactDetialActivity and passes the contact's emp_id as
                    // "userId".
                    intent.putExtra("userId", StrUtils.o2s(value.getEmp_id()));
                    intent.setClassName(MyClassesMemberActivity.this, ContactConfig.ContactDetialActivity);
                    startActivity(intent);
                }
            }
        });


        isAllChoose = false;


        tv_all = findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // selectedList is cleared first, so after select-all it holds exactly the current
                // contacts and after cancel it is empty. The shared map changes only for these
                // contacts' emp_pk_id keys, so entries from other lists stay.
                selectedList.clear();
                if (isAllChoose) {
                    for (Contact bean : contacts) {
                        SaasSubOrgAdapter.getChoosedContactPKId().remove(bean.getEmp_pk_id());
                        selectedList.remove(bean);
                    }
                    isAllChoose = false;
                    tv_all.setText("全选");
                } else {
                    for (Contact bean : contacts) {
                        SaasSubOrgAdapter.getChoosedContactPKId().put(bean.getEmp_pk_id(), bean);
                        selectedList.add(bean);
                    }
                    isAllChoose = true;
                    tv_all.setText("取消");
                }

                saasSubOrgAdapter.notifyDataSetChanged();

            }
        });
        // The confirm button is set again here because initToolbar always makes it visible.
        if (isChooseMode) {
            tv_all.setVisibility(View.VISIBLE);
            toolbar.getMenu().findItem(R.id.sure_button).setVisible(true).setTitle("确定");
        } else {
            tv_all.setVisibility(View.GONE);
            toolbar.getMenu().findItem(R.id.sure_button).setVisible(false).setTitle("确定");
        }


    }

    private void queryClassMembers(String classId, String pageIndex) {
        String apiName = "/app/v1/classes/%s/students";
        // For example, classId "12" gives "/app/v1/classes/12/students".
        apiName = String.format(apiName, classId);
        String method = "GET";
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex); // 当前页码
        params.put("pageSize", "10000");     // 每页数量
        // A response counts as success only when its data entry is a map; otherwise the spinner
        // stops and a retry toast is shown. View work is posted through runOnUiThread.
        Map<String, Object> result = ServerEngine.serverCallRest(method, apiName, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> callParams) {
                if (success && data != null && data.get("data") instanceof Map) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            initListViewWithData(data);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            ToastManager.getInstance(MyClassesMemberActivity.this).showToast("获取班级成员信息失败，请重试！");
                        }
                    });
                }
                return false;
            }
        }, true);

        // A map returned directly by serverCallRest is rendered at once when it carries a data
        // map; the callback may render again later.
        if (result != null && result.get("data") instanceof Map) {
            initListViewWithData(result);
        }

    }

    private void initListViewWithData(Map<String, Object> result) {
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        List<Contact> contactList = new ArrayList<>();
        List<Map<String, Object>> contents = (List<Map<String, Object>>) data.get("contents");
        if (contents != null && contents.size() > 0) {
            for (Map<String, Object> content : contents) {
                // Each row map becomes a Contact built with false and null as its other arguments;
                // null or empty contents give an empty list and show empty_hit.
                Contact contact = new Contact(content, false, null);
                contactList.add(contact);
            }
        }

        contacts = contactList;
        saasSubOrgAdapter.setContactData(contactList);
        swipeRefreshLayout.setRefreshing(false);
        findViewById(R.id.empty_hit).setVisibility(contacts != null && contacts.size() > 0 ? View.GONE : View.VISIBLE);


        // Select-all is shown only in choose mode and only when there is at least one member.
        if (isChooseMode) {
            tv_all.setVisibility(this.contacts == null ? View.GONE :
                    (this.contacts.size() > 0 ? View.VISIBLE : View.GONE));
        }

        // The first load binds the adapter to this activity and the list, then attaches it; later
        // loads only notify, relying on setContactData above to swap the data.
        if (rv_member.getAdapter() == null) {
            saasSubOrgAdapter.setBind(this, contacts);
            rv_member.setAdapter(saasSubOrgAdapter);
        } else {
            saasSubOrgAdapter.notifyDataSetChanged();
        }


    }
}
