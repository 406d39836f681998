/*
 * Shows the chat session list with pull-to-refresh, a local name search and a toolbar menu for
 * search, group creation, feedback and QR scanning. The list comes from an activity-scoped
 * SessionViewModle whose LiveData replaces the sessions field and the adapter data. A search fills
 * sessions from SessionDaoHelper instead, and clearing the search text reloads all non-deleted
 * sessions with pinned ones first. Creating a group runs from the contact picker's result to
 * createGroup's REST POST, then through a message to mHandler, which opens the new session's
 * detail screen.
 */
package com.cc.chenzhou.zy.ui.activity.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.cc.chenzhou.zy.ui.activity.setting.FeedBackActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.viewmodel.SessionViewModle;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.basic.views.searchview.SearchView;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.SessionAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息列表页面
 */
public class MySessionsFragment extends BasicFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the contact picker opened by the create-group menu item; onActivityResult
     * matches on it to start createGroup.
     */
    protected final int CONTACTES_SESION_CREATOR=20001;

    /**
     * What codes for the Message that createGroup's server callback posts to mHandler: 1002 for
     * success, 1003 for failure.
     */
    private final int CREATE_GROUP_OK=1002;
    private final int CREATE_GROUP_ERR=1003;

    protected Toolbar toolbar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected SessionAdapter adapter;
    protected SearchView searchView;
    //当前显示的会话列表
    protected List<MessageSession> sessions=new ArrayList<>();


    protected TextView noDataText;
    /**
     * Contacts returned by the picker; sent back into it as the preselection next time and cleared
     * once a group has been created.
     */
    protected ArrayList<Contact> lastSelect = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_messages, container, false);


        toolbar = rootView.findViewById(R.id.message_toolbar);
        toolbar.setTitle("消息");
        searchView = rootView.findViewById(R.id.contacts_searchview);
        searchView.setSearchViewLisenters(searchViewLisenters);
        noDataText = rootView.findViewById(R.id.no_data_text);
        // Below Android 6.0 the toolbar's margins from the layout are set to zero, and
        // requestLayout makes the new margins take effect.
        if( Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ){
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).setMargins(0,0,0,0);
            toolbar.requestLayout();
        }

        swipeRefreshLayout = rootView.findViewById(R.id.wrl_swipe);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryEdit));
        swipeRefreshLayout.setEnabled(true);
        // A pull gesture calls onRefresh, which asks the view model to reload sessions from the
        // network.
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.main_list);
        // 设置整齐布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SessionAdapter.DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.system_default_recycler_divider));

        // The adapter exists before subscribeUI runs in onActivityCreated, so the observer can
        // hand it data straight away.
        adapter = new SessionAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setOnClickItemListener(new SessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView,RecyclerView.ViewHolder holder, int position) {
                // Closes an open search panel before leaving the screen.
                if (searchView.isVisible()) {
                    searchView.hide();
                }
                // sessions holds the same list the adapter was last given, either the full list or
                // search results, so the clicked position indexes the right session; an
                // out-of-range position shows a toast asking for a refresh.
                if (sessions != null && position >= 0 && position < sessions.size()) {
                    MessageSession session = sessions.get(position);
                    Intent intent = new Intent();
                    // The detail screen is started by class name and receives only the session id.
                    intent.setClassName(getActivity(), "com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity");
                    intent.putExtra("sessionId", session.getSessionId());
                    startActivity(intent);
                } else {
                    ToastManager.getInstance(getActivity()).showToast("未获取到该会话信息，请刷新重试！");
                }
            }

            @Override
            public boolean onItemLongClick(View itemView,RecyclerView.ViewHolder holder, int position) {
                //弹出提示框：确认删除会话
                if (sessions == null || position < 0 || position >= sessions.size()) {
                    return false;
                }
                // The id is taken now, so the dialog deletes the session that was pressed even if
                // sessions is replaced before the user confirms.
                final String sessionIdDel=sessions.get(position).getSessionId();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CommDialog);
                builder.setMessage("删除会话？");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion goes through the view model; the updated list comes back
                        // through the observer set in subscribeUI.
                        sessionViewModle.deleteSessions(sessionIdDel);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                // Returns false whether or not the dialog was shown.
                return false;
            }

        });
        //初始化工具类菜单
        initToobarMenu();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribing here needs the views and adapter from onCreateView; sessionViewModle stays
        // null until this runs, and both onRefresh and the delete dialog use it.
        this.subscribeUI();
    }


    private SessionViewModle sessionViewModle;
    private void subscribeUI(){
        //Fragment未添加到Activity时不订阅
        if(!isAdded()){
            return;
        }
        // With the activity scope, every fragment of the host activity gets the same
        // SessionViewModle instance and shares its session list.
        sessionViewModle = ViewModelProviders.of(getActivity()).get(SessionViewModle.class);//这里使用的是activity的scope
        // Bound to this fragment's lifecycle, so LiveData delivers updates only while the fragment
        // is started and removes the observer when it is destroyed.
        sessionViewModle.getCurSessionList().observe(this,
                new Observer<List<MessageSession>>() {
                    @Override
                    public void onChanged(List<MessageSession> sessionsNew) {
                        if( swipeRefreshLayout!=null ) {
                            // Stops the refresh spinner on every update, including a null one.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A null list is ignored and the current list stays on screen.
                        if (sessionsNew != null) {
                            sessions=sessionsNew;
                            adapter.setDatas(sessions);
                            if(adapter!=null){
                                adapter.setDatas(sessions);
                                adapter.notifyDataSetChanged();
                                // The empty-list text is shown only when the new list has no
                                // sessions.
                                noDataText.setVisibility(sessions.size() > 0 ? View.GONE : View.VISIBLE);
                            }
                        }
                    }
                });

        //从网络刷新会话列表
        sessionViewModle.refreshSessionNet();
    }

    /**
     * 初始化工具菜单
     */
    protected void initToobarMenu(){
        // The menu resource is inflated into the toolbar directly; scan, friend and outside-scan
        // items are hidden right after.
        toolbar.inflateMenu(R.menu.session_bar_menu);
        //隐藏某菜单
        toolbar.getMenu().findItem(R.id.scan).setVisible(false);
        toolbar.getMenu().findItem(R.id.friend).setVisible(false);
        toolbar.getMenu().findItem(R.id.outside_scan).setVisible(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Each branch matches the clicked item's id; the method returns false for every
                // item.
                if (item.getItemId() == R.id.serach_item) {//搜索框
                    searchView.show();
                    searchView.requestFocus();
                } else if (item.getItemId() == R.id.create_group) {//创建组
                    // Opens the contact picker with the previous selection under "data" and flags
                    // that allow self, groups and classes to be chosen; the result comes back to
                    // onActivityResult.
                    Intent intent = new Intent(getContext(), MyUserChooseActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("data", lastSelect);
                    intent.putExtras(mbundle);
                    intent.putExtra("CHOOSE_INCLUDE_SELF", true);
                    intent.putExtra("CHOOSE_INCLUDE_GROUP", true);
                    intent.putExtra("CHOOSE_INCLUDE_CLASS", true);
                    startActivityForResult(intent,CONTACTES_SESION_CREATOR);
                } else if (item.getItemId() == R.id.feed_back) {//反馈
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FeedBackActivity.class);
                    startActivity(intent);
                } else if (item.getItemId() == R.id.scan) {//扫描

                    // The camera-permission explanation dialog is pinned to the top of the window
                    // and kept open while AndPermission asks. Both the granted and denied
                    // callbacks close it.
                    final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setTitle("权限提示!").setMessage("App当前功能需要用到相机权限，请同意权限申请!").create();
                    dialog.getWindow().setGravity(Gravity.TOP);
                    dialog.show();
                    AndPermission.with(getActivity())
                            .permission(Permission.CAMERA)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, List<String> grantPermissions) {
                                    dialog.dismiss();
                                    //开始打开相机
                                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                                    // Request code 2000 is matched in onActivityResult, which
                                    // passes the scan result to dealAfterScanResult.
                                    startActivityForResult(intent, 2000);
                                }

                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                    dialog.dismiss();
                                    ToastManager.getInstance(getContext()).showToast("未获取到照相机权限,请去设置里面授予！");
                                }
                            }).start();
                }

                return false;
            }
        });
    }


    /**
     * 搜索视图控件的监听实现
     */
    private SearchView.SearchViewLisenters searchViewLisenters = new SearchView.SearchViewLisenters() {
        @Override
        public void onEdtFocusChange(View v, boolean hasFocus) {
        }

        /**
         * 搜索监听器
         * @param s 当前输入字符串
         */
        @Override
        public void onTyped(CharSequence s, int start, int before, int count) {
            //获取当前的输入框内的值
            String keyWord=s.toString().trim().replaceAll("'","");
            // The keyword is trimmed with single quotes removed, so "  o'k " becomes "ok"; an
            // empty result falls through to the full-list branch.
            if (!StrUtils.isBlank(StrUtils.o2s(keyWord))) {
                // Replaces the list the adapter shows with a new list of matches. Search results
                // are not reordered by the top flag.
                sessions = new ArrayList<>();
                // Matches come from the local database and are not reordered by the top flag.
                List<MessageSession> sessionsTemp=SessionDaoHelper.querySessionsByName(keyWord);
                if(sessionsTemp!=null&&sessionsTemp.size()>0){
                    for(MessageSession session:sessionsTemp){
                        // A session is dropped only when its mySessionSetting map has isDelete
                        // equal to "true"; a missing map counts as not deleted.
                        Map<String,Object> options= (Map<String, Object>) session.getContent().get("mySessionSetting");
                        if(!"true".equals(options!=null?StrUtils.o2s(options.get("isDelete")):"false")){
                            sessions.add(session);
                        }
                    }
                }
                // The adapter is given the same list object now held in sessions, so later clicks
                // index into the search results.
                adapter.setDatas(sessions);
                adapter.notifyDataSetChanged();
            } else {
                //刷新
                sessions=getAllSessionData();
                // A blank keyword restores every non-deleted session with pinned ones first; this
                // list may be null if the database query failed.
                adapter.setDatas(sessions);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStartView() {
            //开始显示
            toolbar.setVisibility(View.GONE);
            // Pull-to-refresh is turned off and the toolbar hidden while the search panel is open,
            // and onCloseView turns both back on.
            swipeRefreshLayout.setEnabled(false);
        }

        @Override
        public void onCloseView() {
            //关闭搜索框
            toolbar.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }
    };


    /**
     * 处理扫码后的结果
     * @param bundle
     */
    protected  void dealAfterScanResult (Bundle bundle){
        // Only a successful scan whose text starts with "http" opens the web screen; other
        // successful text is ignored, and a failed decode shows a toast.
        if (bundle.getInt(com.uuzuche.lib_zxing.activity.CodeUtils.RESULT_TYPE) ==  CodeUtils.RESULT_SUCCESS) {
            String result = bundle.getString(com.uuzuche.lib_zxing.activity.CodeUtils.RESULT_STRING);
            if(result!=null&&result.startsWith("http")) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EampWebActivity.class);
                intent.putExtra("url", StrUtils.o2s(result));
                startActivity(intent);
            }
        } else if (bundle.getInt(com.uuzuche.lib_zxing.activity.CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
            ToastManager.getInstance(getContext()).showToast("解析二维码失败");
        }
    }

    /**
     * 获取所有未删除的会话，置顶会话放置在列表最上方
     */
    private  List<MessageSession> getAllSessionData(){
        // Splits non-deleted sessions into pinned and other lists and puts the pinned ones in
        // front, each group in query order. Example: A normal, B pinned, C deleted, D pinned gives
        // [B, D, A].
        try {
            //查询所有会话
            List<MessageSession> allSessions=SessionDaoHelper.getAllMessageSession();
            //置顶标识为true的会话
            List<MessageSession> delayList=new ArrayList<>();
            List<MessageSession> emps=new ArrayList<>();
            for(MessageSession session:allSessions){
                Map<String,Object> options= (Map<String, Object>) session.getContent().get("mySessionSetting");
                // A session without a mySessionSetting map counts as neither deleted nor pinned.
                String idDel =  options!=null?StrUtils.o2s(options.get("isDelete")) :"false";
                //置顶的会话
                String isTop =  options!=null? StrUtils.o2s(options.get("isTop")) : "false";
                if( !"true".equals(idDel)) {
                    if( "true".equals(isTop)) {
                        delayList.add(session);
                    } else {
                        emps.add(session);
                    }
                }
            }
            //置顶的会话放置在最前面
            if( delayList.size()>0 ){
                // Inserting at index 0 puts all pinned sessions before the others.
                emps.addAll(0,delayList);
            }
            return emps;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only when the query throws SQLException, after the stack trace is printed.
        return null;
    }

    @Override
    public void onRefresh() {
        //从网络刷新会话列表
        sessionViewModle.refreshSessionNet();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the picker, only resultCode -1 (Activity.RESULT_OK) is handled, and a group is
        // created only if at least one contact came back.
        if (requestCode == CONTACTES_SESION_CREATOR) {
            //联系人返回
            if(resultCode==-1){
                Bundle extras = data.getExtras();
                lastSelect = (ArrayList<Contact>) extras.getSerializable("data");
                if (lastSelect != null && lastSelect.size() > 0) {
                    createGroup();
                }
            }
        }  else if (requestCode == 2000) {
            // A cancelled scan can return no data or no extras; both end here without a message.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            dealAfterScanResult(bundle);
        }

    }


    /**
     * 调用接口创建新的组
     */
    private void createGroup() {
        //调用接口创建新的组,name为选择的联系人姓名拼接在一起
        String groupName = "";
        // Members are the chosen employee ids. The name joins contact names, each followed by "、",
        // cut to 10 characters plus "..." when longer.
        final List<String> members = new ArrayList<>();
        for (Contact con : lastSelect) {
            //拼接
            members.add(con.getEmp_id());
            groupName = groupName + con.getName() + "、";
        }
        // Example: "Alice" and "Bob" give "Alice、Bob、", exactly 10 characters, so it is kept;
        // adding "Carol" makes 16, which becomes "Alice、Bob、...".
        if (groupName.length() > 10) {
            groupName = groupName.substring(0, 10) + "...";
        }

        Map<String, Object> reqBody = new HashMap<>();
        reqBody.put("name", groupName);
        // The body carries the joined name, type "p2g" and the member id list.
        reqBody.put("type", "p2g");
        reqBody.put("members", members);

        String uriPath = "/im/v1/sessions";
        // The result is passed to mHandler as a Message instead of being handled in the callback
        // itself.
        ServerEngine.serverCallRest("POST", uriPath, null, reqBody, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> resData, boolean success, int statuCode, String errorMessage, Map<String, Object> response_header) {
                //通过Message对象返回结果
                Message mgs = Message.obtain();
                closeProgress();
                // Success requires both the success flag and a non-null "data" entry; otherwise
                // the server's error message goes out with the failure code.
                if (success && resData.get("data") != null) {
                    mgs.obj = resData.get("data");
                    mgs.what = CREATE_GROUP_OK;
                } else {
                    //失败
                    mgs.obj = errorMessage;
                    mgs.what = CREATE_GROUP_ERR;
                }
                mHandler.sendMessage(mgs);
                return false;
            }
        });
    }



    /**
     * Handles createGroup results: failure shows the error text as a toast; success opens the new
     * session's detail screen.
     */
    private  Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_GROUP_ERR: {
                    String errMsg=StrUtils.o2s(msg.obj);
                    ToastManager.getInstance(getContext()).showToast(errMsg);
                }
                break;
                case CREATE_GROUP_OK: {
                    // On success, stops if the fragment is no longer attached, because getContext
                    // and startActivity need the host activity.
                    if (!isAdded()) {
                        break;
                    }
                    Map<String,Object> session = (Map<String,Object>) msg.obj;
                    // The response map is copied into a HashMap so it can go into the Bundle as a
                    // Serializable.
                    HashMap<String, Object> map = new HashMap<>(session);
                    Intent intent = new Intent();
                    intent.setClassName(getContext(), "com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity");
                    // The detail screen gets the new session id from the response's "id" and the
                    // full response map inside the "session" bundle.
                    intent.putExtra("sessionId",StrUtils.o2s(session.get("id")));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("messageSession", map);
                    intent.putExtra("session", bundle);
                    startActivity(intent);
                    // Clearing the selection means the next picker opens with nothing preselected.
                    lastSelect.clear();
                    ToastManager.getInstance(getContext()).showToast(R.string.contact_creator_group_ok);
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });

}
