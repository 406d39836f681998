/*
 * Shows a company's organization tree one level at a time. A horizontal breadcrumb list
 * (navigationDatas) holds the path from the root node to the org on screen, and each level is a
 * new SaasOrganizationSubFragment swapped into one container. Drilling down arrives through
 * organizTransmission, which appends to the path; tapping a breadcrumb trims the path back to that
 * entry, and deleting the current org pops it. Toolbar actions add members, add a sub-org, edit or
 * delete, always acting on the last path entry, and server results are handed to mHandler to
 * update the screen. A ViewModel supplies the current member list, used as the chooser's
 * preselection, and an isManager flag that shows or hides the admin menu group.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2OrgnaviAdapter;
import creator.eamp.cc.contact.ui.contacts.fragment.OrganizSubFragment;
import creator.eamp.cc.contact.ui.saas.fragment.SaasOrganizationSubFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each sub-fragment gets this activity as its listener, so drill-down clicks and saved scroll
 * positions come back through the interface methods below.
 */
public class SaasOrganizationActivity extends BaseActivity implements SaasOrganizationSubFragment.OnContactClikcListener {

    private RecyclerView orgNaviListView;
    private Toolbar toolbar;
    private C2OrgnaviAdapter navigationAdapter;
    /**
     * Breadcrumb path from the root at index 0 to the org on screen; the last entry is the target
     * of every toolbar action, refresh and delete, so those read it with size() - 1.
     */
    private ArrayList<Contact> navigationDatas;
    /**
     * Last scroll position of each org's list, keyed by the orgId the fragment was built with;
     * filled by onFragmentStopListener and read back when that orgId is shown again.
     */
    private HashMap<String, Integer> scrollPostionMap;
    /**
     * Id of the top org from the launching Intent; it becomes the root node's id and the classId
     * and orgId of any "R" level.
     */
    private String topOrgId;
    /**
     * Request codes for started activities and what codes for mHandler messages share one
     * numbering, but each set is checked in a different place.
     */
    private final int ADD_SUB_ORG_REQUEST_CODE = 10001;
    private final int DELETE_ORGS_SUCCESS = 10002;
    private final int DELETE_ORGS_FAIL = 10003;
    private final int SELECT_MEMBER_REQUEST_CODE = 10004;
    private final int ADD_MEMBER_SUCCESS = 10005;
    private final int ADD_MEMBER_FAIL = 10006;
    private final int EDIT_ORG_REQUEST_CODE = 10007;

    private SubOrganizationViewModle mSubOrganizationViewModle;
    /**
     * Members of the last loaded org, replaced whenever the ViewModel posts users; passed to the
     * chooser as preselection, then overwritten with the chooser's result before addMembers sends
     * it.
     */
    ArrayList<Contact> lastSelect = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        setImageToolbar(R.id.toolbar_app, R.drawable.appbar_head_bac, false);
        // Read before initView, because initView builds the root node and the first fragment from
        // it.
        topOrgId = getIntent().getStringExtra("topOrgId");
        initView();
        // ViewModelProviders scopes the instance to this activity, so the same ViewModel is
        // returned for it across configuration changes.
        mSubOrganizationViewModle = ViewModelProviders.of(this).get(SubOrganizationViewModle.class);
        mSubOrganizationViewModle.getUsers().observe(this, new Observer<List<Contact>>() {
            @Override
            public void onChanged(List<Contact> contacts) {
                // A null list is ignored and the previous selection is kept.
                if (contacts != null) {
                    lastSelect = new ArrayList<>(contacts);
                }
            }
        });
        //管理员和普通成员的操作范围不同
        mSubOrganizationViewModle.getIsManager().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String isManager) {
                // A blank flag leaves the menu group as it is; "1" shows the admin group and any
                // other value hides it.
                if (!StrUtils.isBlank(isManager)) {
                    if ("1".equals(isManager)) {
                        //管理员
                        toolbar.getMenu().setGroupVisible(R.id.first, true);
                    } else {
                        //普通成员
                        toolbar.getMenu().setGroupVisible(R.id.first, false);
                    }
                }

            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("组织机构");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Inflated in onCreate before the isManager observer is registered, so group R.id.first
        // exists when the observer toggles it.
        toolbar.inflateMenu(R.menu.organization_toolbar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.add_member) {
                    //添加成员
                    Intent intent = new Intent();
                    intent.setClassName(SaasOrganizationActivity.this, ContactConfig.ChooseUserActivity);
                    Bundle bundle = new Bundle();
                    // Current members go in as preselection; the chooser's selection comes back
                    // under the same "data" key in onActivityResult.
                    bundle.putSerializable("data",lastSelect);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SELECT_MEMBER_REQUEST_CODE);
                } else if (menuItem.getItemId() == R.id.add_sub_organization) {//添加下级组织
                    Intent intent = new Intent(SaasOrganizationActivity.this, SaasAddSubOrgActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole breadcrumb path is passed under "list" inside a nested Bundle
                    // stored as the "navigationDatas" extra.
                    bundle.putSerializable("list", navigationDatas);
                    intent.putExtra("navigationDatas", bundle);
                    startActivityForResult(intent, ADD_SUB_ORG_REQUEST_CODE);
                } else if (menuItem.getItemId() == R.id.edit_organization) {//编辑当前组织
                    Intent intent = new Intent(SaasOrganizationActivity.this, SaasEditOrgActivity.class);
                    // Edits the org now shown, which is the last breadcrumb entry, passing its id
                    // and current name.
                    Contact contact = navigationDatas.get(navigationDatas.size() - 1);
                    String orgId = contact.getEmp_id();
                    String newName = contact.getEmp_name();
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("orgName", newName);
                    startActivityForResult(intent, EDIT_ORG_REQUEST_CODE);
                } else if (menuItem.getItemId() == R.id.delete_organization) {//删除当前组织
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaasOrganizationActivity.this, R.style.CommDialog);
                    builder.setMessage("删除的节点将不可恢复，您确定要删除节点吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //删除当前组织
                            deleteOrgs();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                // Returns false for every item, after the chosen action has been started above.
                return false;
            }
        });

        orgNaviListView = (RecyclerView) findViewById(R.id.rv_contacts_navigation);
        LinearLayoutManager columnManager = new LinearLayoutManager(SaasOrganizationActivity.this);
        // Horizontal so the breadcrumb path reads left to right.
        columnManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orgNaviListView.setLayoutManager(columnManager);

        initData();
        // First level: orgId topOrgId, type "R", with empty classId and book fields; it matches
        // the root breadcrumb added in initData.
        switchSubOrgFragment("", topOrgId, "R", "", "");
    }

    private void initData() {
        scrollPostionMap = new HashMap<>();
        navigationDatas = new ArrayList<>();
        // getRootNode never returns null, so the path always starts with the root.
        Contact contact = getRootNode();
        if (contact != null) {
            navigationDatas.add(contact);
        }
        navigationAdapter = new C2OrgnaviAdapter();
        navigationAdapter.setBind(SaasOrganizationActivity.this, navigationDatas);
        navigationAdapter.notifyDataSetChanged();
        orgNaviListView.setAdapter(navigationAdapter);

        //导航栏item点击事件
        navigationAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean isNodeClick) {
                Contact curClick = navigationDatas.get(position);
                // Tapping the last entry does nothing, since that org is already shown.
                if (position != navigationDatas.size() - 1) {
                    //判断当前item是不是最后一个,是就不点击
                    while (position < navigationDatas.size() - 1) {
                        navigationDatas.remove(navigationDatas.size() - 1);
                    }
                    String orgId = "";
                    String classId = "";
                    String bookType = "";
                    String bookCode = "";
                    String type;
                    // Root uses topOrgId for both ids; a department ("C") uses its id as classId,
                    // leaves orgId empty and passes its bookType and code; anything else uses its
                    // dept as classId and its own id as orgId. refreshCurrentOrg and the delete
                    // handler use the same mapping.
                    if ("R".equals(curClick.getEmp_type())) {
                        //企业id
                        classId = topOrgId;
                        orgId = topOrgId;
                    } else if ("C".equals(curClick.getEmp_type())) {
                        //部门id
                        classId = curClick.getEmp_id();
                        bookType = StrUtils.o2s(curClick.getValue("bookType"));
                        bookCode = StrUtils.o2s(curClick.getValue("code"));
                    } else {
                        //店铺id
                        classId = curClick.getEmp_dept();
                        orgId = curClick.getEmp_id();
                    }
                    // Index 0 is always shown as type "R"; e.g. tapping deptA at position 1 calls
                    // switchSubOrgFragment(deptA id, "", "C", bookType, code).
                    if (position == 0) {
                        type = "R";
                    } else {
                        type = curClick.getEmp_type();
                    }
                    switchSubOrgFragment(classId, orgId, type, bookType, bookCode);
                    navigationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 删除组织
     */
    private void deleteOrgs() {
        // The callback closes the progress dialog on success and on failure alike.
        showProgress("正在提交数据");
        // Deletes the org now shown, the last breadcrumb entry, by its emp_id.
        Contact contact = navigationDatas.get(navigationDatas.size() - 1);
        String orgId = contact.getEmp_id();
        Map<String, Object> query = new HashMap<>();
        query.put("categoryId", DE.getGlobalVar("categoryId"));
        // Deletes the shown org with the categoryId query parameter. The result is forwarded to
        // mHandler, so the list and fragment changes happen in handleMessage.
        ServerEngineLogic.serverCallRest("DELETE", "/app/v1/saasorgs/" + orgId, query, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int code, String msg, Map<String, Object> callParams) {
                closeProgress();
                // Pooled Message; what tells mHandler the outcome and obj carries the text to
                // toast on failure.
                Message message = Message.obtain();
                if (isSuccess) {
                    message.what = DELETE_ORGS_SUCCESS;
                    message.obj = "";
                } else {
                    message.what = DELETE_ORGS_FAIL;
                    // Error text comes from result.errorData.errorMessage; a blank message or a
                    // null result falls back to a generic retry message.
                    if (result != null) {
                        Map<String, String> mErrorData = (Map<String, String>) result.get("errorData");
                        String errorMsg = StrUtils.o2s(mErrorData.get("errorMessage"));
                        if (!StrUtils.isBlank(errorMsg)) {
                            message.obj = errorMsg;
                        } else {
                            message.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        message.obj = "操作失败，请稍后再试";
                    }
                }
                // List and fragment changes are left to mHandler instead of being done inside the
                // callback.
                mHandler.sendMessage(message);
                return false;
            }
        }, false);

    }

    /**
     * Built while the activity is constructed, so Handler(Callback) binds to that thread's Looper
     * and handles messages there; each what value leads to a toast and, on success, a rebuild of
     * the shown level.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case DELETE_ORGS_SUCCESS://删除组织成功
                    ToastManager.getInstance(SaasOrganizationActivity.this).showToast("删除节点成功");
                    //获取上一级组织的ID
                    if (navigationDatas.size() < 2) {
                        // The root itself was deleted, so there is no parent left to show.
                        finish();
                        break;
                    }
                    // The parent is read before the deleted entry is popped; e.g. [root, deptA]
                    // becomes [root] and the root is shown again.
                    Contact lastContact = navigationDatas.get(navigationDatas.size() - 2);
                    navigationDatas.remove(navigationDatas.size() - 1);
                    String orgId = "";
                    String classId = "";
                    String bookType = "";
                    String bookCode = "";
                    String type;
                    if ("R".equals(lastContact.getEmp_type())) {
                        classId = topOrgId;
                        orgId = topOrgId;
                    } else if ("C".equals(lastContact.getEmp_type())) {
                        //部门id
                        classId = lastContact.getEmp_id();
                        bookType = StrUtils.o2s(lastContact.getValue("bookType"));
                        bookCode = StrUtils.o2s(lastContact.getValue("code"));
                    } else {
                        //店铺id
                        classId = lastContact.getEmp_dept();
                        orgId = lastContact.getEmp_id();
                    }
                    // Checked after the removal, so size 1 means the parent is the root and is
                    // shown as type "R".
                    if (navigationDatas.size() == 1) {
                        type = "R";
                    } else {
                        type = lastContact.getEmp_type();
                    }
                    switchSubOrgFragment(classId, orgId, type, bookType, bookCode);
                    navigationAdapter.notifyDataSetChanged();// 更新页面
                    break;
                case DELETE_ORGS_FAIL:
                    String errorMsg = (String) message.obj;
                    ToastManager.getInstance(SaasOrganizationActivity.this).showToast(errorMsg);
                    break;
                case ADD_MEMBER_SUCCESS:
                    ToastManager.getInstance(SaasOrganizationActivity.this).showToast("添加成员成功");
                    // Reloads the current level so the added members appear.
                    refreshCurrentOrg();
                    break;
                case ADD_MEMBER_FAIL:
                    String errorMsg2 = (String) message.obj;
                    ToastManager.getInstance(SaasOrganizationActivity.this).showToast(errorMsg2);
                    break;
            }
            return false;
        }
    });

    /**
     * 添加成员
     */
    private void addMembers() {
        showProgress("正在提交数据");
        // Members are added to the org now shown, the last breadcrumb entry.
        Contact contact = navigationDatas.get(navigationDatas.size() - 1);
        String orgId = contact.getEmp_id();
        // Only the emp_id of each selected contact is sent, as the request body of the POST.
        ArrayList<String> empIds = new ArrayList<>();
        for (Contact mContact : lastSelect) {
            empIds.add(mContact.getEmp_id());
        }
        Map<String, Object> query = new HashMap<>();
        query.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngineLogic.serverCallRest("POST", "/app/v1/saasorgs/" + orgId + "/user", query, empIds, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int code, String msg, Map<String, Object> callParams) {
                closeProgress();
                Message message = Message.obtain();
                if (isSuccess) {
                    message.what = ADD_MEMBER_SUCCESS;
                    message.obj = "";
                } else {
                    message.what = ADD_MEMBER_FAIL;
                    if (result != null) {
                        Map<String, String> mErrorData = (Map<String, String>) result.get("errorData");
                        String errorMsg = StrUtils.o2s(mErrorData.get("errorMessage"));
                        if (!StrUtils.isBlank(errorMsg)) {
                            message.obj = errorMsg;
                        } else {
                            message.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        message.obj = "操作失败，请稍后再试";
                    }
                }
                mHandler.sendMessage(message);
                return false;
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a sub-org is added the current level is reloaded; any other result code does
        // nothing.
        if (requestCode == ADD_SUB_ORG_REQUEST_CODE && resultCode == RESULT_OK) {
            //添加下级组织返回//刷新其他数据
            refreshCurrentOrg();
        } else if (requestCode == SELECT_MEMBER_REQUEST_CODE && resultCode == RESULT_OK) {
            //添加成员返回
            ArrayList<Contact> nowSelect = (ArrayList<Contact>) data.getExtras().getSerializable("data");
            // The chooser's list replaces lastSelect outright; a null or empty selection sends no
            // request.
            lastSelect = nowSelect;
            if (lastSelect != null && lastSelect.size() > 0) {
                addMembers();
            }
        } else if (requestCode == EDIT_ORG_REQUEST_CODE) {
            //编辑框返回
            //刷新当前
            refreshCurrentOrg();
            // The level is reloaded on any result, even a cancel; only an OK with data renames the
            // last breadcrumb to "new_name".
            if (resultCode == RESULT_OK && data != null) {
                //修改成功
                //导航头修改
                String newName = data.getStringExtra("new_name");
                Contact curClick = navigationDatas.get(navigationDatas.size() - 1);
                curClick.setEmp_name(newName);
                navigationDatas.set(navigationDatas.size() - 1, curClick);
                navigationAdapter.notifyDataSetChanged();// 更新页面
            }

        }
    }

    /**
     * 刷新当前组织
     */
    private void refreshCurrentOrg() {
        // Rebuilds the shown level from the last breadcrumb; a path of length 1 is forced to type
        // "R", as in the breadcrumb tap handler.
        Contact curClick = navigationDatas.get(navigationDatas.size() - 1);
        String type;
        String orgId = "";
        String classId = "";
        String bookType = "";
        String bookCode = "";
        if ("R".equals(curClick.getEmp_type())) {
            //企业id
            classId = topOrgId;
            orgId = topOrgId;
        } else if ("C".equals(curClick.getEmp_type())) {
            //部门id
            classId = curClick.getEmp_id();
            bookType = StrUtils.o2s(curClick.getValue("bookType"));
            bookCode = StrUtils.o2s(curClick.getValue("code"));
        } else {
            //店铺id
            classId = curClick.getEmp_dept();
            orgId = curClick.getEmp_id();
        }
        if (navigationDatas.size() == 1) {
            type = "R";
        } else {
            type = curClick.getEmp_type();
        }
        switchSubOrgFragment(classId, orgId, type, bookType, bookCode);
        navigationAdapter.notifyDataSetChanged();// 更新页面
    }

    /***
     * 生成根节点
     */
    private Contact getRootNode() {
        // Root node: id topOrgId, name taken from the global "companyName" value, type "R".
        Contact mContact = new Contact();
        mContact.setEmp_id(topOrgId);
        mContact.setEmp_name(DE.getGlobalVar("companyName"));
        mContact.setEmp_type("R");
        return mContact;
    }

    /**
     * Replaces whatever fragment is in sub_contact_content with a new one tagged with orgId, in
     * browse mode (isChooseMode false, empty chooseType).
     */
    private void switchSubOrgFragment(String classId, String orgId, String type, String bookType, String bookCode) {
        Bundle bundle = new Bundle();
        bundle.putString("orgId", orgId);
        bundle.putString("classId", classId);
        bundle.putBoolean("isChooseMode", false);
        bundle.putString("chooseType", "");
        bundle.putString("orgType", type);
        bundle.putString("bookType", bookType);
        bundle.putString("bookCode", bookCode);
        int i = 0;
        // An orgId with no saved position starts at 0; e.g. if onFragmentStopListener stored 12
        // for this orgId, the new list opens at 12.
        if (scrollPostionMap.get(orgId) != null) {
            i = scrollPostionMap.get(orgId);
        }
        //恢复该组织列表的滚动位置
        bundle.putInt("pos", i);
        SaasOrganizationSubFragment subFragment = new SaasOrganizationSubFragment();
        subFragment.setOnDataTransmissionListener(this);
        subFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.sub_contact_content, subFragment, orgId);
        // commit() schedules the replace to run later on the main thread instead of running it
        // immediately.
        transaction.commit();
    }

    /**
     * Drill-down from the sub-fragment: shows the clicked entry's level, then appends it to the
     * path so toolbar actions target it. Unlike the breadcrumb mapping, an "R" entry gets empty
     * ids, a department gets an empty orgId, and the entry's own type is passed through.
     */
    @Override
    public void organizTransmission(Contact curClick) {
        String orgId = "";
        String classId = "";
        String bookType = "";
        String bookCode = "";
        if ("R".equals(curClick.getEmp_type())) {
            //企业
            classId = "";
            orgId = "";
        } else if ("C".equals(curClick.getEmp_type())) {
            //部门
            classId = curClick.getEmp_id();
            bookType = StrUtils.o2s(curClick.getValue("bookType"));
            bookCode = StrUtils.o2s(curClick.getValue("code"));
            orgId = "";
        } else {
            //店铺id
            classId = curClick.getEmp_dept();
            orgId = curClick.getEmp_id();
            bookType = "";
            bookCode = "";
        }
        switchSubOrgFragment(classId, orgId, curClick.getEmp_type(), bookType, bookCode);

        navigationDatas.add(curClick);
        navigationAdapter.notifyDataSetChanged();//更新页面
    }

    @Override
    public void onFragmentStopListener(String orgId, int pos) {
        // Stores where the list for orgId was scrolled when its fragment stopped, so
        // switchSubOrgFragment can restore it.
        scrollPostionMap.put(orgId, pos);
    }

    @Override
    public void organizTransmissionChooseMode(Contact curClick, boolean isNodeClick) {

    }

    public void opreateAfteChoose() {
        // Looks up the fragment tagged with the current entry's emp_id and refreshes it only when
        // it is an OrganizSubFragment; otherwise nothing happens.
        Contact curContact = navigationDatas.get(navigationDatas.size() - 1);
        String curParentId = curContact.getEmp_id();
        //获取fragment
        Fragment contentFragment = getSupportFragmentManager().findFragmentByTag(curParentId);
        if (contentFragment instanceof OrganizSubFragment) {
            OrganizSubFragment orgSubFrag = (OrganizSubFragment) contentFragment;
            orgSubFrag.refresh();
        }
    }

    @Override
    public void onFabButtomChoose(String parentOrgId, boolean isAdd) {
        //点击确认,可附加操作,此处不管
    }

}
