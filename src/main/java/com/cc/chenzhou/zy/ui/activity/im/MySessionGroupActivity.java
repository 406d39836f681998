/*
 * Shows the settings screen of one group chat session. It reads the stored session record to fill
 * the title, head picture and the pin and mute switches, then asks the server for the member ids
 * and, from those, the member details for a horizontal list. Every server callback posts a Message
 * to mHandler, which updates views and the stored session and starts any follow-up call: member
 * ids lead to details, a finished upload leads to an icon edit, and an add leads to a fresh member
 * query. Picking a head picture goes through TakePhoto, with its permission checks sent through
 * PermissionManager. A changed name or added members are returned to the caller when the screen
 * closes.
 */
package com.cc.chenzhou.zy.ui.activity.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.takephoto.app.TakePhoto;
import core.eamp.cc.bases.takephoto.app.TakePhotoImpl;
import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.InvokeParam;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.takephoto.model.TResult;
import core.eamp.cc.bases.takephoto.permission.InvokeListener;
import core.eamp.cc.bases.takephoto.permission.PermissionManager;
import core.eamp.cc.bases.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.RestFileEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.SessionGroupAdapter;
import creator.eamp.cc.im.ui.controller.DeleteGroupMembersActivity;
import creator.eamp.cc.im.utils.MsgChatDealUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works as TakePhoto's result listener, so compressed picks arrive in takeSuccess, and as its
 * InvokeListener, so permission checks pass through invoke.
 */
public class MySessionGroupActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private ImageView groupHeadImg;
    private String sessionId;
    private String titleName;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView groupNameTx;
    private EditText groupName;
    private RecyclerView recyclerView;
    private TextView membersText;
    private TextView exitBtn;
    private SessionGroupAdapter groupInfoAdapter;
    private BaseRecyclerAdapter dynAdapter;
    private SwitchCompat msgAvoidCheck;
    private SwitchCompat msgTopCheck;
    private ImageView addImageView;
    private ImageView delImageView;
    private RecyclerView mDynRecyclerView;
    private ProgressBar progressBar;

    /**
     * Message codes set as msg.what by the server callbacks and matched in mHandler; each value is
     * distinct so one handler can serve every request.
     */
    private final int QUERY_MEMBERS_OK = 1010;
    private final int QUERY_MEMBERS_ERR = 1011;
    private final int EXIT_GROUP_OK = 1012;
    private final int EXIT_GROUP_ERR = 1013;
    private final int ADD_GROUP_MEMBER_OK = 1014;
    private final int ADD_GROUP_MEMBER_ERR = 1015;
    private final int SESSION_SET_OK = 1016;
    private final int SESSION_SET_ERR = 1017;
    private final int UPDATE_HEADIMG_OK = 1018;
    private final int EDIT_GROUP_OK = 1019;
    private final int EDIT_GROUP_ERR = 1020;
    private final int QUERY_MEMBERS_DETAIL_OK = 1021;
    private final int QUERY_MEMBERS_DETAIL_ERR = 1022;
    private final int QUERY_DYNPIC_OK = 1023;

    private TakePhoto takePhoto;
    private InvokeParam invokeParam;
    private final int HEAD_PIC_UPDAATE = 10010;  //更新群头像
    private final int HEAD_PIC_CROP = 10011;  //更新群头像剪切之后
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private final int CONTACTES_SESION_CREATOR = 20001;  //选择联系人添加群成员
    private final int DELETE_GROUP_MEMBER = 20002;  //删除群成员
    /**
     * Local session record loaded in initView, changed by the edit and setting results, and
     * written back through SessionDaoHelper.
     */
    private MessageSession messageSession;
    private Uri tempUri;
    /**
     * File URL of the last uploaded head picture; editGroup sends it as "icon" for any type other
     * than "name".
     */
    private String updateUrl;

    /**
     * Turns true after a successful add; together with a non-blank titleName it decides whether
     * leaving the screen returns a result.
     */
    private boolean isAddMembers = false;
    /**
     * All member user ids from the latest member query, cleared and refilled each time, and
     * returned to the caller under "ids".
     */
    private ArrayList<String> newIds = new ArrayList<>();

    /**
     * The adapter receives this same list object, so it is cleared and refilled in place instead
     * of being replaced.
     */
    private List<Contact> memberLists = new ArrayList<>();
    private MsgChatDealUtil picDealUtil = new MsgChatDealUtil();
    /**
     * Copy of the current members, passed to the contact chooser as its "data" extra.
     */
    ArrayList<Contact> lastSelect = new ArrayList<>();
    /**
     * Contacts returned by the chooser; getUserIds turns them into the id list for the add
     * request.
     */
    List<Contact> selectedContacts = new ArrayList<>();
    private List<String> mDyns = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysession_detail);
        // TakePhoto restores its own pending state from the saved bundle, so this must follow
        // super.onCreate and come before any pick.
        getTakePhoto().onCreate(savedInstanceState);

        // The status bar is made translucent, which is why the toolbar is later pushed down by the
        // status bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initData();
    }

    private void initView() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("sessionId");

        String sessionName = "";
        String noDisturb = "";
        String isTop = "";
        messageSession = SessionDaoHelper.querySessionById(sessionId);
        if (messageSession != null) {
            String otherInfo = messageSession.getOtherInfo();
            Gson gson = new Gson();
            // otherInfo holds JSON whose "mySessionSetting" object carries the isTop and
            // isNodisturb flags. Each is turned into a string and later compared with "true". A
            // missing settings object falls back to "false", and a missing session leaves all
            // three values as empty strings, so the title is blank and both switches start off.
            Map map = gson.fromJson(otherInfo, Map.class);
            Map mySessionSetting = map != null ? (Map) map.get("mySessionSetting") : null;
            sessionName = messageSession.getTitle();
            isTop = mySessionSetting != null ? StrUtils.o2s(mySessionSetting.get("isTop")) : "false";
            noDisturb = mySessionSetting != null ? StrUtils.o2s(mySessionSetting.get("isNodisturb")) : "false";
        }
        toolbar = (Toolbar) findViewById(R.id.contact_detail_toolbar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Top margin equal to the status bar height keeps the toolbar from being drawn under the
        // translucent status bar.
        lp.setMargins(0, getStatusBarHeight(), 0, 0);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(sessionName);
        collapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result is only set when the name changed or members were added. Then "name"
                // carries the new title and "idData" is a bundle whose "ids" list holds all
                // current member ids. Otherwise no result is set. onBackPressed repeats this
                // logic, so change both together.
                if(!StrUtils.isBlank(titleName) || isAddMembers){
                    Intent resultI = new Intent();
                    if(!StrUtils.isBlank(titleName)){
                        resultI.putExtra("name",titleName);
                    }
                    if(isAddMembers){
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("ids",newIds);
                        resultI.putExtra("idData",bundle);
                    }
                    setResult(RESULT_OK,resultI);
                }

                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        exitBtn = (TextView) findViewById(R.id.btn_exit);
        groupNameTx = (TextView) findViewById(R.id.group_name);
        groupNameTx.setText(sessionName);
        groupNameTx.setClickable(true);
        groupNameTx.setEnabled(true);
        groupNameTx.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                showEditNameDialog();
            }
        });
        membersText = (TextView) findViewById(R.id.tv_member_title);
        msgAvoidCheck = (SwitchCompat) findViewById(R.id.checkbox_sms_avoid);
        msgTopCheck = (SwitchCompat) findViewById(R.id.checkbox_sms_top);

        addImageView = (ImageView) findViewById(R.id.group_add_img);
        delImageView = (ImageView) findViewById(R.id.group_del_img);
        groupHeadImg = (ImageView) findViewById(R.id.group_head_img);
        // A missing session gives an empty picture URL, so the default group drawable is shown.
        GlideUtil.getInstance().loadCircleImage(MySessionGroupActivity.this, R.drawable.default_contact_org, messageSession != null ? messageSession.getSessionPic() : "", groupHeadImg);

        addImageView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                // The chooser gets the current members; its picks come back in onActivityResult
                // under CONTACTES_SESION_CREATOR.
                Intent addIntent = new Intent(MySessionGroupActivity.this, MyUserChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",lastSelect);
                addIntent.putExtras(bundle);
                startActivityForResult(addIntent, CONTACTES_SESION_CREATOR);
            }
        });

        delImageView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                // Only the session id is passed; on return the members are queried again whatever
                // the result code.
                Intent intent = new Intent(MySessionGroupActivity.this, DeleteGroupMembersActivity.class);
                intent.putExtra("sessionId", sessionId);
                startActivityForResult(intent, DELETE_GROUP_MEMBER);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.gv_members);
        final LinearLayoutManager linerlayoutmanager = new LinearLayoutManager(MySessionGroupActivity.this);
        linerlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linerlayoutmanager);
        groupInfoAdapter = new SessionGroupAdapter(MySessionGroupActivity.this, memberLists);
        recyclerView.setAdapter(groupInfoAdapter);
        groupInfoAdapter.setOnItemClickLitener(new SessionGroupAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent userIntent = new Intent();
                // The user screen is started by its class name string; the member's emp id is
                // passed as "userId".
                userIntent.setClassName(MySessionGroupActivity.this, "com.cc.chenzhou.zy.ui.activity.im.MySessionUserActivity");
                // position indexes memberLists, the same list the adapter draws, so positions
                // always match.
                userIntent.putExtra("userId", StrUtils.o2s(memberLists.get(position).getEmp_id()));
                startActivity(userIntent);
            }
        });
        exitBtn.setOnClickListener(onClickListener);
        groupHeadImg.setOnClickListener(onClickListener);
        // The switches are set before their listeners are attached, so showing the stored state
        // sends no PUT to the server.
        msgTopCheck.setChecked("true".equals(isTop));
        // An empty value (no session) and any value other than "true" both leave the mute switch
        // off.
        if (!TextUtils.isEmpty(noDisturb)) {
            msgAvoidCheck.setChecked("true".equals(noDisturb));
        } else {
            msgAvoidCheck.setChecked(false);
        }
        // Every toggle sends one PUT at once with only the changed key; SESSION_SET_OK then merges
        // the server's answer into the stored settings.
        msgTopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionSetting(isChecked, "isTop");
            }
        });
        msgAvoidCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionSetting(isChecked, "isNodisturb");
            }
        });
    }

    /**
     * Shared by the exit button and the head image and told apart by view id; the exit path asks
     * for confirmation before calling outGroup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_exit:
                    AlertDialog.Builder ensureBuilder = new AlertDialog.Builder(MySessionGroupActivity.this);
                    ensureBuilder.setTitle("提示");
                    ensureBuilder.setMessage("您确定要退出当前群组");
                    ensureBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            outGroup();
                            dialog.dismiss();
                        }
                    });
                    ensureBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ensureBuilder.show();
                    break;
                case R.id.group_head_img:
                    // Opens the gallery; the compressed picture comes back through takeSuccess and
                    // is uploaded.
                    getTakePhoto().onPickFromGallery();
                    break;

            }
        }
    };

    private void initData() {
        queryGroupMembers();
    }


    private void queryGroupMembers() {
        // For example, sessionId "s1" gives "/im/v1/sessions/s1/users".
        String url = String.format("/im/v1/sessions/%s/users", sessionId);
        ServerEngine.serverCallRest("GET", url, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                // b is the success flag; only the response's "data" list of member maps is
                // forwarded.
                if (b) {
                    Message msg = Message.obtain();
                    msg.what = QUERY_MEMBERS_OK;
                    msg.obj = map.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(QUERY_MEMBERS_ERR);
                }
                return false;
            }
        },true);
    }

    private void queryGroupDyns(String groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // On success the whole response map is posted, and the handler reads "data" itself; on
        // failure nothing is posted.
        ServerEngine.serverCallRest("GET", "/app/v1/circles/picture", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b && map != null) {
                    Message msg = Message.obtain();
                    msg.what = QUERY_DYNPIC_OK;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    private void queryMembersDetail(List<String> userIds) {
        Map<String, Object> params = new HashMap<>();
        // The whole id list goes under the single key "userId".
        params.put("userId", userIds);
        // Joins the ids with a repeated key between them, e.g. [u1, u2, u3] gives
        // "u1&userId=u2&userId=u3".
        StringBuilder allIds = new StringBuilder();
        for (String s : userIds) {
            if (allIds.length() > 0)
                allIds.append("&userId=");
            allIds.append(s);
        }
        final String ids = allIds.toString();
        ServerEngine.serverCallRest("GET", "/app/v1/saasusers", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                // A "data" value that is not a List counts as failure and shows the same error as
                // a failed member query.
                if (b && map != null && map.get("data") instanceof List) {
                    List data = (List) map.get("data");
                    Message msg = Message.obtain();
                    msg.obj = data;
                    msg.what = QUERY_MEMBERS_DETAIL_OK;
                    mHandler.sendMessage(msg);

                } else {
                    mHandler.sendEmptyMessage(QUERY_MEMBERS_DETAIL_ERR);
                }
                return false;
            }
        }, true);
    }

    /**
     * Created on the thread that builds the activity, so every case runs on the UI thread. Each
     * message first closes the progress dialog, whichever request it answers.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeProgress();
            switch (msg.what) {
                case QUERY_DYNPIC_OK:
                    Map response = (Map) msg.obj;
                    List picList = (List) response.get("data");
                    // No pictures, or a missing "data", hides the picture strip; otherwise the
                    // list is replaced in place and redrawn.
                    if (picList == null || picList.size() <= 0) {
                        mDynRecyclerView.setVisibility(View.GONE);
                    } else {
                        mDynRecyclerView.setVisibility(View.VISIBLE);
                        mDyns.clear();
                        mDyns.addAll(picList);
                        dynAdapter.setList(mDyns);
                        dynAdapter.notifyDataSetChanged();
                    }
                    break;
                case QUERY_MEMBERS_OK:
                    // Member maps are read only for "userId". If the list is empty, no detail
                    // query runs, so the shown members and count keep their previous values.
                    newIds.clear();
                    List mlists = (List) msg.obj;
                    if (mlists != null && mlists.size() > 0) {
                        for (Object obj : mlists) {
                            Map<String, Object> map = (Map<String, Object>) obj;
                            newIds.add(StrUtils.o2s(map.get("userId")));
                        }
                        if (newIds.size() > 0){
                            queryMembersDetail(newIds);
                        }
                    }
                    break;
                case QUERY_MEMBERS_DETAIL_OK:
                    // The inline progress bar is hidden only here and on the two member errors,
                    // not on other messages.
                    progressBar.setVisibility(View.GONE);
                    memberLists.clear();
                    List memLists = (List) msg.obj;
                    if (memLists != null && memLists.size() > 0) {
                        for (Object obj : memLists) {
                            Map<String, Object> map = (Map<String, Object>) obj;
                            // Each detail map becomes a Contact through its map constructor, in
                            // server order.
                            Contact contact = new Contact(map);
                            memberLists.add(contact);
                        }
                    }

                    if(memberLists!=null){
                        // lastSelect is rebuilt as a separate copy so that the next chooser launch
                        // gets exactly the current members.
                        lastSelect.clear();
                        for(Contact item : memberLists){
                            lastSelect.add(item);
                        }
                    }

                    // For example, 5 members show "5人".
                    membersText.setText((memberLists != null ? StrUtils.o2s(memberLists.size()) : "0") + "人");
                    groupInfoAdapter.setDataList(memberLists);
                    groupInfoAdapter.notifyDataSetChanged();
                    break;
                case QUERY_MEMBERS_ERR:
                case QUERY_MEMBERS_DETAIL_ERR:
                    progressBar.setVisibility(View.GONE);
                    ToastManager.getInstance(MySessionGroupActivity.this).showToast("查询群成员失败");
                    break;
                case EXIT_GROUP_OK:
                    // Leaving the group broadcasts the dismiss action for any registered receiver
                    // and then closes without setting a result.
                    Intent intent = new Intent(Constant.BROADCAST_DISMISS_MESSAGE_CHAT);
                    sendBroadcast(intent);
                    finish();
                    break;
                case EXIT_GROUP_ERR:
                case ADD_GROUP_MEMBER_ERR:
                case EDIT_GROUP_ERR:
                    // s1 holds the server's error text, so the toast shows the server's message.
                    String errMsg = StrUtils.o2s(msg.obj);
                    ToastManager.getInstance(MySessionGroupActivity.this).showToast(errMsg);
                    break;
                case ADD_GROUP_MEMBER_OK:
                    ToastManager.getInstance(MySessionGroupActivity.this).showToast("添加成员成功");
                    // The follow-up query refills newIds, so the result returned later holds every
                    // current member id, not only the added ones.
                    isAddMembers = true;
                    queryGroupMembers();
                    break;

                case EDIT_GROUP_OK:
                    Map dataMap = (Map) msg.obj;
                    if(dataMap != null) {
                        // The response's name and icon both overwrite the stored session. A
                        // head-picture edit also sets titleName, so leaving after it returns a
                        // "name" extra whenever the name is non-blank.
                        titleName = StrUtils.o2s(dataMap.get("name"));
                        String ico = StrUtils.o2s(dataMap.get("icon"));
                        messageSession.setSessionPic(ico);
                        messageSession.setTitle(titleName);
                        SessionDaoHelper.insertOrReplaceMessageSession(messageSession);

                        GlideUtil.getInstance().loadCircleImage(MySessionGroupActivity.this, R.drawable.default_contact_org, messageSession.getSessionPic(), groupHeadImg);
                        collapsingToolbarLayout.setTitle(titleName);
                        groupNameTx.setText(titleName);
                    }

                    break;

                case SESSION_SET_OK:
                    Map map = (Map) msg.obj;
                    ToastManager.getInstance(MySessionGroupActivity.this).showToast("设置成功");
                    // Only keys present in the response are overwritten. For example, {isTop:
                    // true} updates isTop and keeps the stored isNodisturb. A null or unreadable
                    // otherInfo starts from empty maps.
                    if(map != null && messageSession != null) {
                        String otherInfo = messageSession.getOtherInfo();
                        Gson gson = new Gson();
                        Map setMap = null;
                        Map infoMap = gson.fromJson(otherInfo, Map.class);
                        if(infoMap != null){
                            setMap = (Map) infoMap.get("mySessionSetting");
                            if(setMap == null){
                                setMap = new HashMap();
                            }
                        }else{
                            setMap = new HashMap();
                            infoMap = new HashMap();
                        }


                        if(map.get("isTop") != null && setMap != null){
                            setMap.put("isTop", map.get("isTop"));
                        }
                        if(map.get("isNodisturb") != null && setMap != null){
                            setMap.put("isNodisturb", map.get("isNodisturb")==null?"false":map.get("isNodisturb"));
                        }

                        infoMap.put("mySessionSetting",setMap);
                        // The merged settings are written back into otherInfo and saved, so the
                        // next visit reads the new switch states in initView.
                        messageSession.setOtherInfo(messageSession.putValues(infoMap,messageSession.getOtherInfo()));
                        SessionDaoHelper.insertOrReplaceMessageSession(messageSession);
                    }

                    break;
                case SESSION_SET_ERR:
                    ToastManager.getInstance(MySessionGroupActivity.this).showToast("设置失败");
                    break;
                case UPDATE_HEADIMG_OK:
                    Map uMap = (Map) msg.obj;
                    // The uploaded file URL is shown at once, then stored in updateUrl for the
                    // icon edit that follows.
                    updateUrl = StrUtils.o2s(uMap.get("fileUrl"));
                    GlideUtil.getInstance().loadCircleImage(MySessionGroupActivity.this, R.drawable.default_contact_org, updateUrl, groupHeadImg);
                    editGroup("headImage");
                    break;
            }
            return false;
        }
    });


    private void outGroup() {
        showProgress();
        // Removes the current user from the session, e.g. "/im/v1/sessions/s1/users/" followed by
        // the user id.
        String urlDel = String.format("/im/v1/sessions/%s/users/%s", sessionId, DE.getUserId());
        ServerEngine.serverCallRest("DELETE", urlDel, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message msg = Message.obtain();
                if (b) {
                    msg.what = EXIT_GROUP_OK;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = EXIT_GROUP_ERR;
                    msg.obj = s1;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    private void addGroupMember() {
        showProgress();
        String url = String.format("/im/v1/sessions/%s/users", sessionId);
        List<String> ids = getUserIds();
        // The body is the plain list of emp ids from getUserIds.
        ServerEngine.serverCallRest("POST", url, null, ids, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message msg = Message.obtain();
                if (b) {
                    msg.what = ADD_GROUP_MEMBER_OK;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = ADD_GROUP_MEMBER_ERR;
                    msg.obj = s1;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }




    private void sessionSetting(boolean isCheck, String settingKey) {
        showProgress();
        String url = String.format("/im/v1/mysessions/%s/setting", sessionId);
        Map map = new HashMap();
        if ("isTop".equals(settingKey)) {
            // The body holds only the toggled key with a Boolean value; any other key leaves the
            // body empty.
            map.put("isTop", isCheck);
        } else if ("isNodisturb".equals(settingKey)) {
            map.put("isNodisturb", isCheck);
        }
        ServerEngine.serverCallRest("PUT", url, null, map, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message msg = Message.obtain();
                if (b) {
                    msg.what = SESSION_SET_OK;
                    // The "data" map from the response is what SESSION_SET_OK merges into the
                    // stored settings.
                    msg.obj = map.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = SESSION_SET_ERR;
                    msg.obj = s1;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    private void editGroup(String type) {
        String url = String.format("/im/v1/sessions/%s", sessionId);
        Map map = new HashMap();
        // "name" needs groupName, which only showEditNameDialog creates, so the dialog must be
        // shown first.
        if("name".equals(type)) {
            String name = groupName.getText().toString();
            // The length must be 2 to 12 characters: "A" or a 13-character name is rejected with a
            // toast and nothing is sent.
            if (name == null || name.length() < 2 || name.length() > 12) {
                ToastManager.getInstance(MySessionGroupActivity.this).showToast("请输入正确的群名称！");
                return;
            }
            map.put("name", name);
            // Only a name edit shows the progress dialog; the icon edit runs after the upload
            // without one.
            showProgress();
        }else{
            map.put("icon", updateUrl);
        }

        ServerEngine.serverCallRest("PUT", url, null, map, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message msg = Message.obtain();
                if (b) {
                    msg.what = EDIT_GROUP_OK;
                    msg.obj = map.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = EDIT_GROUP_ERR;
                    msg.obj = s1;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }


    private void hideSoftInput(View v) {
        // The keyboard is hidden by the edit box's window token, before the dialog closes.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    private void showEditNameDialog() {
        // Each call inflates a new edit box and puts it in groupName, so editGroup reads the box
        // from the dialog shown last.
        View textEntryView = getLayoutInflater().inflate(R.layout.layout_edit_group, null);
        groupName = (EditText) textEntryView.findViewById(R.id.groupName_editText);
        groupName.setText(messageSession.getTitle());
        // The cursor goes to the trimmed length, so for "Team " it sits after "Team", before the
        // trailing space.
        groupName.setSelection(groupName.getText().toString().trim().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(MySessionGroupActivity.this, R.style.HasEditTextDialog);
        builder.setTitle("修改群名称");
        builder.setView(textEntryView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInput(groupName);
                editGroup("name");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInput(groupName);
                dialog.dismiss();
            }
        });
        builder.show();

        groupName.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets every result first so that its own gallery and crop requests finish; the
        // codes below are this screen's own.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACTES_SESION_CREATOR && resultCode == RESULT_OK) {
            // The chooser returns its picks as a serializable list under "data"; an empty pick
            // sends no request.
            selectedContacts = (ArrayList<Contact>) data.getExtras().getSerializable("data");

            if (selectedContacts != null && selectedContacts.size() > 0) {
                addGroupMember();
            }
        }else if(requestCode == DELETE_GROUP_MEMBER){
            queryGroupMembers();
        }
    }

    public List<String> getUserIds() {
        // Returns an empty list when nothing is selected.
        List<String> ids = new ArrayList<>();
        if (selectedContacts != null && selectedContacts.size() > 0) {
            for (Contact person : selectedContacts) {
                ids.add(person.getEmp_id());
            }
        }
        return ids;
    }

    @Override
    public void onBackPressed() {
        // Same result rules as the toolbar arrow: a result only when the name changed or members
        // were added.
        if(!StrUtils.isBlank(titleName) || isAddMembers){
            Intent resultI = new Intent();
            if(!StrUtils.isBlank(titleName)){
                resultI.putExtra("name",titleName);
            }

            if(isAddMembers){
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ids",newIds);
                resultI.putExtra("idData",bundle);
            }
            setResult(RESULT_OK,resultI);
        }

        finish();
    }

    protected void uploadFile(String pic){
        // The picture is prepared by MsgChatDealUtil before upload; on success the handler shows
        // it and sends the icon edit, and on failure nothing is posted.
        RestFileEngine.upLoadFile(MsgChatDealUtil.dealPicBeforeUpload(this, pic, false), null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message msg = Message.obtain();
                if (b && map != null) {
                    msg.obj = map;
                    msg.what = UPDATE_HEADIMG_OK;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto keep its pending pick across activity recreation.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant results into a permission type and lets PermissionManager finish or
        // drop the call stored in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means permissions are still being asked for, so the call is kept in invokeParam for
        // onRequestPermissionsResult to carry on.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * 获取TakePhoto实例
     *
     * @return
     */
    public TakePhoto getTakePhoto() {
        // Created lazily, behind the permission-checking proxy bound to this activity, so each
        // TakePhoto call first goes through invoke.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }

        // Compression is applied again on every call, with a size limit of 51200 (50 * 1024) and a
        // largest side of 800 pixels.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(config, true);

        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed file, not the original.
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }


}
