/*
 * Screen for editing one organization node, named by the orgId extra. It shows the node's name for
 * renaming and lists the node's child organizations, then its users, in a list with swipe menus.
 * initView loads the children through saasGetChildrenOrgs and parses the map that call returns;
 * the request callback also refills organizes and users. contacts is built from those two lists,
 * organizations first, and adapter and swipe positions index into it. Each server callback packs
 * its result into a Message for mhandler, which updates contacts, the adapter and the toasts on
 * the main thread.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑组织节点页面
 */
public class SaasEditOrgActivity extends BaseActivity {
    // 消息定义
    private final int GET_CHILDREN_ORGS_SUCCESS = 10001;
    /**
     * These codes are compared only with Message.what inside mhandler. They overlap the swipe view
     * types IS_USER_NORMAL (10000) and IS_USER_MANGER (10001), but the two sets are never compared
     * with each other.
     */
    private final int GET_CHILDREN_ORGS_FAIL = 10002;
    /**
     * Each request uses one success code and one failure code. Failure messages carry a String in
     * obj. The member and manager success messages carry the tapped Contact, and the other success
     * messages carry an empty string.
     */
    private final int EDIT_ORG_NAME_SUCCESS = 10003;
    private final int EDIT_ORG_NAME_FAIL = 10004;
    private final int DELETE_MEMBER_SUCCESS = 10005;
    private final int DELETE_MEMBER_FAIL = 10006;
    private final int DELETE_MANAGER_SUCCESS = 10007;
    private final int DELETE_MANAGER_FAIL = 10008;
    private final int SET_MANAGER_SUCCESS = 10009;
    private final int SET_MANAGER_FAIL = 10010;


    /**
     * editOrgName sends this field's trimmed text, and the rename success case returns that same
     * trimmed text as new_name.
     */
    private EditText orgName;
    /**
     * Read in onCreate before initView runs, because initView at once requests this node's
     * children and every request URL is built from it.
     */
    private String orgId;
    private SwipeMenuRecyclerView recyclerView;
    private TextView noDataText;

    /**
     * Bound to contacts. Each handler case hands it contacts again and then calls
     * notifyDataSetChanged.
     */
    private SaasSubOrgAdapter c2SubOrganizAdapter;

    private List<Contact> users = new ArrayList<Contact>();         // 子用户列表
    /**
     * users and organizes are filled from the server's users and orgs arrays. contacts joins them
     * with organizations first, and it is the list that adapter positions and swipe positions
     * index.
     */
    private List<Contact> contacts = new ArrayList<Contact>();      // 联系人列表

    private List<Contact> organizes = new ArrayList<Contact>();     // 子组织列表

    /**
     * Index into contacts, recorded when a swipe menu item is clicked. Each request takes the
     * contact at it when it starts, so a later click cannot redirect an earlier answer; -1 means
     * no click yet.
     */
    private int slideMemberPosition = -1;   // 滑动菜单选中的成员位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saas_edit_org);

        setImageToolbar(R.id.toolbar_app, R.drawable.appbar_head_bac, false);
        // Must be assigned before initView, which uses it in the first request URL.
        orgId = getIntent().getStringExtra("orgId");
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("编辑节点");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The name as passed in the intent, not the edited text, decides whether this is the root
        // node. It is final so that the menu listener can read it.
        final String name = getIntent().getStringExtra("orgName");
        //Toolbar设置OptionsItemView
        getMenuInflater().inflate(R.menu.edit_org_toolbar_menu, toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Saving the root node closes the screen with no request and no result set. Any
                // other node is renamed, and the screen closes only after the server accepts the
                // new name.
                if (id == R.id.action_edit) {
                    if (DE.getGlobalVar("companyName").equals(name)) {
                        finish();
                    } else {
                        editOrgName();
                    }
                }
                // Returning false leaves the menu click unconsumed.
                return false;
            }
        });

        orgName = (EditText) findViewById(R.id.input_org_name);
        orgName.setSingleLine(true);
        orgName.setText(name);

        // 编辑组织根节点时不可编辑
        if (DE.getGlobalVar("companyName").equals(name)) {
            orgName.setEnabled(false);
        }

        noDataText = (TextView) findViewById(R.id.no_data_text);

        // 获取子组织及用户列表
        Map<String, Object> data = saasGetChildrenOrgs();
        // When saasGetChildrenOrgs returns a map, it is parsed here the same way its callback
        // parses the response. Each orgs entry becomes a Contact built with true, and each users
        // entry a Contact built with false. A missing or empty array leaves the matching list
        // unchanged.
        if (data != null && data.get("data") != null) {
            Map<String, Object> d = (Map<String, Object>) data.get("data");
            List<Map<String, Object>> orgsList = (List<Map<String, Object>>) d.get("orgs");
            if (orgsList != null && orgsList.size() > 0) {
                organizes.clear();
                for (int i = 0; i < orgsList.size(); i++) {
                    Map<String, Object> item = orgsList.get(i);
                    Contact contact = new Contact(item, true, null);
                    organizes.add(contact);
                }
            }
            List<Map<String, Object>> usersList = (List<Map<String, Object>>) d.get("users");
            if (usersList != null && usersList.size() > 0) {
                users.clear();
                for (int i = 0; i < usersList.size(); i++) {
                    Map<String, Object> item = usersList.get(i);
                    Contact contact = new Contact(item, false, null);
                    users.add(contact);
                }
            }
        }

        // Organizations go first. For example, 2 organizations and 3 users fill positions 0 to 1
        // with organizations and 2 to 4 with users.
        if (organizes != null) contacts.addAll(organizes);
        if (users != null) contacts.addAll(users);

        if (contacts.size() > 0) {
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }

        // mhandler's child-list case also uses the adapter created here. Its message is queued
        // with sendMessage, so the main thread handles it only after onCreate has returned.
        initRecyclerView();
    }

    //滑动菜单生成器
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Each of the two user view types gets two right-side items, and the order of addMenuItem
        // fixes their positions. Position 0 is the manager action, 104 dp wide, and position 1 is
        // remove, 80 dp wide. mMenuItemClickListener relies on this order.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Only view types IS_USER_NORMAL and IS_USER_MANGER get menus. Any other view type gets
            // no swipe menu.
            if (viewType == SaasSubOrgAdapter.IS_USER_NORMAL) {
                //创建侧滑菜单：设置管理员
                SwipeMenuItem setRoleItem = new SwipeMenuItem(SaasEditOrgActivity.this)
                        .setBackground(R.drawable.menu_set_role_selector_bg)
                        .setImage(R.drawable.icon_role)
                        .setText("设置管理员")
                        .setTextColor(Color.WHITE)
                        .setWidth(DisplayUtil.dp2px(SaasEditOrgActivity.this, 104))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(setRoleItem);// 在Item右侧添加一个菜单。

                //创建侧滑菜单：移除出组织
                SwipeMenuItem deletItem = new SwipeMenuItem(SaasEditOrgActivity.this)
                        .setBackground(R.drawable.menu_delete_selector_bg)
                        .setImage(R.drawable.ic_delete_white_24dp)
                        .setText("移除")
                        .setTextColor(Color.WHITE)
                        .setWidth(DisplayUtil.dp2px(SaasEditOrgActivity.this, 80))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deletItem);// 在Item右侧添加一个菜单。
            } else if (viewType == SaasSubOrgAdapter.IS_USER_MANGER) {
                //创建侧滑菜单：删除管理员
                SwipeMenuItem setRoleItem = new SwipeMenuItem(SaasEditOrgActivity.this)
                        .setBackground(R.drawable.menu_set_role_selector_bg)
                        .setImage(R.drawable.icon_role)
                        .setText("删除管理员")
                        .setTextColor(Color.WHITE)
                        .setWidth(DisplayUtil.dp2px(SaasEditOrgActivity.this, 104))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // This position 0 item is labelled for removing the role. The click listener still
                // picks the request from the contact's isManager value, not from the view type.
                rightMenu.addMenuItem(setRoleItem);// 在Item右侧添加一个菜单。

                //创建侧滑菜单：移除出组织
                SwipeMenuItem deletItem = new SwipeMenuItem(SaasEditOrgActivity.this)
                        .setBackground(R.drawable.menu_delete_selector_bg)
                        .setImage(R.drawable.ic_delete_white_24dp)
                        .setText("移除")
                        .setTextColor(Color.WHITE)
                        .setWidth(DisplayUtil.dp2px(SaasEditOrgActivity.this, 80))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deletItem);// 在Item右侧添加一个菜单。
            }
        }
    };

    // 菜单点击监听器，由于右滑菜单是在右侧，所以只看rightMenu。
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            menuBridge.getDirection(); // 左侧还是右侧菜单。
            slideMemberPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // The adapter position indexes contacts directly because the adapter is bound to this
            // same list, organizations first and then users.
            Contact contact = contacts.get(slideMemberPosition);
            // At position 0, an isManager value equal to the string "1" sends deleteManager, and
            // any other value sends setManager. At position 1 the user is removed from this node.
            // For example, a contact whose isManager is "0" tapped at position 0 is made a
            // manager.
            if (menuPosition == 0) {
                if ("1".equals(StrUtils.o2s(contact.getValue("isManager"))))
                    deleteManager(contact.getEmp_id());
                else
                    setManager(contact.getEmp_id());
            } else if (menuPosition == 1) {
                deleteMember(contact.getEmp_id());
            }
        }
    };

    private void initRecyclerView() {
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_main_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The menu creator and click listener are set before the adapter, so rows built for the
        // first data already have menus.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);// 设置菜单创建器。
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener); // 设置菜单的点击监听。

        c2SubOrganizAdapter = new SaasSubOrgAdapter();
        c2SubOrganizAdapter.setChooseMode(false);
        // The adapter receives contacts, the same list object that the handler later clears,
        // refills and hands back through setContactData.
        c2SubOrganizAdapter.setBind(this, contacts);

        recyclerView.setAdapter(c2SubOrganizAdapter);
        c2SubOrganizAdapter.notifyDataSetChanged();
    }

    /**
     * Sends GET /app/v1/saasorgs/{orgId}/children with the categoryId global as a parameter. On
     * success the callback refills organizes and users and queues GET_CHILDREN_ORGS_SUCCESS, so
     * the handler rebuilds contacts. On failure it queues the server's message. The map returned
     * by serverCallRest goes back to initView as it is, null included.
     */
    private Map<String, Object> saasGetChildrenOrgs() {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));

        Map<String, Object> data = ServerEngineLogic.serverCallRest("GET",
                "/app/v1/saasorgs/" + orgId + "/children",
                params,
                null,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> headers) {
                        //在此判定接口调用成功还是失败
                        closeProgress();
                        // Message.obtain takes a message from the shared pool instead of
                        // allocating a new one.
                        Message msg_api = Message.obtain();

                        if (success) {
                            if (data != null && data.get("data") != null) {
                                Map<String, Object> d = (Map<String, Object>) data.get("data");
                                List<Map<String, Object>> orgsList = (List<Map<String, Object>>) d.get("orgs");
                                if (orgsList != null && orgsList.size() > 0) {
                                    organizes.clear();
                                    for (int i = 0; i < orgsList.size(); i++) {
                                        Map<String, Object> item = orgsList.get(i);
                                        Contact contact = new Contact(item, true, null);
                                        organizes.add(contact);
                                    }
                                }
                                List<Map<String, Object>> usersList = (List<Map<String, Object>>) d.get("users");
                                if (usersList != null && usersList.size() > 0) {
                                    users.clear();
                                    for (int i = 0; i < usersList.size(); i++) {
                                        Map<String, Object> item = usersList.get(i);
                                        Contact contact = new Contact(item, false, null);
                                        users.add(contact);
                                    }
                                }
                            }

                            // The success case in the handler reads only organizes and users, so
                            // obj is just an empty string.
                            msg_api.what = GET_CHILDREN_ORGS_SUCCESS;
                            msg_api.obj = "";
                        } else {
                            msg_api.what = GET_CHILDREN_ORGS_FAIL;
                            // The errorMessage inside errorData is shown when it is not blank. A
                            // blank value or a null data map falls back to the fixed retry text.
                            // The other request callbacks use this same rule.
                            if (data != null) {
                                Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                                String errorMessage = StrUtils.o2s(errorData.get("errorMessage"));
                                if (!StrUtils.isBlank(errorMessage)) {
                                    msg_api.obj = errorMessage;
                                } else {
                                    msg_api.obj = "操作失败，请稍后再试";
                                }
                            } else {
                                msg_api.obj = "操作失败，请稍后再试";
                            }
                        }

                        mhandler.sendMessage(msg_api);

                        return false;
                    }
                }, true);

        if (data != null) {
            return data;
        } else return null;
    }

    /**
     * Sends the trimmed text as the body field name to POST /app/v1/saasorgs/{orgId}, with
     * categoryId as a parameter. Input that is empty or only spaces, such as "  ", stops here with
     * a toast and no request. On success the handler closes the screen and returns the new name.
     */
    private void editOrgName() {
        if (StrUtils.isBlank(orgName.getText().toString().trim())) {
            ToastManager.getInstance(this).showToast("节点名称不能为空");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));

        Map<String, Object> body = new HashMap<>();
        body.put("name", orgName.getText().toString().trim());

        ServerEngineLogic.serverCallRest("POST", "/app/v1/saasorgs/" + orgId, params, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> headers) {
                //在此判定接口调用成功还是失败
                closeProgress();
                Message msg_api = Message.obtain();

                if (success) {
                    msg_api.what = EDIT_ORG_NAME_SUCCESS;
                    msg_api.obj = "";
                } else {
                    msg_api.what = EDIT_ORG_NAME_FAIL;
                    if (data != null) {
                        Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                        String errorMessage = StrUtils.o2s(errorData.get("errorMessage"));
                        if (!StrUtils.isBlank(errorMessage)) {
                            msg_api.obj = errorMessage;
                        } else {
                            msg_api.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg_api.obj = "操作失败，请稍后再试";
                    }
                }

                mhandler.sendMessage(msg_api);

                return false;
            }
        }, false);
    }

    private void deleteMember(String empId) {
        // Precondition: slideMemberPosition already points at a row, as set by
        // mMenuItemClickListener just before the call. With -1, contacts.get throws.
        final Contact target = contacts.get(slideMemberPosition);
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));

        // Sends DELETE /app/v1/saasorgs/{orgId}/user/{empId}. On success the callback passes
        // target, so the handler removes that exact object from contacts.
        ServerEngineLogic.serverCallRest("DELETE", "/app/v1/saasorgs/" + orgId + "/user/" + empId, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> headers) {
                //在此判定接口调用成功还是失败
                closeProgress();
                Message msg_api = Message.obtain();

                if (success) {
                    msg_api.what = DELETE_MEMBER_SUCCESS;
                    msg_api.obj = target;
                } else {
                    msg_api.what = DELETE_MEMBER_FAIL;
                    if (data != null) {
                        Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                        String errorMessage = StrUtils.o2s(errorData.get("errorMessage"));
                        if (!StrUtils.isBlank(errorMessage)) {
                            msg_api.obj = errorMessage;
                        } else {
                            msg_api.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg_api.obj = "操作失败，请稍后再试";
                    }
                }

                mhandler.sendMessage(msg_api);

                return false;
            }
        }, false);
    }

    /**
     * Sends POST to the node's manager path. On success the handler sets the captured contact's
     * isManager to "1", and the row is redrawn.
     */
    private void setManager(String empId) {
        final Contact target = contacts.get(slideMemberPosition);
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        // The body is a list holding one employee id, not a single string.
        List<String> body = new ArrayList<>();
        body.add(empId);

        ServerEngineLogic.serverCallRest("POST",
                "/app/v1/saasorgs/" + orgId + "/manager",
                params,
                body,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> headers) {
                        //在此判定接口调用成功还是失败
                        closeProgress();
                        Message msg_api = Message.obtain();

                        if (success) {
                            msg_api.what = SET_MANAGER_SUCCESS;
                            msg_api.obj = target;
                        } else {
                            msg_api.what = SET_MANAGER_FAIL;
                            if (data != null) {
                                Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                                String errorMessage = StrUtils.o2s(errorData.get("errorMessage"));
                                if (!StrUtils.isBlank(errorMessage)) {
                                    msg_api.obj = errorMessage;
                                } else {
                                    msg_api.obj = "操作失败，请稍后再试";
                                }
                            } else {
                                msg_api.obj = "操作失败，请稍后再试";
                            }
                        }

                        mhandler.sendMessage(msg_api);

                        return false;
                    }
                }, false);
    }

    /**
     * Builds the same request as setManager, but as DELETE on the same manager path. On success
     * the handler sets isManager to "0".
     */
    private void deleteManager(String empId) {
        final Contact target = contacts.get(slideMemberPosition);
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        List<String> body = new ArrayList<>();
        body.add(empId);

        ServerEngineLogic.serverCallRest("DELETE",
                "/app/v1/saasorgs/" + orgId + "/manager",
                params,
                body,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> headers) {
                        //在此判定接口调用成功还是失败
                        closeProgress();
                        Message msg_api = Message.obtain();

                        if (success) {
                            msg_api.what = DELETE_MANAGER_SUCCESS;
                            msg_api.obj = target;
                        } else {
                            msg_api.what = DELETE_MANAGER_FAIL;
                            if (data != null) {
                                Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                                String errorMessage = StrUtils.o2s(errorData.get("errorMessage"));
                                if (!StrUtils.isBlank(errorMessage)) {
                                    msg_api.obj = errorMessage;
                                } else {
                                    msg_api.obj = "操作失败，请稍后再试";
                                }
                            } else {
                                msg_api.obj = "操作失败，请稍后再试";
                            }
                        }

                        mhandler.sendMessage(msg_api);

                        return false;
                    }
                }, false);
    }

    /**
     * A field initializer runs while the activity is built on the main thread, so this Handler is
     * bound to the main looper. Every request callback posts here, so all list and view changes
     * run on the main thread, whatever thread the callback used.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every failure, GET_CHILDREN_ORGS_FAIL included, shows its message as a toast.
            switch (msg.what) {
                case GET_CHILDREN_ORGS_SUCCESS:
                    // contacts is rebuilt instead of appended to, which keeps the
                    // organizations-then-users order that swipe positions depend on.
                    contacts.clear();
                    if (organizes != null) contacts.addAll(organizes);
                    if (users != null) contacts.addAll(users);

                    // setContactData receives the same list object the adapter was bound to in
                    // initRecyclerView.
                    c2SubOrganizAdapter.setContactData(contacts);
                    c2SubOrganizAdapter.notifyDataSetChanged();

                    if (contacts.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    break;
                case GET_CHILDREN_ORGS_FAIL:
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast(msg.obj);
                    break;
                case EDIT_ORG_NAME_SUCCESS:
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast("修改节点名称成功");
                    // The caller gets the trimmed new name under new_name together with RESULT_OK.
                    Intent i = new Intent();
                    i.putExtra("new_name", orgName.getText().toString().trim());
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                case EDIT_ORG_NAME_FAIL:
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast(msg.obj);
                    break;
                case DELETE_MEMBER_SUCCESS:
                    // remove(Object) drops the contact that was tapped, not an index, so
                    // organizes and users still hold the contact.
                    contacts.remove(msg.obj);
                    c2SubOrganizAdapter.setContactData(contacts);
                    c2SubOrganizAdapter.notifyDataSetChanged();
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast("移除用户成功");
                    break;
                case DELETE_MEMBER_FAIL:
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast(msg.obj);
                    break;
                case DELETE_MANAGER_SUCCESS:
                    Contact contact1 = (Contact) msg.obj;
                    // The tapped contact is changed in place, so contacts already holds it. The
                    // new "0" also changes what menu position 0 does on the next click.
                    contact1.putValue("isManager", "0");
                    c2SubOrganizAdapter.setContactData(contacts);
                    c2SubOrganizAdapter.notifyDataSetChanged();
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast("删除管理员成功");
                    break;
                case DELETE_MANAGER_FAIL:
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast(msg.obj);
                    break;
                case SET_MANAGER_SUCCESS:
                    Contact contact2 = (Contact) msg.obj;
                    // The contact is changed in place, as in the delete case. Position 0 on this
                    // contact will now send deleteManager.
                    contact2.putValue("isManager", "1");
                    c2SubOrganizAdapter.setContactData(contacts);
                    c2SubOrganizAdapter.notifyDataSetChanged();
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast("设为管理员成功");
                    break;
                case SET_MANAGER_FAIL:
                    ToastManager.getInstance(SaasEditOrgActivity.this).showToast(msg.obj);
                    break;
            }
            // Returning false also lets Handler.handleMessage run, and that does nothing for a
            // plain Handler.
            return false;
        }
    });
}
