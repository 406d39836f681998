/*
 * Lists the members of a group session and, in choose mode, collects a selection that is posted on
 * EventBus. Loading is a chain of two REST calls: the session's users give a list of userIds,
 * those ids fetch user details, and renderListView turns the details into Contact rows. Each
 * call's callback is handled, and so is the map the call returns directly, so either path can
 * render. Selection state is kept in two places: SaasSubOrgAdapter's class-level map, which drives
 * the row ticks, and the local selectedList, which is what gets posted. Taps, select-all and
 * refresh all update these in place. Outside choose mode, a tap opens the member's detail page
 * instead.
 */
package creator.eamp.cc.contact.ui.saas.activity;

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

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SaasGroupMemberActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private RecyclerView rv_member;
    private TextView tv_all;
    /**
     * Cleared and refilled in place and never reassigned, so the instance handed to the adapter on
     * the first render is the one later refreshes change.
     */
    private List<Contact> contacts=new ArrayList<>();
    private SaasSubOrgAdapter saasSubOrgAdapter;
    private boolean isChooseMode;
    /**
     * Tracks the select-all toggle. It starts false and is not reset by a refresh.
     */
    private boolean isAllChoose;
    private List<String> userIds;
    /**
     * The local selection posted on confirm; taps add to it or remove from it, and select-all
     * rebuilds it.
     */
    private List<Contact> selectedList=new ArrayList<>();
    private String groupId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_activity_member_class_new);

        Intent intent = getIntent();
        // Expects a Bundle under "bundle"; the session id taken from it serves as the group id.
        Bundle bundle = intent.getBundleExtra("bundle");
        isChooseMode=bundle.getBoolean("isChooseMode",false);
        groupId=bundle.getString("sessionId");

        // The toolbar must exist before initView, because initView shows or hides the toolbar's
        // confirm item.
        initToolbar();
        initView();

        // With no group id, only a toast appears; a pull-to-refresh still calls queryGroupMembers
        // with the empty id.
        if (!TextUtils.isEmpty(groupId)) {
            //根据ID查询群成员（获取usrId）
            queryGroupMembers(groupId);
        } else {
            ToastManager.getInstance(this).showToast("无法获取群组信息！");
        }

    }

    private void initToolbar() {
        toolbar=findViewById(R.id.member_toolbar);
        toolbar.setTitle("群组成员");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.inflateMenu(R.menu.contact_member_toolbar_menu);
        toolbar.getMenu().findItem(R.id.sure_button).setVisible(true).setTitle("确定");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                 if (itemId == R.id.sure_button) {
                    //把选择的成员信息回传到 群添加成员页面
                   if(selectedList.size() >0||SaasSubOrgAdapter.getChoosedContactPKId().size() >0){
                       EventBus.getDefault().post(selectedList);
                       finish();
                   }else {
                       ToastManager.getInstance(SaasGroupMemberActivity.this).showToast("没有选择成员");
                   }

                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                finish();
            }
        });
    }

    private void initView() {
        swipeRefreshLayout=findViewById(R.id.member_swipe);
        // A pull-to-refresh reruns the whole two-step load for the same group.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryGroupMembers(groupId);

            }
        });
        rv_member=findViewById(R.id.rv_member);
        rv_member.setLayoutManager(new LinearLayoutManager(this));
        saasSubOrgAdapter = new SaasSubOrgAdapter();
        saasSubOrgAdapter.setChooseMode(isChooseMode);
        saasSubOrgAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean isChoosed) {
                Contact data = contacts.get(position);
                if(isChooseMode){
                    // Toggles the shared map first so the tick redraws; selectedList is then kept
                    // in step, and removal goes by Contact equality.
                    SaasSubOrgAdapter.addChoosedContactPKId(data,!isChoosed);// 将状态填入集合中
                    saasSubOrgAdapter.notifyDataSetChanged();
                    if (!isChoosed) {
                        selectedList.add(data);
                    } else {
                        selectedList.remove(data);
                    }
                }else {
                    Intent intent=new Intent();
                    // Outside choose mode, the tap opens the detail activity named in
                    // ContactConfig, passing the member's emp_id as a string.
                    intent.putExtra("userId",StrUtils.o2s(data.getEmp_id()));
                    intent.setClassName(SaasGroupMemberActivity.this, ContactConfig.ContactDetialActivity);
                    startActivity(intent);
                }
            }
        });
        isAllChoose=false;
        tv_all=findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means select-all leaves exactly the current members in the list.
                // For example, 3 members give 3 entries here and 3 keys added to the map.
                // Deselect-all leaves the list empty and removes from the map only these members'
                // keys, so other entries stay.
                selectedList.clear();
                if(isAllChoose){
                    for(Contact contact:contacts){
                        SaasSubOrgAdapter.getChoosedContactPKId().remove(contact.getEmp_pk_id());
                        selectedList.remove(contact);
                    }
                    isAllChoose=false;
                    tv_all.setText("全选");
                }else {
                    for(Contact contact:contacts){
                        SaasSubOrgAdapter.getChoosedContactPKId().put(contact.getEmp_pk_id(),contact);
                        selectedList.add(contact);
                    }
                    isAllChoose=true;
                    tv_all.setText("取消");
                }

                saasSubOrgAdapter.notifyDataSetChanged();
            }
        });
        // The select-all button and the confirm item appear only in choose mode.
        if(isChooseMode){
            tv_all.setVisibility(View.VISIBLE);
            toolbar.getMenu().findItem(R.id.sure_button).setVisible(true).setTitle("确定");
        }else {
            tv_all.setVisibility(View.GONE);
            toolbar.getMenu().findItem(R.id.sure_button).setVisible(false).setTitle("确定");
        }


    }

    /**
     * 查询群成员
     * @param groupID
     */
    private void queryGroupMembers(String groupID) {
        // The spinner is turned off only by renderListView or by the failure branches of either
        // callback.
        swipeRefreshLayout.setRefreshing(true);
        // The group id fills the path, so "abc" requests "/im/v1/sessions/abc/users".
        Map<String, Object> result = ServerEngine.serverCallRest("GET", String.format("/im/v1/sessions/%s/users", groupID), null,
                null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String url, Map<String, Object> data, boolean result, int code, String msg, Map<String, Object> cookies) {
                        if (result && data != null && data.get("data") != null) {
                            userIds=new ArrayList<>();
                            List<Map<String, Object>> arr_ret = (List<Map<String, Object>>) data.get("data");
                            // Each entry yields one userId string; a session with no users skips
                            // the detail query and renders the empty response, which clears the
                            // list and shows the empty hint.
                            if (arr_ret != null && arr_ret.size() > 0) {
                                // 首先取出所有的userId
                                for (Map<String, Object> map : arr_ret) {
                                    userIds.add(StrUtils.o2s( map.get("userId")));
                                }
                                //根据userId查询用户具体信息
                                if (userIds.size() > 0) {
                                    queryMembersDetail(userIds);
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        renderListView(data);
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                        return false;
                    }

                },true);

        // Handles a map returned directly by the call; unlike the callback path, an empty member
        // list here renders nothing.
        if (result != null && result.get("data") != null) {
            userIds=new ArrayList<>();
            List<Map<String, Object>> arr_ret = (List<Map<String, Object>>) result.get("data");
            if (arr_ret != null && arr_ret.size() > 0) {
                // 首先取出所有的userId
                for (Map<String, Object> map : arr_ret) {
                    userIds.add(StrUtils.o2s( map.get("userId")));
                }
                //根据userId查询用户具体信息
                if (userIds.size() > 0) {
                    queryMembersDetail(userIds);
                }
            }
        }

    }

    /**
     * 查询群成员详情
     * @param userIds
     */
    private void queryMembersDetail(List<String> userIds) {
        // All ids go in one request as the "userId" parameter, so one call fetches every member's
        // details.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userIds);

        Map<String, Object> result = ServerEngine.serverCallRest("GET", "/app/v1/saasusers", params,
                null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String url, Map<String, Object> data, boolean result, int code, String msg, Map<String, Object> cookies) {
                        // The instanceof check also rejects a null "data", so only a real list
                        // reaches renderListView.
                        if (result && data != null && data.get("data") instanceof List) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderListView(data);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                        return false;
                    }

                },true);

        // A directly returned result is rendered at once, on the calling thread.
        if (result != null && result.get("data") != null) {

            renderListView(result);
        }


    }

    /**
     * Turns each detail map into a Contact; the first call attaches the adapter and later calls
     * only notify it.
     */
    private void renderListView(Map<String, Object> params) {
        swipeRefreshLayout.setRefreshing(false);
        List<Map<String, Object>> arr_ret = (List<Map<String, Object>>) params.get("data");
        // Clearing before refilling makes a refresh replace the rows rather than append to them; a
        // missing or empty "data" ends with an empty list.
        contacts.clear();
        if (arr_ret != null && arr_ret.size() > 0) {

            for (Map<String, Object> map : arr_ret) {
                Contact contact = new Contact(map, false, null);
                contacts.add(contact);
            }
        }
        if (rv_member.getAdapter() == null) {
            saasSubOrgAdapter.setBind(this, contacts);
            rv_member.setAdapter(saasSubOrgAdapter);
        } else {
            saasSubOrgAdapter.notifyDataSetChanged();
        }
        // The empty hint appears exactly when no contacts were loaded.
        findViewById(R.id.empty_hit).setVisibility(contacts != null && contacts.size() >0 ? View.GONE : View.VISIBLE);
        if(isChooseMode){
            // In choose mode, select-all is hidden while the list is empty, since there is nothing
            // to select.
            tv_all.setVisibility(contacts != null && contacts.size() >0 ? View.VISIBLE : View.GONE);
        }

    }
}
