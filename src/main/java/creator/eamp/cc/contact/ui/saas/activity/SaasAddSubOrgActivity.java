/*
 * Screen that creates a child organization under the last node of a breadcrumb path handed in by
 * the caller. onCreate reads that path from the "navigationDatas" bundle and initView builds the
 * toolbar, the name field and a horizontal breadcrumb list, then wires the finish button to
 * addSubOrg. addSubOrg POSTs the trimmed name and the parent id. Its callback turns the outcome
 * into a Message for mHandler, which shows a toast and, on success, sets RESULT_OK and closes the
 * screen.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2OrgnaviAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaasAddSubOrgActivity  extends BaseActivity {


    /**
     * Message codes used only between the server callback in addSubOrg and mHandler.
     */
    private final int ADD_SUB_ORG_SUCCESS = 10001;
    private final int ADD_SUB_ORG_FAIL = 10002;

    private EditText orgName;
    private RecyclerView orgNaviListView;

    private ArrayList<Contact> navigationDatas;

    private C2OrgnaviAdapter navigationAdapter;
    /**
     * Parent id of the new node, filled in from the breadcrumb at submit time.
     */
    private String pid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saas_add_sub_org);
        this.setImageToolbar(R.id.toolbar_app, R.drawable.appbar_head_bac, false);
        // Precondition: the intent must carry a bundle under "navigationDatas" whose "list" holds
        // the breadcrumb Contacts. addSubOrg later reads its last element, so the list must not be
        // empty.
        Bundle b = getIntent().getBundleExtra("navigationDatas");
        navigationDatas = (ArrayList<Contact>) b.getSerializable("list");
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("添加子节点");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaasAddSubOrgActivity.this.finish();
            }
        });
        orgName = (EditText) findViewById(R.id.input_org_name);
        orgName.setSingleLine(true);

        orgNaviListView = (RecyclerView) findViewById(R.id.rv_contacts_navigation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal layout makes the breadcrumb read left to right, root first.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orgNaviListView.setLayoutManager(layoutManager);

        initData();
        findViewById(R.id.btn_finish).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                SaasAddSubOrgActivity.this.addSubOrg();
            }
        });
    }

    private void initData(){
        navigationAdapter = new C2OrgnaviAdapter();
        navigationAdapter.setBind(this, navigationDatas);
        orgNaviListView.setAdapter(navigationAdapter);
        navigationAdapter.notifyDataSetChanged();
    }

    private void addSubOrg() {
        // The text is trimmed before the blank check, so a whitespace-only name is rejected before
        // any request; the same trimmed text is what gets sent.
        if (StrUtils.isBlank(orgName.getText().toString().trim())){
            ToastManager.getInstance(this).showToast("请输入节点名称");
            return;
        }
        this.showProgress("正在提交数据");
        // The new node's parent is the deepest breadcrumb entry. Example: a breadcrumb of [root,
        // Dept A] makes pid Dept A's emp_id.
        pid = navigationDatas.get(navigationDatas.size() - 1).getEmp_id();
        Map<String, Object> m_params = new HashMap<>();
        // categoryId goes in the first map, while name and pid go in the second map passed to
        // serverCallRest.
        m_params.put("categoryId", DE.getGlobalVar("categoryId"));
        Map<String, Object> m_datas = new HashMap<>();
        m_datas.put("name", orgName.getText().toString().trim());
        m_datas.put("pid", pid);
        ServerEngineLogic.serverCallRest("POST", "/app/v1/saasorgs", m_params, m_datas, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String,Object> result, boolean flag, int resultCode, String message, Map<String,Object> callParams) {
                // The progress dialog is closed before branching, so it is dismissed on both
                // success and failure.
                closeProgress();
                Message msg = Message.obtain();
                if (flag) {
                    msg.what = SaasAddSubOrgActivity.this.ADD_SUB_ORG_SUCCESS;
                    msg.obj = "";
                } else {
                    msg.what = SaasAddSubOrgActivity.this.ADD_SUB_ORG_FAIL;
                    // Failure text fallback: errorData.errorMessage is used when it is present and
                    // not blank; otherwise the generic retry text is used. Example: errorData
                    // exists but errorMessage is "" → generic text.
                    if (result != null) {
                        Map<String, Object> errorData = (Map<String, Object>) result.get("errorData");
                        String errorMessage = errorData != null ? StrUtils.o2s(errorData.get("errorMessage")) : null;
                        if (!StrUtils.isBlank(errorMessage)){
                            msg.obj = errorMessage;
                        }else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    }else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }
                // UI work is routed through mHandler rather than done here, so the toast and
                // finish run on the handler's looper.
                mHandler.sendMessage(msg);
                return false;
            }
        }, false);

    }

    /**
     * The handler is created during activity construction without an explicit Looper, so it binds
     * to that thread's looper, the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case ADD_SUB_ORG_SUCCESS:
                    ToastManager.getInstance(SaasAddSubOrgActivity.this).showToast("添加子节点成功");
                    // RESULT_OK tells a caller that started this screen for a result that a node
                    // was added; failure leaves the screen open so the user can retry.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case ADD_SUB_ORG_FAIL:
                    ToastManager.getInstance(SaasAddSubOrgActivity.this).showToast(msg.obj);
                    break;
                default:
                    break;
            }

            // Returning false lets Handler's own handleMessage run as well; the base Handler does
            // nothing there.
            return false;
        }
    });
}
