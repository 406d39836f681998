/*
 * Shows one organization's direct child organizations, followed by its users, as a list. Tapping a
 * row drills down into an organization, opens a user's detail screen, or toggles that user's
 * selection. initCondition reads the arguments that set the organization, the choose mode and the
 * scroll position. initContactList then loads the children through the activity-scoped
 * SubOrganizationViewModle, builds the adapter and wires the item and floating-button clicks.
 * Selections live in the static map exposed by SaasSubOrgAdapter, so they are shared with other
 * screens, and the host hears about clicks, select-all and the last scroll position through
 * OnContactClikcListener.
 */
package creator.eamp.cc.contact.ui.saas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.saas.activity.SubOrganizationViewModle;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaasOrganizationSubFragment extends BasicFragment {
    private TextView noDataText;
    /**
     * Host callback; while it is null every item click is ignored, because the whole click
     * handling sits inside its null check.
     */
    private OnContactClikcListener onContactClikcListener;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private SaasSubOrgAdapter saasSubOrgAdapter;
    private SubOrganizationViewModle sessionViewModle;
    /**
     * List position to restore, read from the "pos" argument (0 when absent) and passed to
     * scrollToPosition once the adapter is attached.
     */
    private int postion;

    public void setOnDataTransmissionListener(OnContactClikcListener onContactClikcListener) {
        this.onContactClikcListener = onContactClikcListener;
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Primary keys of this organization's users, filled in initContactList; setFabState checks
     * whether the shared selection map holds all of them.
     */
    private List<String> allUserIds;
    /**
     * @功能描述：定义接口，对用户的操作回调
     */
    public interface OnContactClikcListener {
        void onFragmentStopListener(String orgId, int postion);

        void organizTransmission(Contact contact);

        void organizTransmissionChooseMode(Contact contact, boolean isChoosed);

        void onFabButtomChoose(String orgId, boolean isSelecctAll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c2_layout_sub_orginz_fragment, null);
        noDataText = view.findViewById(R.id.no_data_text);
        recyclerView = view.findViewById(R.id.rv_main_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(false);
        fab = view.findViewById(R.id.btn_fab);
        allUserIds = new ArrayList<>();
        // Order matters: initCondition needs fab already found, and initContactList needs orgId
        // and the choose flags that initCondition sets.
        initCondition();
        initContactList();
        return view;
    }

    private boolean isChoose;
    private String bookCode;
    private String bookType;
    private String classId;
    private String orgId;
    private String orgType;
    private String chooseType;
    /**
     * Copies the fragment arguments into fields; an arguments bundle must be set, since it is
     * dereferenced without a check.
     */
    private void initCondition() {
        Bundle bundle = getArguments();
        orgId = bundle.getString("orgId");
        orgType = bundle.getString("orgType");
        classId = bundle.getString("classId");
        bookType = bundle.getString("bookType");
        bookCode = bundle.getString("bookCode");
        postion = bundle.getInt("pos",0);
        isChoose = bundle.getBoolean("isChooseMode",false);
        chooseType=bundle.getString("chooseType");
        // Single-choice mode never shows the select-all button; setFabState applies the same rule
        // again after each change.
        if("CHOOSE_TYPE_SINGLE".equals(chooseType)){
            fab.setVisibility(View.GONE);
        }
    }


    /**
     * @功能描述：初始化完成联系人列表管理
     */
    private void initContactList() {
        // Rows come from the "orgs" and "users" arrays inside the result's "data" map, with
        // organizations added before users. Example: 2 orgs and 3 users give 5 rows, with the
        // users at positions 2 to 4.
        contacts.clear();
        //================查询云版本组织架构数据=========
        Map<String, Object> returnMap=null;
        // Scoped to the activity, so every instance of this fragment in the same activity shares
        // one view model; subscribeUI later observes its contact list.
        sessionViewModle = ViewModelProviders.of(getActivity()).get(SubOrganizationViewModle.class);
        returnMap = sessionViewModle.saasGetChildrenOrgs(orgId);
        if (returnMap != null && returnMap.get("data")!= null) {
            Map<String,Object> dataMap=(Map) returnMap.get("data");
            List<Map<String,Object>> organizesList=(List<Map<String,Object>>)dataMap.get("orgs");
            // A list is replaced only when the response holds a non-empty array; an empty or
            // missing array leaves that list as it was.
            if (organizesList!=null && organizesList.size()>0) {
                organizes.clear();
                for (int i = 0; i < organizesList.size(); i++) {
                    Map<String,Object> map=organizesList.get(i);
                    Contact contact=new Contact(map,true,null);
                    organizes.add(contact);
                }
            }
            List<Map<String,Object>> usersList=(List<Map<String,Object>>)dataMap.get("users");
            if (usersList!=null && usersList.size()>0) {
                users.clear();
                for (int i = 0; i < usersList.size(); i++) {
                    Map<String,Object> map=usersList.get(i);
                    Contact contact=new Contact(map,false,null);
                    users.add(contact);
                }
            }
        }
        if(organizes!=null){
            contacts.addAll(organizes);
        }
        if(users!=null){
            contacts.addAll(users);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        saasSubOrgAdapter = new SaasSubOrgAdapter();
        saasSubOrgAdapter.setChooseMode(isChoose);
        saasSubOrgAdapter.setBind(getContext(), contacts);
        recyclerView.setAdapter(saasSubOrgAdapter);
        saasSubOrgAdapter.notifyDataSetChanged();
        // The empty-state text appears only when neither organizations nor users were loaded.
        if(contacts.size()>0){
            noDataText.setVisibility(View.GONE);
        }else{
            noDataText.setVisibility(View.VISIBLE);
        }
        saasSubOrgAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View itemView, int pos, boolean choosed) {
                // pos indexes the fragment's own contacts list, the same object given to setBind,
                // so organizations occupy the first positions.
                Contact inforData = contacts.get(pos);
                if (onContactClikcListener != null) {
                    if (!inforData.isUser()) {
                        //点击组织架构
                        onContactClikcListener.organizTransmission(inforData);
                    } else {
                        if (isChoose) {
                            // In single choice the shared map is emptied first, so at most one
                            // user stays selected across every screen using SaasSubOrgAdapter.
                            if("CHOOSE_TYPE_SINGLE".equals(chooseType)){
                                //单选移除之前添加的
                                SaasSubOrgAdapter.getChoosedContactPKId().clear();
                            }
                            // Stores the inverse of the reported choosed flag, while the host
                            // receives the flag unchanged; setFabState then refreshes the
                            // select-all icon.
                            SaasSubOrgAdapter.addChoosedContactPKId(inforData,!choosed);
                            saasSubOrgAdapter.notifyDataSetChanged();
                            onContactClikcListener.organizTransmissionChooseMode(inforData,choosed);
                            setFabState();
                        } else {
                            //点击用户直接进入到详情
                            Intent intent = new Intent();
                            // Outside choose mode a user row opens the detail activity by class
                            // name, passing the user's emp_id.
                            intent.setClassName(getContext(), ContactConfig.ContactDetialActivity);
                            intent.putExtra("userId", inforData.getEmp_id());
                            startActivity(intent);
                        }

                    }

                }
            }
        });
        recyclerView.scrollToPosition(postion);
        //全选的按钮
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //点击飞单按钮了
                //此时应该判断按钮的状态
                if(!isAllChoose){
                    // Select-all puts every user of this organization into the shared map keyed by
                    // emp_pk_id; put overwrites, so users already selected are not duplicated.
                    for (Contact contact : users) {
                        SaasSubOrgAdapter.getChoosedContactPKId().put(contact.getEmp_pk_id(),contact);
                    }
                }else{
                    //从选中的集合中移除之前选中的
                    for (Contact contact : users) {
                        // Deselect removes only this organization's users, so selections made in
                        // other organizations stay intact.
                        SaasSubOrgAdapter.getChoosedContactPKId().remove(contact.getEmp_pk_id());
                    }
                }
                if(onContactClikcListener!=null){
                    // Sends the state after the toggle; setFabState below recomputes isAllChoose
                    // from the map rather than simply flipping it.
                    onContactClikcListener.onFabButtomChoose(orgId,!isAllChoose);   //分组传入的是自己的Id
                }
                saasSubOrgAdapter.notifyDataSetChanged();
                setFabState();
            }
        });

        // allUserIds is built once the users list is set for this load, and setFabState then gives
        // the button its initial state.
        if(users!=null && users.size()>0){
            for (int i = 0; i < users.size(); i++) {
                allUserIds.add(users.get(i).getEmp_pk_id());
            }
        }
        setFabState();
    }

    //设置悬浮按钮的显示隐藏和选中状态
    private boolean isAllChoose=false;
    private void setFabState() {
        // Visible only when all three hold: choose mode, at least one user, and not single choice.
        fab.setVisibility(isChoose && (allUserIds!=null &&allUserIds.size()>0) && !"CHOOSE_TYPE_SINGLE".equals(chooseType)?
                View.VISIBLE:View.GONE);
        if(isChoose){
            if(allUserIds!=null &&allUserIds.size()>0){
                // Example: allUserIds [a,b,c] with map keys {a,b,c,x} gives true and the cancel
                // icon; keys {a,b} give false and the select-all icon.
                isAllChoose = SaasSubOrgAdapter.getChoosedContactPKId().keySet().containsAll(allUserIds);
            }
        }
        fab.setImageResource(isAllChoose?R.drawable.contact_cancle_select_all:R.drawable.contact_select_all);
    }

    /**
     * 休闲Fragmrnt的时候保存滑动的位置
     */
    @Override
    public void onStop() {
        if(onContactClikcListener!=null){
            // Only when a listener is set, reports this organization's id and its first visible
            // row; the "pos" argument is what scrolls back to a row on creation.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int postion = layoutManager.findFirstVisibleItemPosition();
            onContactClikcListener.onFragmentStopListener(orgId,postion);
        }
        super.onStop();
    }

    /**
     * 负责更新刷新列表视图
     */
    public void refresh() {
        // Used after the selection changes elsewhere: redraws rows from the shared map and
        // recomputes the button; the adapter must exist, so onCreateView must have run.
        saasSubOrgAdapter.notifyDataSetChanged();
        setFabState();
    }
    /**
     * organizes and users hold the parsed rows, while contacts is the adapter's list; contacts is
     * cleared and refilled in place and never reassigned, so the adapter keeps the same object.
     */
    private List<Contact> users = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();
    private List<Contact> organizes = new ArrayList<>();
    /**
     * Requests GET /app/v1/saasorgs/{orgId}/children with categoryId from the global variables;
     * the callback parses the same "orgs" and "users" structure and hands the rebuild to mhandler
     * through a message.
     */
    private Map<String, Object> saasGetChildrenOrgs() {
        String urlPath0 = "/app/v1/saasorgs/" + orgId + "/children";
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        Map<String, Object> m = ServerEngineLogic.serverCallRest("GET", urlPath0, params, null,  new ServerCallback() {
            @Override
            public boolean serverCallback(String path, Map<String, Object> data, boolean success, int httpCode, String errorMsg, Map<String, Object> param) {
                // The progress indicator is closed before the success or failure branch runs.
                closeProgress();
                Message msg = Message.obtain();
                if (success) {
                    if (data != null && data.get("data")!= null) {
                        Map<String,Object> dataMap=(Map) data.get("data");
                        List<Map<String,Object>> organizesList=(List<Map<String,Object>>)dataMap.get("orgs");
                        if (organizesList!=null && organizesList.size()>0) {
                            organizes.clear();
                            for (int i = 0; i < organizesList.size(); i++) {
                                Map<String,Object> map=organizesList.get(i);
                                Contact contact=new Contact(map,true,null);
                                organizes.add(contact);
                            }
                        }
                        List<Map<String,Object>> usersList=(List<Map<String,Object>>)dataMap.get("users");
                        if (usersList!=null && usersList.size()>0) {
                            users.clear();
                            for (int i = 0; i < usersList.size(); i++) {
                                Map<String,Object> map=usersList.get(i);
                                Contact contact=new Contact(map,false,null);
                                users.add(contact);
                            }
                        }
                    }
                    msg.what = GET_CHILDREN_ORGS_SUCCESS;
                    msg.obj = "";
                } else {
                    msg.what = GET_CHILDREN_ORGS_FAIL;
                    // On failure the text comes from data.errorData.errorMessage, falling back to
                    // a fixed message when that is blank or data is null.
                    if (data != null) {
                        Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                        String errorMessage = StrUtils.o2s(errorData.get("errorMessage"));
                        if (!StrUtils.isBlank(errorMessage)) {
                            msg.obj = errorMessage;
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    }else{
                        msg.obj = "操作失败，请稍后再试";
                    }

                }
                mhandler.sendMessage(msg);
                return false;
            }
        },true);
        if (m != null) {
            return m;
        }
        return  null;
    }
    private final int GET_CHILDREN_ORGS_SUCCESS = 10001;
    private final int GET_CHILDREN_ORGS_FAIL = 10002;


    /**
     * Built without a Looper, so it dispatches on the thread that constructs the fragment; it
     * rebuilds contacts in the same order, organizations then users, that initContactList uses.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CHILDREN_ORGS_SUCCESS:
                    contacts.clear();
                    if(organizes!=null){
                        contacts.addAll(organizes);
                    }
                    if(users!=null){
                        contacts.addAll(users);
                    }
                    saasSubOrgAdapter.setContactData(contacts);
                    saasSubOrgAdapter.notifyDataSetChanged();
                    if(contacts.size()>0){
                        noDataText.setVisibility(View.GONE);
                    }else{
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    setFabState();
                    break;
            }
            return false;
        }
    });

    /**
     * @功能描述：添加事件处理器来处理查询相关联系人的查询返回
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // subscribeUI needs sessionViewModle, which initContactList assigns during onCreateView;
        // that callback runs earlier in the lifecycle.
        subscribeUI();
    }

    private void subscribeUI() {
        // The observer is tied to the fragment's lifecycle; each emission replaces all rows with
        // the view model's list but leaves allUserIds and the select-all button as they were.
        sessionViewModle.getContacts().observe(this, new Observer<List<Contact>>() {
            @Override
            public void onChanged(List<Contact> c) {
                contacts.clear();
                contacts.addAll(c);
                saasSubOrgAdapter.setContactData(contacts);
                saasSubOrgAdapter.notifyDataSetChanged();

                if(contacts.size()>0){
                    noDataText.setVisibility(View.GONE);
                }else{
                    noDataText.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
