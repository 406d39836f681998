/*
 * Shows one contact's profile, drawn first from the local contact database and then replaced by a
 * server profile fetched on open, with call, SMS and chat shortcuts and an optional add/remove
 * friend button. onCreate runs initView, then initDate, then the friend setup when
 * ContactConfig.IS_NEED_FRIEND is set. Every server callback only posts a message code to
 * mHandler, and the handler alone changes the views. A profile with a position code starts a
 * second request that turns the code into a post name, and the fields post, num and isFrends carry
 * values from the callbacks to the handler.
 */
package creator.eamp.cc.contact.ui.contacts.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是通讯录联系人或组织详情页
 */
public class ContactDetailActivity extends BaseActivity {

    /**
     * Message codes exchanged between the server callbacks and mHandler; each must stay distinct,
     * since the handler's switch on msg.what is the only way a result is routed.
     */
    private static final int GET_OTHERINFO_ERR = 1009;
    private static final int GET_OTHERINFO_OK = 1008;
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;
    private final int ADD_FRIEND_OK = 1016;
    private final int ADD_FRIEND_ERR = 1017;
    private final int QUERY_CONTACT_OK = 1018;
    private final int QUERY_CONTACT_ERR = 1019;
    private final int DELETE_FRIEND_OK = 1020;
    private final int DELETE_FRIEND_ERR = 1021;
    /**
     * Position code taken from the profile response; it is kept here so the later dictionary
     * result can be matched against it.
     */
    private String post = "";

    private TextView telphoneNum;
    private TextView qqNumber;
    private TextView wxNumber;
    private EditText dept;
    private TextView jobNumber;
    private TextView userpost;
    private TextView userdepartment;
    private TextView emailTextView;
    private TextView remark; // 本地联系人的备注
    private Button addToCommon; // 本地联系人添加到常用联系人
    private Button sendMessage; // 发消息
    private RelativeLayout sendMsg;
    private RelativeLayout callPhone;

    /**
     * Contact row from the local database, used for the first title, sex flag and avatar before
     * the server profile arrives.
     */
    protected Contact cUser;
    protected String userId;
    /**
     * Phone number from the server profile, read by the SMS and dial shortcuts; it stays null
     * until the profile has loaded.
     */
    private String num;

    private ImageView headImg;
    private ImageView sexImage;
    private Toolbar toolbar;

    private Button dealFriend;// 好友申请 添加到Momon联系人
    /**
     * Friend state set by queryContactByBooks and cleared after a delete; it sets the button label
     * and chooses between deleting and sending a request.
     */
    private boolean isFrends = false;
    private String contactsId;

    private BaseRecyclerAdapter orgAdapter; // 多个组织的地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initDate and the friend setup use the views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        setImageToolbar(R.id.user_appbar, R.drawable.appbar_head_bac, false);

        initView();
        initDate();
        if (ContactConfig.IS_NEED_FRIEND) { // 是否需要好友检测
            initFriendConfig();
        }
    }

    /**
     * 验证本地通知
     *
     * @return true 显示
     */
    private boolean isFriendHint() {
        String status = "friendHint";
        // Only a launch whose type is "friendHint" and whose state is "0" shows the
        // pending-request banner, and the hint text comes straight from the intent.
        if (status.equals(getIntent().getStringExtra("type")) && "0".equals(getIntent().getStringExtra("state"))) {
            findViewById(R.id.friend_layout).setVisibility(View.VISIBLE);
            TextView hint = (TextView) findViewById(R.id.friend_hit);
            hint.setText(getIntent().getStringExtra("hint"));
            String msgId = getIntent().getStringExtra("msgId");
            // Accepting does no server work here; it returns RESULT_OK with the msgId to the
            // caller and closes the page.
            findViewById(R.id.friend_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("msgId", msgId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // A true result makes initFriendConfig stop early, so dealFriend is never looked up
            // and the friend query is never sent.
            return true;
        }
        return false;
    }

    /**
     * 设置好友相关的配置
     */
    protected void initFriendConfig() {
        if (isFriendHint()) return; //如果是好友通知 不需要处理其他的
        userId = getIntent().getStringExtra("userId");
        String currentUserID = DE.getUserId();
        // No friend button is set up on one's own profile.
        if (userId.equals(currentUserID)) {
            return;
        }
        dealFriend = (Button) findViewById(R.id.add_friend);
        // One button serves both actions, and the current isFrends value decides which one runs.
        dealFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFrends) {
                    deleteMyFriend();
                } else {
                    createVeriDialog();
                }
            }
        });
        // The button is left as the layout defines it until this query answers; the handler then
        // shows it with a label or hides it.
        queryContactByBooks();
    }

    private void initView() {
        telphoneNum = (TextView) findViewById(R.id.tv_contact_phonenum);
        qqNumber = (TextView) findViewById(R.id.tv_contact_qq);
        wxNumber = (TextView) findViewById(R.id.tv_contact_wx);
        emailTextView = (TextView) findViewById(R.id.tv_contact_email);
        jobNumber = (TextView) findViewById(R.id.tv_contact_job);
        userpost = (TextView) findViewById(R.id.tv_contact_post);
        userdepartment = (TextView) findViewById(R.id.tv_contact_dept);
        remark = (TextView) findViewById(R.id.tv_contact_remark);
        sendMessage = (Button) findViewById(R.id.send_message_btn);
        addToCommon = (Button) findViewById(R.id.add_to_momon); // 通讯录无此功能
        sendMsg = (RelativeLayout) findViewById(R.id.iv_contact_sendmessage);
        callPhone = (RelativeLayout) findViewById(R.id.iv_call_phone);
        headImg = (ImageView) findViewById(R.id.user_head_img);
        sexImage = (ImageView) findViewById(R.id.imageview_sex);
        this.dept = (EditText) findViewById(R.id.my_department);
        // The department EditText is used only as a display, so the cursor is hidden and it is
        // kept to a single line.
        this.dept.setCursorVisible(false);
        this.dept.setSingleLine(true);

        RecyclerView orgRecyclerView = (RecyclerView) findViewById(R.id.org_recyclerview);
        orgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adapter for the full organization paths; it starts empty and is filled from the
        // profile's crumbs list.
        orgAdapter = new BaseRecyclerAdapter<String>(this, new ArrayList<String>(), R.layout.item_org_rectclerview) {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row's EditText gets the same single-line, no-cursor setup as the top
                // department field.
                BaseViewHolder viewHolder = BaseViewHolder.createViewHolder(mContext, parent, mItemLayoutId);
                ((EditText) viewHolder.getView(R.id.my_department)).setSingleLine(true);
                ((EditText) viewHolder.getView(R.id.my_department)).setCursorVisible(false);
                return viewHolder;
            }

            @Override
            public void convert(BaseViewHolder holder, String data) {
                holder.setText(R.id.my_department, data);
            }
        };
        orgRecyclerView.setAdapter(orgAdapter);

        // All four views share one listener, which tells them apart by view id.
        sendMsg.setOnClickListener(onClickAvoidForceListener);
        callPhone.setOnClickListener(onClickAvoidForceListener);
        sendMessage.setOnClickListener(onClickAvoidForceListener);
        addToCommon.setOnClickListener(onClickAvoidForceListener);
    }

    private void initDate() {
        userId = getIntent().getStringExtra("userId");

        // The database is read only when cUser has not already been set.
        if (cUser == null) {
            cUser = ContactDaoHelper.queryContactById(userId);
        }

        toolbar = (Toolbar) findViewById(R.id.user_detail_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a local row the title and avatar keep their layout defaults and the chat button
        // is hidden; the server profile can still fill them in later.
        if (cUser != null) {
            toolbar.setTitle(cUser.getName());
            String headImage = cUser.getEmp_head_img();
            // Only sex code "2" picks the female flag and the default woman avatar; any other
            // value, null included, picks the male ones.
            if ("2".equals(cUser.getEmp_sex())) {
                sexImage.setImageResource(R.drawable.contact_girl_flag);
                GlideUtil.getInstance().loadCircleImage(this, R.drawable.default_contact_woman, headImage, headImg);
            } else {
                sexImage.setImageResource(R.drawable.contact_boy_flag);
                GlideUtil.getInstance().loadCircleImage(this, R.drawable.default_contact_man, headImage, headImg);
            }
        } else {
            // 无此用户的话，不显示发消息功能。
            sendMessage.setVisibility(View.GONE);
        }
        // On one's own profile the call and SMS areas become INVISIBLE, which keeps their space,
        // while the chat and add buttons become GONE.
        if (userId.equals(DE.getUserId())) {
            // 发消息按钮 也就是 打电话和发信息按钮
            callPhone.setVisibility(View.INVISIBLE);
            sendMsg.setVisibility(View.INVISIBLE);
            sendMessage.setVisibility(View.GONE);
            addToCommon.setVisibility(View.GONE);
        }

        // The server profile is requested on every open, even when a local row was found.
        getOtherInfo();
    }

    private void getOtherInfo() {
        showProgress("正在加载...");
        // For a userId of "u1" the request path is "/cp/v2/contacts/u1".
        String url = String.format("/cp/v2/contacts/%s", userId);
        Map<String, Object> extra = new HashMap<>();
        extra.put("isFullPath", true); //请求完整的组织机构路径
        ServerEngine.serverCallRest("GET", url, extra, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean success, int statusCode, String msg, Map<String, Object> callParams) {
                closeProgress();
                // A success with a null result is treated as a failure. The progress dialog is
                // closed in both cases.
                if (success && result != null) {
                    // Only the "data" entry of the response reaches the handler, which casts it to
                    // a map of profile fields.
                    Message msg1 = Message.obtain();
                    msg1.what = GET_OTHERINFO_OK;
                    msg1.obj = result.get("data");
                    mHandler.sendMessage(msg1);
                } else {
                    mHandler.sendEmptyMessage(GET_OTHERINFO_ERR);
                }
                return false;
            }
        });
    }

    private void queryDict() {
        Map<String, Object> params = new HashMap<>();
        // Requests the dictionary of the employee-post type, whose entries map a position code to
        // a display name.
        params.put("dictTypeNames", "员工岗位");
        ServerEngine.serverCall("queryDict", params, new ServerCallback() {

            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean success, int statusCode, String msg, Map<String, Object> callParams) {
                Message msg1 = Message.obtain();
                if (success) {
                    // If result is null, the get throws, and the catch turns it into the same
                    // error toast as a failed call.
                    try {
                        msg1.obj = result.get("员工岗位");
                        msg1.what = QUERY_DICT_OK;
                    } catch (Exception e) {
                        msg1.obj = "获取员工岗位信息失败";
                        msg1.what = QUERY_DICT_ERR;
                    }
                } else {
                    msg1.obj = "获取员工岗位信息失败";
                    msg1.what = QUERY_DICT_ERR;
                }
                mHandler.sendMessage(msg1);
                return true;
            }
        }, false);
    }

    /**
     * Sends a friend request with the verification text as "explain"; the address book code goes
     * in the query and the target user in the body.
     */
    protected void addMyFriend(String msg) {
        showProgress();
        Map<String, Object> query = new HashMap<>();
        query.put("bookCode", ContactConfig.FRIEND_ADRESS_CODE);
        Map<String, Object> request = new HashMap<>();
        request.put("userId", userId);
        request.put("explain", msg);
        ServerEngine.serverCallRest("POST", "/app/v1/friend/requests", query, request, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean success, int statusCode, String msg, Map<String, Object> callParams) {
                // The progress dialog opened above is closed by the handler for either result
                // code.
                mHandler.sendEmptyMessage(success ? ADD_FRIEND_OK : ADD_FRIEND_ERR);
                return false;
            }
        });
    }

    /**
     * Removes the viewed user from the friend address book by sending a one-element deleteIds
     * list.
     */
    protected void deleteMyFriend() {
        showProgress();
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        // The friend book code is placed in the path, for example
        // "/app/v1/friend/addressbooks/<code>/contacts".
        String url = String.format("/app/v1/friend/addressbooks/%s/contacts", ContactConfig.FRIEND_ADRESS_CODE);
        Map<String, Object> map = new HashMap<>();
        map.put("deleteIds", ids);
        ServerEngine.serverCallRest("DELETE", url, map, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean success, int statusCode, String msg, Map<String, Object> callParams) {
                if (success && result != null) {
                    //更新通讯录
                    updateContacts();
                    mHandler.sendEmptyMessage(DELETE_FRIEND_OK);
                } else {
                    mHandler.sendEmptyMessage(DELETE_FRIEND_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Fetches the contact list and rebuilds the local contact database from its "data" list.
     */
    private void updateContacts() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("cascade", true);
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean success, int statusCode, String msg, Map<String, Object> callParams) {
                if (success && result != null) {
                    // 初始化通讯录
                    try {
                        // An exception while rebuilding is caught and dropped, so a bad payload
                        // shows no error to the user.
                        ContactDaoHelper.initLocalDBContacts((List) result.get("data"), false, null);
                    } catch (Exception e) {

                    }
                }
                return false;
            }
        });
    }

    /**
     * 根据当前的地址簿编号查询通讯录
     */
    protected void queryContactByBooks() {
        // Asks for the private address book identified by the friend book code, which holds the
        // current user's friends.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("bookType", "private");
        queryParams.put("bookCode", ContactConfig.FRIEND_ADRESS_CODE);
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts", queryParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean success, int statusCode, String msg, Map<String, Object> callParams) {
                if (success) {
                    if (result != null) {
                        isFrends = false;
                        // isFrends is reset before the scan, so the result reflects only this
                        // response.
                        List<Map<String, Object>> contacts = (List<Map<String, Object>>) result.get("data");
                        if (contacts != null && contacts.size() > 0) {
                            for (Map<String, Object> contact : contacts) {
                                // The match checks every value of each contact map; a contact
                                // whose id field or any other field equals userId marks the user
                                // as a friend.
                                if (contact.containsValue(userId)) {
                                    isFrends = true;
                                }
                            }
                        }
                    } else {
                        isFrends = false;
                    }
                    // A successful call with a null result still shows the button, labelled for
                    // adding.
                    mHandler.sendEmptyMessage(QUERY_CONTACT_OK);
                } else {
                    mHandler.sendEmptyMessage(QUERY_CONTACT_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Click handler shared by the SMS area, the call area, the chat button and the add-to-common
     * button.
     */
    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_contact_sendmessage) {
                // The smsto URI opens a messaging app addressed to num without sending anything.
                Uri smsToUri = Uri.parse("smsto:" + num);
                Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
                startActivity(it);
            } else if (viewId == R.id.iv_call_phone) {
                Intent callIntent = new Intent();
                // ACTION_DIAL only fills in the dialer, so no call permission is needed.
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + num));
                startActivity(callIntent);
            } else if (viewId == R.id.send_message_btn) {

                Intent it = new Intent();
                // The chat screen is started by class name from ContactConfig with the viewed
                // userId, and this page then finishes.
                it.setClassName(ContactDetailActivity.this, ContactConfig.ChatActivity);
                it.putExtra("userId", userId);
                startActivity(it);
                finish();
            } else if (viewId == R.id.add_to_momon) {
                //暂未开放
                ToastManager.getInstance(ContactDetailActivity.this).showToast("暂未开放");
            }
        }
    };

    /**
     * A Handler built with no arguments runs on the looper of the thread that created it, here the
     * activity's main thread, so the server callbacks reach the views only through these messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_OTHERINFO_OK:
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    // Blank fields show "未设置"; the same blank-or-value rule is used for QQ,
                    // WeChat, email, job number and remark.
                    telphoneNum.setText(StrUtils.isBlank(data.get("phone")) ? "未设置" : StrUtils.o2s(data.get("phone")));
                    num = StrUtils.o2s(data.get("phone"));
                    // The call and SMS shortcuts are shown only when the profile has a non-blank
                    // phone.
                    if (StrUtils.isBlank(num)) {
                        callPhone.setVisibility(View.GONE);
                        sendMsg.setVisibility(View.GONE);
                    } else {
                        callPhone.setVisibility(View.VISIBLE);
                        sendMsg.setVisibility(View.VISIBLE);
                    }
                    toolbar.setTitle(StrUtils.o2s(data.get("name")));
                    qqNumber.setText(StrUtils.isBlank(data.get("QQ")) ? "未设置" : StrUtils.o2s(data.get("QQ")));
                    wxNumber.setText(StrUtils.isBlank(data.get("wechat")) ? "未设置" : StrUtils.o2s(data.get("wechat")));
                    emailTextView.setText(StrUtils.isBlank(data.get("email")) ? "未设置" : StrUtils.o2s(data.get("email")));
                    jobNumber.setText(StrUtils.isBlank(data.get("workno")) ? "未设置" : StrUtils.o2s(data.get("workno")));
                    remark.setText(StrUtils.isBlank(data.get("remark")) ? "未设置" : StrUtils.o2s(data.get("remark")));
                    if ("2".equals(StrUtils.o2s(data.get("sex")))) {
                        sexImage.setImageResource(R.drawable.contact_girl_flag);
                        GlideUtil.getInstance().loadCircleImage(ContactDetailActivity.this, R.drawable.default_contact_woman, StrUtils.o2s(data.get("avatar")), headImg);
                    } else {
                        sexImage.setImageResource(R.drawable.contact_boy_flag);
                        GlideUtil.getInstance().loadCircleImage(ContactDetailActivity.this, R.drawable.default_contact_man, StrUtils.o2s(data.get("avatar")), headImg);
                    }

                    // Each crumb's "fullpath" becomes one row; with a null or empty crumbs list
                    // the adapter keeps its previous rows.
                    List<Map> crumbs = (List<Map>) data.get("crumbs");
                    if (crumbs != null && crumbs.size() > 0) {
                        List<String> fullpaths = new ArrayList<String>();
                        for (Map map : crumbs) {
                            fullpaths.add(StrUtils.o2s(map.get("fullpath")));
                        }
                        orgAdapter.setList(fullpaths);
                        orgAdapter.notifyDataSetChanged();
                    }
                    // 岗位的转换
                    post = StrUtils.o2s(data.get("position"));
                    // A blank position is shown as "未设置" at once; otherwise the post name waits
                    // for queryDict.
                    if (StrUtils.isBlank(post)) {
                        userpost.setText("未设置");
                    } else {
                        queryDict();
                    }
                    break;
                case GET_OTHERINFO_ERR:
                    callPhone.setVisibility(View.GONE);
                    sendMsg.setVisibility(View.GONE);
                    ToastManager.getInstance(ContactDetailActivity.this).showToast("获取联系人信息失败");
                    break;
                case QUERY_DICT_ERR:
                    ToastManager.getInstance(ContactDetailActivity.this).showToast((String) msg.obj);
                    break;
                case QUERY_DICT_OK:
                    // Finds the first dictionary entry whose dictdataName equals the position code
                    // and shows its dictdataValue; for position "P1" an entry {dictdataName "P1",
                    // dictdataValue "Engineer"} shows "Engineer", and with no match the post view
                    // keeps its earlier text.
                    List<Map<String, Object>> postList = (List<Map<String, Object>>) msg.obj;
                    if (postList != null && postList.size() > 0) {
                        for (Map<String, Object> temp : postList) {
                            if (post.equals(StrUtils.o2s(temp.get("dictdataName")))) {
                                userpost.setText(StrUtils.o2s(temp.get("dictdataValue")));
                                break;
                            }
                        }
                    }
                    break;
                // dealFriend is non-null here because only queryContactByBooks sends this code,
                // and it runs after the button is looked up.
                case QUERY_CONTACT_OK:
                    dealFriend.setVisibility(View.VISIBLE);
                    dealFriend.setText(isFrends ? "删除好友" : "加为好友");
                    break;
                // A failed friend query hides the button, so no add or delete can start from an
                // unknown state.
                case QUERY_CONTACT_ERR:
                    dealFriend.setVisibility(View.GONE);
                    break;
                case ADD_FRIEND_ERR:
                    closeProgress();
                    ToastManager.getInstance(ContactDetailActivity.this).showToast("好友申请发送失败");
                    break;
                case ADD_FRIEND_OK:
                    closeProgress();
                    ToastManager.getInstance(ContactDetailActivity.this).showToast("已发送好友申请");
                    break;
                case DELETE_FRIEND_ERR:
                    closeProgress();
                    ToastManager.getInstance(ContactDetailActivity.this).showToast("删除好友失败");
                    break;
                case DELETE_FRIEND_OK:
                    closeProgress();
                    ToastManager.getInstance(ContactDetailActivity.this).showToast("删除好友成功");
                    // State and label are flipped here without querying again, so a later tap
                    // sends a new request.
                    isFrends = false;
                    dealFriend.setText("加为好友");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 创建添加好友框
     */
    protected void createVeriDialog() {
        // Builds a dialog with one text field for the verification message that goes with the
        // friend request.
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailActivity.this);
        builder.setTitle("请输入好友验证消息");
        LinearLayout layout = new LinearLayout(ContactDetailActivity.this);
        final EditText editText = new EditText(ContactDetailActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The field gets 16dp margins on the left, top and right and none at the bottom, converted
        // to pixels for the screen density.
        params.setMargins(DisplayUtil.dip2px(ContactDetailActivity.this, 16), DisplayUtil.dip2px(ContactDetailActivity.this, 16),
                DisplayUtil.dip2px(ContactDetailActivity.this, 16), 0);
        layout.addView(editText, params);
        builder.setView(layout);
        builder.setPositiveButton("发送申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text is sent even when it is empty; cancelling only closes the
                // dialog and sends nothing.
                addMyFriend(editText.getText().toString().trim());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
