/*
 * Lists contacts from the local database sorted by pinyin initial, with a letter side bar for
 * jumping through the list. In choose mode, tapping a contact toggles it in the selection map
 * shared through SaasSubOrgAdapter. The query and sort run on a background thread in
 * refreshContact, and the result reaches the adapter through mHandler on the thread that created
 * the fragment. Choose mode also adds a header row that opens SaasChoseMyGroupActivity, which
 * shifts every contact's list position by one. The host is told about each selection through
 * OnAllUserClickChooseModelListener.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.eamp.cc.bases.ui.adapter.HeaderAndFooterWrapper;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.support.utils.PinyinComparator;
import creator.eamp.cc.contact.ui.basic.views.SideBar;
import creator.eamp.cc.contact.ui.saas.activity.SaasChoseMyGroupActivity;
import creator.eamp.cc.contact.ui.saas.adapter.SaasAllContactAdapter;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaasUserChooseFragment extends BasicFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list currently shown; refreshContact swaps in a new sorted list rather than filling this
     * one in place.
     */
    private List<Contact> contacts;
    private OnAllUserClickChooseModelListener onAllUserClikcListener;
    private SideBar mSideBar;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;


    public void setOnAllUserClickChooseModelListener(OnAllUserClickChooseModelListener onAllUserClikcListener) {
        this.onAllUserClikcListener = onAllUserClikcListener;
    }



    private SaasAllContactAdapter c2AllContactAdapter;
    //本界面是否是选择模式
    private boolean isChooseMode=false;
    /**
     * Compared with "CHOOSE_TYPE_SINGLE" in the click handler to decide whether the shared
     * selection is emptied before each pick.
     */
    private String chooseType="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c2_layout_all_contact_fragment, null);
        recyclerView = view.findViewById(R.id.rv_main_list);
        mSideBar = view.findViewById(R.id.contact_sidebar);
        TextView mTextDialog = view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mTextDialog);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(false);
        Bundle arguments = getArguments();
        if(arguments!=null){
            // Choose mode controls both the header row and how item taps behave; without arguments
            // it stays false.
            isChooseMode = arguments.getBoolean("isChooseMode",false);
        }
        initContactList();
        return view;
    }

    /**
     * 初始化HeadView
     */
    protected View initHeadView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.c2_layout_all_contact_fragment_head_view, null);
        //代开选择跟人机构
        View chooseMyGroup = view.findViewById(R.id.chose_group);
        chooseMyGroup.setOnClickListener(new OnClickAvoidForceListener(){
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent(getActivity(), SaasChoseMyGroupActivity.class);
                // The opened screen always starts in choose mode, since this header exists only in
                // choose mode.
                intent.putExtra("isChooseMode",true);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * @功能描述：初始化完成联系人列表管理
     */
    private void initContactList() {
        contacts = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        c2AllContactAdapter = new SaasAllContactAdapter();
        c2AllContactAdapter.setBind(getContext(), contacts);
        c2AllContactAdapter.setChooseMode(isChooseMode);
        //===头布局views回调处理==begin
        //支持头部button跳到其他界面
        mHeaderAndFooterWrapper=new HeaderAndFooterWrapper(c2AllContactAdapter);
        if(isChooseMode){
            mHeaderAndFooterWrapper.addHeaderView(initHeadView());
        }
        // The RecyclerView is bound to the wrapper, so redraws go through mHeaderAndFooterWrapper,
        // which accounts for the header row.
        recyclerView.setAdapter(mHeaderAndFooterWrapper);
        //===头布局views回调处理==end
        c2AllContactAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View itemView, int pos, boolean choosed) {
                // pos is read from the contacts field, which must be the same list the adapter got
                // through setDatas for rows to match taps.
                Contact inforData = contacts.get(pos);
                if (isChooseMode) {
                    // In single choice the shared map is cleared first, so only the newly tapped
                    // contact remains selected.
                    if("CHOOSE_TYPE_SINGLE".equals(chooseType)){
                        //单选移除之前添加的
                        SaasSubOrgAdapter.getChoosedContactPKId().clear();
                    }
                    // Stores the inverse of the reported flag and redraws through the wrapper; the
                    // listener receives the flag as the adapter reported it.
                    SaasSubOrgAdapter.addChoosedContactPKId(inforData, !choosed);
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                    if(onAllUserClikcListener !=null){
                        onAllUserClikcListener.onAllUserSomeOneClickChooseModel(inforData,choosed);
                    }
                } else if (inforData != null) {

                    Intent intent = new Intent();
                    intent.setClassName(getContext(), ContactConfig.ContactDetialActivity);
                    intent.putExtra("userId", inforData.getEmp_id());
                    startActivity(intent);
                }
            }
        });
        //和adapter数据一致就任定刷新,包裹一层
        mHeaderAndFooterWrapper.notifyDataSetChanged();
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = c2AllContactAdapter.getPositionForSection(s.charAt(0));
                //避免没有该类型存在该字母的时候，position等于-1
                if (position != -1) {
                    // The header view, present only in choose mode, sits above the first contact.
                    recyclerView.getLayoutManager().scrollToPosition(isChooseMode ? position + 1 : position);
                }
            }
        });
        refreshContact();

    }

    /**
     * @功能描述:联系人排序
     */
    private List<Contact> orderContactPingYing() {
        // This local list shadows the field; a null or empty result from ContactDaoHelper is
        // returned as is, without sorting.
        List<Contact> contacts = ContactDaoHelper.getContactByType(false);
        PinyinComparator pinyinComparator = new PinyinComparator();
        if (contacts != null && contacts.size() > 0) {
            for (Contact cac : contacts) {
                String sortString = "";
                if (!StrUtils.isBlank(cac.getEmp_py())) {
                    // The sort letter is the uppercased first character of emp_py; anything
                    // outside A to Z, including a blank emp_py, becomes "#". Example: "zhangsan"
                    // gives "Z", while "3li" or "" gives "#".
                    sortString = cac.getEmp_py().substring(0, 1).toUpperCase();
                }
                if (sortString.matches("[A-Z]")) {
                    cac.setSortLetters(sortString.toUpperCase());
                } else {
                    cac.setSortLetters("#");
                }

            }
            // 根据a-z进行排序源数据
            Collections.sort(contacts, pinyinComparator);
        }
        return contacts;
    }

    /**
     * @功能描述:刷新联系人
     */
    public void refreshContact() {
        // The query and sort run off the calling thread; the field is assigned on the worker
        // thread, and the adapter is updated only when mHandler receives GET_REORDER_CONTACT_OK.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //耗时操作，放初始化中
                List<Contact> contacts_s = orderContactPingYing();
                contacts = contacts_s;
                mHandler.sendEmptyMessage(GET_REORDER_CONTACT_OK);
            }
        }).start();
    }

    //处理联系人排序完成的消息
    private final int GET_REORDER_CONTACT_OK = 1010;
    /**
     * Created without a Looper, so it runs on the thread that built the fragment; the null check
     * skips the update when no adapter exists yet.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_REORDER_CONTACT_OK:
                    if (c2AllContactAdapter != null) {
                        c2AllContactAdapter.setDatas(contacts);
                        //和adapter数据一致就任定刷新,包裹一层
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }
                    break;

            }
            return false;
        }
    });

    public void justRefreshListViewUI(){
        // Redraws rows after the shared selection changes elsewhere, without reloading or
        // re-sorting; onCreateView must have run first.
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    /**
     * Host callback for each contact tapped in choose mode, carrying the choosed flag the adapter
     * reported for that item.
     */
    public interface OnAllUserClickChooseModelListener {
        void onAllUserSomeOneClickChooseModel(Contact inforData, boolean choosed);
    }
}
