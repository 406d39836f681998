/*
 * A chat screen for one message session: it loads or creates the session, shows the stored
 * messages together with outgoing ones that are still pending, sends text, pictures, voice, video,
 * files, locations and notices, and forwards messages to other sessions. Each outgoing message is
 * first saved as a local pending record, so it appears at once, and the network callback later
 * marks that record as sent or failed. Network callbacks post what-codes to mHandler, and mHandler
 * does the UI work, most often a reload through refreshList2postion. Media is uploaded by
 * uploadMediaFile before it is sent, and broadcasts bring in new messages or close the screen. On
 * leaving, the input box is saved as a draft and the session summary is updated.
 */
package creator.eamp.cc.im.ui.controller;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.FileUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.bases.uuid.UUID;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.RestFileEngine;
import core.eamp.cc.push.NotificationUtils;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.AdditionMessageDaoHelper;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.AdditionMessage;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.MessageChatAdapter;
import creator.eamp.cc.im.ui.view.AppLayoutHelper;
import creator.eamp.cc.im.ui.view.EmojViewHelper;
import creator.eamp.cc.im.ui.view.MediaPicHelper;
import creator.eamp.cc.im.ui.view.PubBottomMenuHelper;
import creator.eamp.cc.im.utils.MsgChatDealUtil;
import creator.eamp.cc.im.utils.TextUtil;
import creator.eamp.cc.im.utils.emoji.EmojiParser;
import creator.eamp.cc.im.utils.voice.ImMediaRecorder;
import creator.eamp.cc.im.utils.voice.VoicePlay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several members are protected so that a subclass can change how item clicks, child clicks and
 * long presses on pictures are handled. dealAfterScanImageResult, which the dialog calls for the
 * QR-scan choice, does nothing here.
 */
public class MessageDetailsActivity extends BaseActivity {

    /**
     * Pulling down starts queryHisMessage. Both the GET_MORE_MESSAGE_OK and the
     * GET_MORE_MESSAGE_ERR branches of mHandler stop this spinner, so it stops whether the request
     * succeeds or fails.
     */
    private SwipeRefreshLayout pullRefreshLayout;


    private EditText sendEditText;
    /**
     * sendButton and moreBtn swap places through textWatcher: send shows while the input holds
     * text, and more shows while it is empty. moreBtn is rotated to 45 degrees while the bottom
     * panel is open and back to 0 when the panel closes.
     */
    private ImageButton sendButton, msgSwitchBtn, msgSwitchKeyboard, msgSwitchPub, moreBtn; //底部菜单按钮

    /**
     * Shown in place of the text input while voice mode is on. It is also handed to
     * ImMediaRecorder, which takes the press-to-record gestures.
     */
    private TextView pressSpeakBtn;

    private RecyclerView recyclerView;
    /**
     * The adapter is given a new list on every refresh, because refreshList2postion replaces
     * messageDataList instead of changing it in place.
     */
    protected MessageChatAdapter adapter;

    /**
     * Stays null until it is loaded from the database or created by createSession, so any code
     * that reads it must check for null.
     */
    protected MessageSession messageSession;
    /**
     * Comes from the intent. It can be blank when the screen is opened with only a userId, and
     * createSession fills it in later.
     */
    protected String sessionId;
    /**
     * What-codes that queryMembersDetail posts to mHandler. On OK the adapter receives the new
     * memberList.
     */
    protected final int QUERY_MEMBERS_DETAIL_OK = 1012;
    protected final int QUERY_MEMBERS_DETAIL_ERR = 1013;
    /**
     * Size of one page of stored messages. A refresh loads MESSAGE_PAGE_COUNT * messagePager rows,
     * for example 20 * 3 = 60 rows after two history loads.
     */
    protected static final int MESSAGE_PAGE_COUNT = 20; // 聊天窗口每次获取消息的数量

    protected static final int QUERY_MESSAGE_SUCCESS = 1053;
    protected static final int QUERY_MESSAGE_FAIL = 1054;
    protected static final int SEND_MESSAGE_SUCCESS = 1051;
    protected static final int SEND_MESSAGE_FAIL = 1052;

    /**
     * Posted by createSession. On success, mHandler finishes the setup that onCreate does for a
     * session that already exists; on failure the screen closes.
     */
    protected static final int CREATE_SESSION_SUCCESS = 1049;
    protected static final int CREATE_SESSION_FAIL = 1050;
    /**
     * Holds the long-press dialog so that its item listener can dismiss it after acting on a
     * choice.
     */
    protected AlertDialog alertDialog;
    protected static final int DEAL_FRIEND_OK = 1220;
    protected static final int DEAL_FRIEND_ERR = 1221;
    private LinearLayout keyInputLayout, pubMenuLayout;
    private RecyclerView pubRecyclerView;
    private PubBottomMenuHelper pubBottomMenuHelper;
    private InputMethodManager inputMethodManager;
    /**
     * What-codes posted by createGroup. On success the created session receives forwardMessage.
     */
    protected final int CREATE_GROUP_OK = 20002;
    protected final int CREATE_GROUP_ERR = 20003;
    /**
     * Set up with mHandler, which handles ImMediaRecorder.WHAT_RECORD_OK and WHAT_RECORD_ERR.
     */
    private ImMediaRecorder mRecorder = null;

    protected static final int GET_MORE_MESSAGE_ERR = 1003;
    protected static final int GET_MORE_MESSAGE_OK = 1004;

    /**
     * Posted by forwardSendMessage. These only show a toast, because a forwarded copy never
     * changes this screen's list.
     */
    protected static final int FORWARD_SEND_MESSAGE_SUCCESS = 20004;
    protected static final int FORWARD_SEND_MESSAGE_FAIL = 20005;

    protected final int FORWARD_SESSION_CONTACTS = 20001;  // 转发联系人
    protected final int FORWARD_SESSION_GROUP = 20011;  // 转发会话

    protected static final int REQ_SESSION_GROUP_SET = 1218;

    /**
     * The contact detail screen returns this request code with a msgId, and the matching friend
     * request is then accepted with state "1".
     */
    protected final int FRIEND_HINT_REQUESTCODE = 20006; // 通讯录页面intent返回值

    /**
     * Handler what-codes for uploadMediaFile. 1217 is also the value of MOVE_INDEX_TOP, but the
     * MOVE_INDEX values are only passed as the action argument of refreshList2postion and never
     * reach mHandler.
     */
    protected final static int WHAT_UPLOAD_FILE = 1216;//上传文件成功
    protected final static int WHAT_UPLOAD_FILE_ERR = 1217;//上传文件失败

    /**
     * A single listener for all bottom-bar buttons. It picks the branch from the view id.
     */
    private View.OnClickListener onClickListener;


    private Toolbar toolbar;
    /**
     * All three start hidden. The session type decides which one is shown: p2p shows the user
     * button, other types show the group button, and notification shows only the application
     * button.
     */
    private MenuItem groupButton, userButton, applicationButton;


    /**
     * Always sorted by update time, oldest first. queryHisMessage reads index 0 as its time
     * boundary, and dealAfterUiBack reads the last item as the session summary.
     */
    protected List<Message> messageDataList = new ArrayList<>();
    /**
     * Actions for refreshList2postion: TOP scrolls to index 0, BOTTOM scrolls to the last item,
     * and ASSIGN scrolls to the index passed as addSize.
     */
    protected static final int MOVE_INDEX_TOP = 1217;
    protected static final int MOVE_INDEX_BOTTOM = 1218;
    protected static final int MOVE_INDEX_ASSIGN = 1219;
    /**
     * Set when the target row is below the visible range. The scroll listener then finishes moving
     * that row to the top after scrollToPosition has brought it into view.
     */
    private boolean moveAction = false;//滚动后还需继续移动
    private int move2Index = 0;//目标移动位置
    /**
     * Starts at 1 and goes up by one after each successful history load, which makes the local
     * query limit grow by MESSAGE_PAGE_COUNT.
     */
    private int messagePager = 1; // 翻页
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Time of the last accepted tap on send. It stays 0 until the first tap, so the first tap is
     * never blocked.
     */
    private long lastOnSendTime = 0;
    /**
     * Contacts keyed by emp_id, so duplicate ids collapse into one entry. The map is cleared and
     * refilled on each member query.
     */
    protected Map<String, Contact> memberList = new HashMap<>();

    // 底部扩展栏
    private LinearLayout appBottomLayout;
    private LinearLayout bottomLayout;// 底部扩展按钮布局
    private LinearLayout sendPicLayout; // 发图布局
    private ViewPager appShowViewPager;
    private AppLayoutHelper appLayoutHelper;

    private View messageContentLayout;  // 输入框布局
    private View emjiIconShowLayoutView; // emji表情界面

    protected String imagePath = StorageEngine.getExternalPath() + "SavedImages";
    /**
     * Passed back to the contact chooser as the earlier selection. It is replaced by the chooser's
     * result and cleared after a forward group is created successfully.
     */
    protected ArrayList<Contact> lastSelect = new ArrayList<>();//转发时要保留上一次的转发选择；
    /**
     * Set just before a chooser is opened. onActivityResult, onNewIntent and CREATE_GROUP_OK read
     * it to know which message to forward.
     */
    protected Message forwardMessage = null;// 记录转发信息

    /**
     * Points at the most recently created chat screen, so code outside this class can reach it.
     */
    public static MessageDetailsActivity instance = null; //便于给外部调用

    /**
     * The order of steps matters here. Views and helpers are created first, then the session is
     * resolved, then the pub menu is built with whatever messageSession holds at that point.
     * Receivers and adapter listeners are set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        setImageToolbar(R.id.msg_chat_title, R.color.im_detail_gray, true);
        instance = this;
        //接收传参
        sessionId = getIntent().getStringExtra("sessionId");
        // When present, the serialized session map is written to the database before the query by
        // id. That way the query returns the session the caller passed in.
        Bundle des = getIntent().getBundleExtra("session");
        if (des != null) {
            HashMap ms = null;
            ms = (HashMap) des.getSerializable("messageSession");
            //先保存传入的会话
            SessionDaoHelper.updateMessageSession(ms);
            // The session is only loaded here when an id was given; with a blank id, createSession
            // supplies it later.
            if (!StrUtils.isBlank(sessionId))
                messageSession = SessionDaoHelper.querySessionById(sessionId);
        }

        //设置toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eampim_title);
        toolbar.inflateMenu(R.menu.chat_detail_toolbar_menu);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Toolbar back hides the keyboard, saves the draft and session summary through
        // dealAfterUiBack, and finishes, which matches onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dealAfterUiBack();
                finish();
            }
        });
        // Group settings are opened for a result (REQ_SESSION_GROUP_SET), so a new name or member
        // list can flow back. The other two screens are opened without a result. Returning false
        // leaves the item to the default handling as well.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == (R.id.group_button)) {
                    //打开会话设置
                    Intent intent = new Intent();
                    intent.putExtra("sessionId", sessionId);
                    intent.setClassName(MessageDetailsActivity.this, IMConfig.SessionGroupActivity);
                    startActivityForResult(intent, REQ_SESSION_GROUP_SET);
                } else if (item.getItemId() == (R.id.user_button)) {
                    // 查看个人
                    Intent intent = new Intent();
                    intent.putExtra("sessionId", sessionId);
                    intent.setClass(MessageDetailsActivity.this, SessionPrivateDetailActivity.class);
                    startActivity(intent);
                } else if (item.getItemId() == (R.id.application_button)) {
                    Intent intent = new Intent();
                    intent.putExtra("sessionId", sessionId);
                    intent.setClassName(MessageDetailsActivity.this, IMConfig.SessionPubActivity);
                    startActivity(intent);
                }
                return false;
            }
        });

        //初始化控件
        sendEditText = (EditText) findViewById(R.id.message_content_edit);
        sendButton = (ImageButton) findViewById(R.id.message_send);
        pressSpeakBtn = (TextView) findViewById(R.id.message_say);//新添 发送语音按钮

        ImageButton mediaButton = (ImageButton) findViewById(R.id.emoji_pict_send);//新添，表情键盘按钮
        msgSwitchBtn = (ImageButton) findViewById(R.id.switch_message);//新添，切换发送语音按钮
        moreBtn = (ImageButton) findViewById(R.id.message_pict_send);
        msgSwitchPub = (ImageButton) findViewById(R.id.switch_pub);
        msgSwitchKeyboard = (ImageButton) findViewById(R.id.switch_keyboard);
        bottomLayout = (LinearLayout) findViewById(R.id.app_show_layout);
        sendPicLayout = (LinearLayout) findViewById(R.id.app_pic_send);
        messageContentLayout = findViewById(R.id.message_content_layout);
        pullRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipe_refresh);
        pullRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryEdit));
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        groupButton = toolbar.getMenu().findItem(R.id.group_button);
        userButton = toolbar.getMenu().findItem(R.id.user_button);
        applicationButton = toolbar.getMenu().findItem(R.id.application_button);

        recyclerView = (RecyclerView) findViewById(R.id.message_details_recyclerview);
        pubRecyclerView = (RecyclerView) findViewById(R.id.pub_bottom_menu);

        // 设置RecycleView
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addOnScrollListener(new MessageChatScorllListener());
        adapter = new MessageChatAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter starts with the empty list. The first real rows come from
        // refreshList2postion, which queryNewMessages calls.
        adapter.setList(messageDataList);
        adapter.notifyDataSetChanged();
        mRecorder = new ImMediaRecorder();
        // The recorder draws into the center frame and reports results through mHandler, so
        // mHandler must exist before this call. As a field initializer, it does.
        mRecorder.initRecodView(mHandler, (FrameLayout) findViewById(R.id.message_center_linearlayout), pressSpeakBtn, this);

        /** 设置监听 */
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.message_send) {  //点击发送消息， 屏蔽 2S以内的再次发送

                    long current = System.currentTimeMillis();
                    // Taps within 2000 ms of the last accepted tap only show a toast. For example,
                    // with an accepted tap at 1000 ms, a tap at 2500 ms is blocked (a gap of
                    // 1500), and a tap at 3100 ms goes through (a gap of 2100). A blocked tap does
                    // not move the window.
                    if (0 != lastOnSendTime && Math.abs(current - lastOnSendTime) <= 2000) {
                        ToastManager.getInstance(MessageDetailsActivity.this)
                                .showToast(R.string.eampim_msg_hint_quick);
                        return;
                    }
                    // This is recorded before the blank check, so a tap on an empty input also
                    // starts a new 2-second window.
                    lastOnSendTime = current;

                    //发送消息
                    if (!StrUtils.isBlank(sendEditText.getText().toString())) {
                        Map content = new HashMap();
                        content.put("text", sendEditText.getText().toString());

                        // The pending record is created before sending so the bubble appears at
                        // once. Its id is then passed along so the callback can mark that same
                        // record as sent or failed.
                        String id2 = generateAdditionMessage("text", content);
                        sendMessage2Service("text", content, id2);
                        // Clearing the input fires textWatcher, which hides send and shows moreBtn
                        // again.
                        sendEditText.getText().clear();
                    } else { //发送消息不能为空
                        ToastManager.getInstance(MessageDetailsActivity.this)
                                .showToast(R.string.eampim_msg_hint_null);
                    }
                } else if (id == R.id.emoji_pict_send) {  // Emji表情

                    // Toggles the emoji panel, and then closes the bottom panel if it is open, so
                    // at most one of the two panels is shown.
                    if (emjiIconShowLayoutView.getVisibility() == View.VISIBLE) {
                        emjiIconShowLayoutView.setVisibility(View.GONE);
                    } else {
                        // 先隐藏软键盘，再显示
                        inputMethodManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
                        emjiIconShowLayoutView.setVisibility(View.VISIBLE);
                    }

                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                                45f, 0f, 0f);
                        animator.setDuration(500).start();
                    }

                } else if (id == R.id.message_pict_send) {
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                                45f, 0f, 0f);
                        animator.setDuration(500).start();
                    } else {
                        // 先隐藏软键盘，再显示
                        inputMethodManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
                        bottomLayout.setVisibility(View.VISIBLE); //bottomLayout 显示

                        // The animation goes from 0 to 45 degrees and stays at 45 while the panel
                        // is open. The closing paths animate from 45 back to 0.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                                0f, 45f, 45f);
                        animator.setDuration(500).start();
                    }

                    emjiIconShowLayoutView.setVisibility(View.GONE); // 表情隐藏

                } else if (id == R.id.switch_message) {  //切换按钮

                    // Voice mode is switched only when RECORD_AUDIO is already granted. Otherwise
                    // openRecord asks for the permission, or offers the settings page.
                    openRecord();//点击切换 ，看是否有录制权限

                } else if (id == R.id.switch_pub) {

                    emjiIconShowLayoutView.setVisibility(View.GONE);

                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                                45f, 0f, 0f);
                        animator.setDuration(500).start();
                    }

                    // keyInputLayout and pubMenuLayout are assigned in initBottomPubMenu, which
                    // runs later in onCreate but before any click can reach this listener.
                    keyInputLayout.startAnimation(pubBottomMenuHelper.getHideAnimation());
                    pubMenuLayout.startAnimation(pubBottomMenuHelper.getShowAnimation());
                    pubMenuLayout.setVisibility(View.VISIBLE);
                    keyInputLayout.setVisibility(View.GONE);
                } else if (id == R.id.switch_keyboard) {

                    // Reverses the switch_pub branch: the key input bar slides back in and the pub
                    // menu is hidden.
                    pubMenuLayout.startAnimation(pubBottomMenuHelper.getHideAnimation());
                    keyInputLayout.startAnimation(pubBottomMenuHelper.getShowAnimation());
                    keyInputLayout.setVisibility(View.VISIBLE);
                    pubMenuLayout.setVisibility(View.GONE);
                }
            }
        };
        sendButton.setOnClickListener(onClickListener);//发送
        mediaButton.setOnClickListener(onClickListener);//发送表情
        moreBtn.setOnClickListener(onClickListener);//发出照片等
        sendEditText.addTextChangedListener(textWatcher);
        sendEditText.setOnTouchListener(onTouchListener);
        msgSwitchBtn.setOnClickListener(onClickListener);
        msgSwitchKeyboard.setOnClickListener(onClickListener);
        msgSwitchPub.setOnClickListener(onClickListener);

        pullRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        queryHisMessage();
                    }
                }
        );

        // 默认隐藏 发送按钮
        sendButton.setVisibility(View.GONE);
        // All menu items start hidden, and the session type decides which one becomes visible.
        groupButton.setVisible(false);
        userButton.setVisible(false);
        applicationButton.setVisible(false);

        // 底部扩展栏初始化
        initbottomAppLayout();
        // Must run before any click, touch, scroll or handler code, because all of them read
        // emjiIconShowLayoutView, which is set in initEmjiIcon.
        initEmjiIcon();// 初始化表情界面
        initBottomPic();// 初始化相机界面

        // There are three paths: a known id whose session loads; a known id with no stored
        // session, which shows a toast and closes; and no id, where a session is created for the
        // passed userId and the rest of the setup happens on CREATE_SESSION_SUCCESS.
        if (!StrUtils.isBlank(sessionId)) {
            // 记录当前会话
            BaseApplication.getInstance().setCurrentSession(sessionId);

            if (messageSession == null)
                messageSession = SessionDaoHelper.querySessionById(sessionId);

            if (null != messageSession) {

                toolbar.setTitle(null == messageSession ? "" : messageSession.getTitle());
                // The p2p type shows the single-user button and any other type shows the group
                // button. The notification check below then replaces both with the application
                // button.
                userButton.setVisible("p2p".equals(messageSession.getSessionType()));
                groupButton.setVisible(!"p2p".equals(messageSession.getSessionType()));
                // queryNewMessages also reloads the list from the database right away, so stored
                // messages show before the network answers.
                queryNewMessages();  //此处异步操作，放在最后SESSION赋值后
                queryGroupMembers();

                if ("notification".equals(messageSession.getSessionType())) {
                    userButton.setVisible(false);
                    groupButton.setVisible(false);
                    applicationButton.setVisible(true);
                }

                // 显示上次会话界面所编辑的内容
                AdditionMessage addMsg = AdditionMessageDaoHelper.queryMessageBySessionIdState(sessionId);
                // The draft is found by the same query that dealAfterUiBack uses to find its
                // draft. Setting the text fires textWatcher, so the send button appears together
                // with the restored text.
                if (null != addMsg) {
                    String text = StrUtils.o2s(addMsg.getValue("text"));
                    // Emoji codes are first turned back into text, then into icon spans at scale
                    // 0.4, which matches how emojis are inserted from the picker.
                    sendEditText.setText(TextUtil.generIcon(this, EmojiParser.demojizedText(text), 0.4));
                }
            } else {
                ToastManager.getInstance(this).showToast("打开会话失败！");
                finish();
            }
        } else {
            // 创建session 并保存
            createSession(getIntent().getStringExtra("userId"));
        }

        // 设置底部公共工具栏
        initBottomPubMenu();

        // 注册广播
        IntentFilter newMsgIntentFilter = new IntentFilter(Constant.BROADCAST_NEW_MSG_COME);
        // Both receivers are registered here and unregistered in onDestroy, for the whole life of
        // the screen.
        registerReceiver(myBroadcastReceiver, newMsgIntentFilter);

        IntentFilter dismissMsgFilter = new IntentFilter(Constant.BROADCAST_DISMISS_MESSAGE_CHAT);
        registerReceiver(dismissBroadcastReceiver, dismissMsgFilter);

        // 消息点击事件监听 参数为消息位置
        adapter.setOnItemClickListener(new MessageChatAdapter.OnItemClickListener() {
            // A tap passes the message at the adapter position to onChatItemClick, which chooses
            // what to open from the message type.
            @Override
            public void onItemClick(int i) {
                if (i >= 0 && null != messageDataList && i <= messageDataList.size()) {
                    Message msg = messageDataList.get(i);
                    onChatItemClick(msg);
                }
            }

            // Pending and failed records get the resend or delete dialog. Pictures get three
            // choices, text gets copy plus forward, and most other types get forward only. Cards,
            // friend requests and mpnews get no menu, but the press still counts as handled.
            @Override
            public boolean onItemLongClick(int i) {
                if (i >= 0 && null != messageDataList && i <= messageDataList.size()) {
                    String msgId = messageDataList.get(i).getId(); // 原消息ID
                    AdditionMessage reMessage = AdditionMessageDaoHelper.queryMessageById(msgId);
                    // The long-pressed id is looked up among the pending records. Only a record
                    // that is still sending or has failed gets the resend or delete dialog.
                    if (null != reMessage && (reMessage.isSendFail() || reMessage.isSendIng())) {
                        showOperate4notOKMessage(msgId, reMessage);
                    } else {
                        Message message = messageDataList.get(i);
                        if ("picture".equals(message.getMessageType())) {
                            String fileUrlfileUrl = StrUtils.o2s(message.getValue("fileUrl"));
                            dealOnLongClickPicMessage(fileUrlfileUrl, message);
                        } else if ("text".equals(message.getMessageType())) { // 复制 转发  转发到群聊
                            showLongClickDialog(new String[]{"复制", "转发", "转发到群聊"}, message);
                        } else if ("card".equals(message.getMessageType()) || "freindRequest".equals(message.getMessageType())
                                || "mpnews".equals(message.getMessageType())) {
                            // 不能转发

                        } else {
                            showLongClickDialog(new String[]{"转发", "转发到群聊"}, message);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // 消息内容点击事件
        adapter.setOnChildClickListener(new MessageChatAdapter.OnChildClickListener() {
            @Override
            public void OnChildClick(Map<String, Object> childValue, Message message) {
                dealOnChildClick(childValue, message);
            }
        });
    }

    /**
     * A hook that subclasses can override, for example to add the QR-scan choice that
     * showLongClickDialog already handles.
     */
    protected void dealOnLongClickPicMessage(String fileUrl, Message message) {
        showLongClickDialog(new String[]{"转发", "转发到群聊", "保存图片到手机相册"}, message);
    }

    /**
     * Choices are matched by their label text, so every label passed in must be exactly one of the
     * strings compared below. Any other label only dismisses the dialog.
     */
    protected void showLongClickDialog(final String[] oItems, final Message message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailsActivity.this);
        builder.setItems(oItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("保存图片到手机相册".equals(oItems[which])) {
                    String fileUrl = StrUtils.o2s(message.getValue("fileUrl"));
                    checkWriteSDcardPermission(fileUrl);
                } else if ("识别图片中二维码".equals(oItems[which])) {
                    String fileUrl = StrUtils.o2s(message.getValue("fileUrl"));
                    dealAfterScanImageResult(fileUrl);
                } else if ("复制".equals(oItems[which])) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", StrUtils.o2s(message.getContent().get("text")));
                    cm.setPrimaryClip(clipData);
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("复制文字成功");
                } else if ("转发".equals(oItems[which])) {
                    // Forwarding to contacts goes through several steps: the chooser returns
                    // FORWARD_SESSION_CONTACTS, then createGroup runs, then CREATE_GROUP_OK, then
                    // forwardSendMessage. forwardMessage must survive until the last step.
                    forwardMessage = message;
                    Intent intent = new Intent();
                    intent.setClassName(MessageDetailsActivity.this, IMConfig.IMChooseUserActivity);
                    Bundle data = new Bundle();
                    data.putSerializable("data", lastSelect);
                    data.putString("chooseType", "forward"); // 转发
                    intent.putExtras(data);
                    startActivityForResult(intent, FORWARD_SESSION_CONTACTS);
                } else if ("转发到群聊".equals(oItems[which])) {
                    forwardMessage = message;
                    Intent i = new Intent();
                    i.setClassName(MessageDetailsActivity.this, IMConfig.IMChooseGroupActivity);
                    i.putExtra("IS_CHOOSE_GROUP", true);
                    startActivityForResult(i, FORWARD_SESSION_GROUP);
                }
                // The dialog is dismissed after every choice. For permission and chooser flows,
                // the real work continues in callbacks later.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the chosen state as a PUT on the request. On success the local copy is marked with
     * requestState "1" whatever state was sent, the contact list is refreshed, and mHandler shows
     * the result.
     */
    private void dealFriendRequest(final Message message, String state) {
        String postSession = String.format("/app/v1/friend/requests/%s", StrUtils.o2s(message.getValue("id")));
        Map query = new HashMap();
        query.put("state", state);
        query.put("bookCode", IMConfig.FRIEND_ADRESS_CODE);
        query.put("sessionId", message.getSessionId());
        query.put("msgId", message.getId());
        ServerEngine.serverCallRest("PUT", postSession, query, message.getContent(), new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                if (isSuccess) {
                    message.putContentValue("requestState", "1");
                    // The change is saved locally so that the next refresh shows the request as
                    // handled without asking the server again.
                    MessageDaoHelper.insertOrReplaceMessage(message); // 存本地

                    updateContacts(StrUtils.o2s(message.getValue("requestUserId"))); // 更新 通讯录好友列表

                    mHandler.sendEmptyMessage(DEAL_FRIEND_OK);
                } else {
                    mHandler.sendEmptyMessage(DEAL_FRIEND_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Works only when the sender is already a local contact. It then fetches the whole contact
     * list and rebuilds the local contact table from it.
     */
    private void updateContacts(String senderId) {
        Contact contact = ContactDaoHelper.queryContactById(senderId);
        if (null == contact) return;

        Map query = new HashMap();
        query.put("cascade", true);
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                // Parse errors are ignored here, so a bad response leaves the local contacts
                // unchanged and the user gets no message about it.
                if (isSuccess && null != response && response.get("data") != null) {
                    try {
                        List<Map<String, Object>> contacts = (List<Map<String, Object>>) response.get("data");
                        ContactDaoHelper.initLocalDBContacts(contacts, false, null);
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });
    }

    /**
     * Posts a copy of the message's type and content to another session. Nothing is stored locally
     * and this screen's list does not change; only a toast is shown.
     */
    private void forwardSendMessage(final Message message, String forwardSessionId) {
        Map contentMap = message.getContent();

        Map map = new HashMap();
        map.put("type", message.getMessageType());
        map.put("content", contentMap);
        map.put("source", "app_android");


        ServerEngine.serverCallRest("POST", String.format("/im/v1/sessions/%s/messages", forwardSessionId), null, map, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {

                if (isSuccess) {
                    Message msg = new Message((Map<String, Object>) response.get("data"));

                    Map query = new HashMap();
                    query.put("client", "android");
                    // The forwarded copy is marked read in the target session right away, with no
                    // callback, so an error there goes unseen.
                    ServerEngine.serverCallRest("PUT", String.format("/im/v1/sessions/%s/messages/%s/read", forwardSessionId, msg.getId()), query, null, null);
                    mHandler.sendEmptyMessage(FORWARD_SEND_MESSAGE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FORWARD_SEND_MESSAGE_FAIL);
                }
                return false;
            }
        });
    }

    /**
     * The negative button resends and the positive button deletes. Both first remove the old
     * pending record, so each attempt leaves one record with a new id.
     */
    private void showOperate4notOKMessage(final String msgId, final AdditionMessage reMessage) {
        new AlertDialog.Builder(MessageDetailsActivity.this)
                .setMessage(reMessage.isSendFail() ? "消息发送失败！" : "消息发送中...")
                .setNegativeButton("重发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdditionMessageDaoHelper.deleteMessageById(msgId);
                        // The record decides whether the file has to be uploaded again.
                        // uploadMediaFile creates its own pending record, while a plain resend
                        // creates one here before sending.
                        if (reMessage.isNeedReUploadFile()) {
                            uploadMediaFile(reMessage.getMessageType(), reMessage.getContent());
                        } else {
                            String id2 = generateAdditionMessage(reMessage.getMessageType(), reMessage.getContent());
                            sendMessage2Service(reMessage.getMessageType(), reMessage.getContent(), id2);
                        }
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastManager.getInstance(MessageDetailsActivity.this).showToast("已删除！");
                        AdditionMessageDaoHelper.deleteMessageById(msgId);
                        refreshList2postion(MOVE_INDEX_BOTTOM, -1);
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Empty in this class, so the QR-scan choice does nothing unless a subclass overrides this
     * method.
     */
    protected void dealAfterScanImageResult(String imageUrl) {
    }


    protected void checkWriteSDcardPermission(String fileUrl) {

        // The explanation dialog sits at the top of the screen while the permission request runs,
        // and both outcomes dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("权限提示!")
                .setMessage("App当前功能需要用到存储功能，请同意权限申请!")
                .create();
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();

        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        dialog.dismiss();
                        saveImageToLocal(fileUrl); //保存到本地
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        dialog.dismiss();
                        ToastManager.getInstance(MessageDetailsActivity.this).showToast("未获取文件存储权限,请到设置里面授予");
                    }
                }).start();
    }


    /**
     * Glide loads the picture as a bitmap, which is then written as a PNG named after the current
     * time in milliseconds. For PNG the quality value 100 is ignored, because the format is
     * lossless. mkdir creates only the last folder of the path.
     */
    public void saveImageToLocal(String fileUrl) {
        Glide.with(this)
                .load(fileUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        File file = new File(imagePath);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        try {
                            File files = new File(imagePath, System.currentTimeMillis() + ".png");
                            FileOutputStream fos = new FileOutputStream(files);
                            resource.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            ToastManager.getInstance(MessageDetailsActivity.this).showToast("图片保存成功！");
                            //保存图片后发送广播通知更新数据库
                            Uri uri = Uri.fromFile(files);
                            // Asks the media scanner to index the new file so it shows up in the
                            // phone's gallery.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (Exception e) {
                            ToastManager.getInstance(MessageDetailsActivity.this).showToast("图片保存失败，请重试！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 创建服务session， 一个会话（session）是一个消息发送者与另外一个消息接收者之间的消息关联。
     *
     * @param userId 对方用户ID
     */
    private void createSession(String userId) {

        List members = new ArrayList();

        members.add(userId);
        Map map = new HashMap();
        map.put("type", "p2p");
        map.put("members", members);

        // Creates a p2p session with the single user. The callback fills sessionId, the current
        // session in BaseApplication and messageSession before posting to mHandler, which then
        // uses all three.
        ServerEngine.serverCallRest("POST", "/im/v1/sessions", null, map, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                if (isSuccess && null != response && response.get("data") != null) {
                    Map data = (Map) response.get("data");
                    sessionId = StrUtils.o2s(data.get("id"));
                    BaseApplication.getInstance().setCurrentSession(sessionId);
                    MessageSession ms = new MessageSession(data);
                    messageSession = ms;

                    SessionDaoHelper.insertOrReplaceMessageSession(ms);
                    // Even on HTTP success, a blank id in the response counts as a failure.
                    mHandler.sendEmptyMessage(StrUtils.isBlank(sessionId) ? CREATE_SESSION_FAIL : CREATE_SESSION_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CREATE_SESSION_FAIL);
                }
                return false;
            }
        });
    }

    private void initBottomPic() {
        MediaPicHelper mediaPicHelper = new MediaPicHelper(MessageDetailsActivity.this, bottomLayout);
        mediaPicHelper.setOnPicClickListner(new MediaPicHelper.OnPicClikckListener() {
            @Override
            public void onPicClick(boolean isCamera, List<String> picList) {
                // When isCamera comes with a list, each picture is prepared and uploaded
                // separately, so each one gets its own pending bubble. A null list switches the
                // panel to the picture layout.
                if (isCamera) {
                    if (null != picList) {
                        sendPicLayout.setVisibility(View.GONE);
                        appShowViewPager.setVisibility(View.VISIBLE);

                        // 进行上传 多个
                        for (int i = 0; i < picList.size(); i++) {
                            Uri uri = Uri.parse(picList.get(i));
                            if (null != uri) {
                                Map<String, Object> content = MsgChatDealUtil.dealPicBeforeUpload(MessageDetailsActivity.this, uri.toString(), false);
                                uploadMediaFile("picture", content); // 一次上传
                            }
                        }
                    } else {
                        appShowViewPager.setVisibility(View.GONE);
                        sendPicLayout.setVisibility(View.VISIBLE);
                        appBottomLayout.setVisibility(View.GONE);
                    }

                } else {
                    // Shows the app pager and its index bar again and hides the picture layout.
                    sendPicLayout.setVisibility(View.GONE);
                    appShowViewPager.setVisibility(View.VISIBLE);
                    appBottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returning false lets the EditText handle the touch as usual, placing the cursor and raising
     * the keyboard, after the panels have been closed.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() { // 输入框点击隐藏 所有 bottom界面
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            emjiIconShowLayoutView.setVisibility(View.GONE);
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                        45f, 0f, 0f);
                animator.setDuration(500).start();
            }
            return false;
        }
    };

    /**
     * 初始化 表情界面
     */
    private void initEmjiIcon() {
        emjiIconShowLayoutView = findViewById(R.id.layout_emji_show_viewpager);
        EmojViewHelper emojViewHelper = new EmojViewHelper(emjiIconShowLayoutView, MessageDetailsActivity.this);
        emojViewHelper.setOnFaceClickListner(new EmojViewHelper.OnFaceClikckListener() {
            @Override
            public void onFaceClick(String faceName, boolean delete) {
                // Emojis are inserted at the cursor and removed just before it. Any text that is
                // selected is not replaced.
                int index = sendEditText.getSelectionStart();
                String editText = sendEditText.getText().toString();
                Editable editable = sendEditText.getText();
                if (delete) {
                    // With the cursor past index 2, the three characters before the cursor
                    // are tested. If noEmoji is true, three characters before the cursor are
                    // removed; otherwise one. At index 1 or 2 one character is removed, and at 0
                    // nothing.
                    if (index > 2) {
                        String faceTemp = editText.substring(index - 3, index);
                        if (EmojiParser.noEmoji(faceTemp)) {//如果不是表情就删除三个
                            editable.delete(index - 3, index);
                        } else { //否则删除一个
                            editable.delete(index - 1, index);
                        }
                    } else if (index > 0) {
                        editable.delete(index - 1, index);
                    }
                } else {//添加表情
                    // The face name is turned into emoji text and then into an icon span at scale
                    // 0.4, the same form used when a draft is restored.
                    editable.insert(index, TextUtil.generIcon(MessageDetailsActivity.this, EmojiParser.demojizedText(faceName), 0.4));
                }
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any character, a space included, shows the send button. The send click then makes
            // its own blank check.
            if (s.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);//发送键
                moreBtn.setVisibility(View.GONE);
            } else {
                moreBtn.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // 阅读消息
    private void signRead(String msgId) {
        // Skipped when either id is blank. With a null callback the PUT's result is never checked.
        if (StrUtils.isBlank(msgId) || StrUtils.isBlank(sessionId)) return;

        Map query = new HashMap();
        query.put("client", "android");
        ServerEngine.serverCallRest("PUT", String.format("/im/v1/sessions/%s/messages/%s/read", sessionId, msgId), query, null, null);
    }

    // 统一处理界面数据刷新
    private void refreshList2postion(int action, int addSize) {
        // Rebuilds the list from scratch: stored messages up to the current page limit, plus the
        // pending or failed records, which are then sorted by time.
        messageDataList = MessageDaoHelper.queryMessageBySessionId(sessionId, MESSAGE_PAGE_COUNT * messagePager);

        List<Message> addMessage = AdditionMessageDaoHelper.queryMessageBySessionIdNotOk(sessionId);
        messageDataList.addAll(addMessage);
        // Sorts by update time, oldest first. Collections.sort is stable, so at equal times the
        // stored messages stay ahead of the records appended after them.
        Collections.sort(messageDataList, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                if (lhs.getUpdate_time().after(rhs.getUpdate_time())) return 1;
                if (lhs.getUpdate_time().before(rhs.getUpdate_time())) return -1;
                return 0;
            }
        });

        adapter.setList(messageDataList);
        adapter.notifyDataSetChanged();

        // For ASSIGN, addSize is used directly as an index; with 15 fetched history rows the
        // target is index 15, counted from the oldest. An empty list gives -1 for BOTTOM, and the
        // check below then stops before any scrolling.
        int moveIndex = addSize;
        if (action == MOVE_INDEX_TOP) {
            moveIndex = 0;
        } else if (action == MOVE_INDEX_BOTTOM) {
            moveIndex = messageDataList.size() - 1;
        }
        if (moveIndex < 0 || moveIndex >= adapter.getItemCount()) {
            return;
        }
        move2Index = moveIndex;
        //避免界面闪动导致的状态错乱 先停止滚动
        recyclerView.stopScroll();
        //寻找可见项范围
        int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastIndex = mLinearLayoutManager.findLastVisibleItemPosition();
        // Three cases. A target at or above the first visible row is scrolled into view at the
        // top. A visible target is moved up by its own top offset: with first = 10 and target =
        // 14, child 4 at top 300px gives scrollBy(300). A target below the view is brought in and
        // then finished by the scroll listener.
        if (moveIndex <= firstIndex) {
            recyclerView.scrollToPosition(moveIndex);
        } else if (moveIndex <= lastIndex) {
            int top = recyclerView.getChildAt(moveIndex - firstIndex).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // scrollToPosition only brings a lower row to the bottom edge of the view, so
            // moveAction lets onScrolled finish aligning it to the top.
            recyclerView.scrollToPosition(moveIndex);
            moveAction = true;
        }
    }

    private class MessageChatScorllListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        /**
         * Any upward content movement closes the emoji panel, the keyboard and the bottom panel,
         * and resets moreBtn at once with a zero-length animation.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy < 0) { // 当手指向下滑动 dy<0
                emjiIconShowLayoutView.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
                bottomLayout.setVisibility(View.GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                        45f, 0f, 0f);
                animator.setDuration(0).start();
            }

            //继续移动到目标位置
            if (moveAction) {
                // Cleared first, so the correction runs only once. The target becomes a child
                // index relative to the first visible row and is skipped if it is not among the
                // child views that are laid out.
                moveAction = false;
                int newMoveIndex = move2Index - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (newMoveIndex >= 0 && newMoveIndex < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(newMoveIndex).getTop();
                    recyclerView.scrollBy(0, top);
                }
            }
        }
    }

    private void initbottomAppLayout() {
        appShowViewPager = (ViewPager) findViewById(R.id.app_show_viewpager);
        appBottomLayout = (LinearLayout) findViewById(R.id.appBottomIndex);
        // onActivityResult handles the AppLayoutHelper request codes, and the camera branch reads
        // the photo path from this helper's getPicFile.
        appLayoutHelper = new AppLayoutHelper(this, appShowViewPager, appBottomLayout, sessionId);
    }

    // 公共发布等工具栏
    private void initBottomPubMenu() {
        pubMenuLayout = (LinearLayout) findViewById(R.id.message_bottom_pub_layout);
        keyInputLayout = (LinearLayout) findViewById(R.id.message_bottom_operate_layout);
        // Gets messageSession as it is at this point and gets mHandler. mHandler handles
        // PubBottomMenuHelper.WHAT_SHOW_PUB_MENU by showing the pub layout.
        pubBottomMenuHelper = new PubBottomMenuHelper(this, pubRecyclerView, msgSwitchPub, messageSession, mHandler);
    }

    // 上传媒体文件，成功后再发送消息
    private void uploadMediaFile(final String type, final Map content) {
        // The pending bubble is created before the upload starts, and its id travels with the
        // upload so the later send or failure updates the same record.
        final String finalId = generateAdditionMessage(type, content);

        // audio is uploaded as voice and video as smallvideo. Every other type, pictures included,
        // is uploaded as file.
        String fileType = "file";
        if ("audio".equals(type)) {
            fileType = "voice";
        } else if ("video".equals(type)) {
            fileType = "smallvideo";
        }

        RestFileEngine.upLoadFile(fileType, sessionId, content, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess,
                                          int httpCode, String err, Map<String, Object> parsedObj) {
                android.os.Message handlerMessage = android.os.Message.obtain();
                if (isSuccess && null != response) {
                    // Fields from the upload response are merged into the content and overwrite
                    // any local keys with the same name. The merged map is what
                    // sendMessage2Service then posts.
                    content.putAll(response);
                    Map map = new HashMap();
                    map.put("sendId", finalId);
                    map.put("content", content);
                    map.put("msgType", type);
                    handlerMessage.obj = map;
                    handlerMessage.what = WHAT_UPLOAD_FILE;
                    mHandler.sendMessage(handlerMessage);
                } else {
                    handlerMessage = android.os.Message.obtain();
                    handlerMessage.what = WHAT_UPLOAD_FILE_ERR;
                    handlerMessage.obj = finalId;
                    mHandler.sendMessage(handlerMessage);
                }
                return false;
            }
        });
    }

    // 将转码任务ID写入指定的信息
    private void generateAdditionVideo(int taskId, String msgId, String fileUrl) {
        // A blank id returns at once. Otherwise the stored message is copied into a record marked
        // as sent, which carries the file and the transcode task id.
        if (StrUtils.isBlank(msgId)) return;

        Message msg = MessageDaoHelper.queryMessageById(msgId);
        AdditionMessage message = new AdditionMessage(msg);
        message.setSendState("msg_send_state_ok");
        message.setSenderId(msg.getSenderId());
        message.setSession(msg.getSession());
        message.putContentValue("file", fileUrl);
        message.putContentValue("taskId", String.valueOf(taskId));
        message.setUpdate_time(new Date());
        AdditionMessageDaoHelper.insertOrReplaceMessage(message);
    }

    //生成额外信息，添加到聊天记录中,效果类似发出信息，用于显示正在发送
    private String generateAdditionMessage(String type, Map content) {
        // Requires a non-null messageSession, because the receiver id is taken from it. The record
        // is stored in the sending state, which is the state that marks a pending bubble.
        AdditionMessage message = new AdditionMessage();
        // The id is "send_" plus the current milliseconds plus a random double below 10000 as
        // text. For example, 5000 ms and a random factor of 0.25 give "send_50002500.0".
        message.setId("send_" + System.currentTimeMillis() + (Math.random() * 10000));
        message.setSessionId(sessionId);
        message.setMessageType(type);
        message.setSendState("msg_send_state_ing");
        message.setSenderId(DE.getUserId());
        message.setSession(messageSession);
        message.setReceiverId(messageSession.getOppositeId());  // 对于单聊的是接收者
        message.setTimestamp(System.currentTimeMillis());
        // The content is turned into JSON here. Keys added to the map afterwards, such as
        // msg_device in sendMessage2Service, do not reach this record.
        message.setOtherInfo(new Gson().toJson(content));
        message.setUpdate_time(new Date());

        AdditionMessageDaoHelper.insertOrReplaceMessage(message);
        // The refresh runs right after the insert, so the new bubble is already at the bottom when
        // the network request starts.
        refreshList2postion(MOVE_INDEX_BOTTOM, -1);
        return message.getId();
    }

    // 录音
    private void openRecord() {
        // Without the permission, the user either sees a settings dialog or is asked for it with
        // request code 1. The mode switch below runs only on a tap made while the permission is
        // already granted.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // 您可以显示对话框，解释为什么需要此权限，然后再次请求它
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                new AlertDialog.Builder(this, R.style.CommDialog) // 底部 style 样式
                        .setMessage("您需要授予录音权限才能录音")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).show();
            } else {
                // 直接请求录音权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        } else {
            if (pressSpeakBtn.getVisibility() != View.VISIBLE) {
                messageContentLayout.setVisibility(View.GONE);
                // Clearing the input fires textWatcher, which brings moreBtn back, so the voice
                // bar shows no stale send button.
                sendEditText.setText("");//清除输入框
                sendButton.setVisibility(View.GONE);//发送键
                emjiIconShowLayoutView.setVisibility(View.GONE);
                pressSpeakBtn.setVisibility(View.VISIBLE);//录音键
                msgSwitchBtn.setImageResource(R.drawable.chat_bar_keyboard);//切换按钮 键盘
            } else {
                messageContentLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);//发送键
                pressSpeakBtn.setVisibility(View.GONE);//录音键
                msgSwitchBtn.setImageResource(R.drawable.chat_voice_record);//切换按钮 语音
            }
        }
    }


    /**
     * 推送过来的消息
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered only for new messages, but it also closes the screen if
            // it gets the dismiss action.
            if (intent == null || !Constant.BROADCAST_NEW_MSG_COME.equals(intent.getAction())) {
                if (intent != null && Constant.BROADCAST_DISMISS_MESSAGE_CHAT.equals(intent.getAction())) {
                    finish();
                }
                return;
            }

            String data = intent.getStringExtra("data");

            // A null result from decoding the data ends the handling with no change.
            Map map = ServerEngine.decodeCmd(data, false);
            if (null == map) return;
            if ("sys".equals(map.get("pushType"))) {
                //检查自己是否被踢出群组
                Map content = (Map) map.get("pushContent");
                // A system push with operation "keckMember" and the current user among its userIds
                // opens a dialog that closes the chat when confirmed. Checking stops at the first
                // match.
                if (null != content && "keckMember".equals(StrUtils.o2s(content.get("operation")))) {
                    List<String> memberIds = (List<String>) content.get("userIds");
                    for (String memberId : memberIds) {
                        if (DE.getUserId().equals(memberId)) {
                            new AlertDialog.Builder(MessageDetailsActivity.this, R.style.CommDialog)
                                    .setTitle("提示")
                                    .setMessage("您已经被踢出该群组！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                        }
                    }
                }
            } else if (null != map.get("pushContent")) {
                Map pushContent = (Map) map.get("pushContent");
                final Message message = new Message(pushContent);
                // The list is reloaded from the database instead of inserting this message. The
                // push content is only read for its id and sender.
                refreshList2postion(MOVE_INDEX_BOTTOM, -1); //  把消息 一次性装载进去
                // 发送已读请求
                if (!message.isSendBySelf()) {
                    // Only messages from other people are marked read.
                    signRead(message.getId());
                }
            }
        }
    };

    /**
     * 关闭聊天界面的广播
     */
    private BroadcastReceiver dismissBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the chat when another part of the app broadcasts the dismiss action.
            if (Constant.BROADCAST_DISMISS_MESSAGE_CHAT.equals(intent.getAction())) {
                finish();
            }
        }
    };


    /**
     * 界面消息处理
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DEAL_FRIEND_OK:
                    closeProgress();
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("好友添加成功");
                    refreshList2postion(MOVE_INDEX_BOTTOM, -1);
                    break;
                case DEAL_FRIEND_ERR:
                    closeProgress();
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("好友添加失败");
                    break;
                // Second half of a media send: the merged content and the same pending id go to
                // sendMessage2Service.
                case WHAT_UPLOAD_FILE:
                    Map mapData = (Map) msg.obj;
                    String type = StrUtils.o2s(mapData.get("msgType"));
                    String id = StrUtils.o2s(mapData.get("sendId"));
                    Map content = (Map) mapData.get("content");
                    sendMessage2Service(type, content, id);
                    break;
                // An upload failure closes the panels, marks the pending record as failed and
                // reloads the list, so a long press on it then opens the resend or delete dialog.
                case WHAT_UPLOAD_FILE_ERR: //上传失败
                    emjiIconShowLayoutView.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
                    bottomLayout.setVisibility(View.GONE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(moreBtn, "rotation",
                            45f, 0f, 0f);
                    animator.setDuration(0).start();

                    String messId = StrUtils.o2s(msg.obj);
                    AdditionMessageDaoHelper.updateMessageSendState(messId, "msg_send_state_fail");
                    refreshList2postion(MOVE_INDEX_BOTTOM, -1);
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_upload_fail_err);
                    break;
                // The adapter gets the member map, which it can use for names and avatars, and
                // redraws.
                case QUERY_MEMBERS_DETAIL_OK:
                    adapter.setMembers(memberList);
                    adapter.notifyDataSetChanged();
                    //刷新聊天界面
                    break;
                case QUERY_MEMBERS_DETAIL_ERR:
                    break;
                // Does for a newly created session what onCreate does for an existing one: sets
                // the buttons and title, then queries messages and members.
                case CREATE_SESSION_SUCCESS:
                    closeProgress();
                    userButton.setVisible("p2p".equals(messageSession.getSessionType()));
                    groupButton.setVisible(!"p2p".equals(messageSession.getSessionType()));
                    toolbar.setTitle(messageSession.getTitle());
                    queryNewMessages();  //此处异步操作，放在最后SESSION赋值后
                    queryGroupMembers();
                    break;
                case CREATE_SESSION_FAIL:
                    closeProgress();
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_creat_session_err);
                    finish();
                    break;
                // A send success and a new-message result both just reload the list to the bottom.
                case SEND_MESSAGE_SUCCESS:
                case QUERY_MESSAGE_SUCCESS:
                    refreshList2postion(MOVE_INDEX_BOTTOM, -1);
                    break;
                case QUERY_MESSAGE_FAIL:
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_msg_session_error);
                    break;
                case SEND_MESSAGE_FAIL: //发送失败 需要提醒重发
                    refreshList2postion(MOVE_INDEX_BOTTOM, -1);
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_resend_toast);
                    break;
                // obj is the data map of the new session, and its id is the forward target.
                // lastSelect is cleared even when nothing was forwarded.
                case CREATE_GROUP_OK:
                    Map msgM = (Map) msg.obj;
                    String msgId = StrUtils.o2s(msgM.get("id"));

                    if (null != forwardMessage && !StrUtils.isBlank(msgId)) {
                        forwardSendMessage(forwardMessage, msgId);
                    }
                    lastSelect.clear();
                    break;
                case CREATE_GROUP_ERR:
                    String errMsg = StrUtils.o2s(msg.obj);
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(errMsg);
                    break;
                case FORWARD_SEND_MESSAGE_SUCCESS:
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("转发成功");
                    break;
                case FORWARD_SEND_MESSAGE_FAIL:
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("转发失败");
                    break;
                // obj carries the number of rows fetched, which becomes the scroll index. For
                // example, 20 rows fetched means index 20.
                case GET_MORE_MESSAGE_OK: //获取更多消息
                    pullRefreshLayout.setRefreshing(false);
                    String json = StrUtils.o2s(msg.obj);
                    refreshList2postion(MOVE_INDEX_ASSIGN, Integer.valueOf(json));
                    break;
                case GET_MORE_MESSAGE_ERR:
                    pullRefreshLayout.setRefreshing(false);
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_history_err);
                    break;
                // Shows the pub menu instead of the key input bar without animation, unlike the
                // switch_pub click.
                case PubBottomMenuHelper.WHAT_SHOW_PUB_MENU: // 显示公共菜单栏
                    pubMenuLayout.setVisibility(View.VISIBLE);
                    keyInputLayout.setVisibility(View.GONE);
                    break;
                case ImMediaRecorder.WHAT_RECORD_ERR: // 录音出错
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_record_audio_err);
                    break;
                // arg1 is the recording length and must be from 1 to 20: 0 or 21 only shows a
                // toast. obj is the recorded file's path. Nothing is sent without a session.
                case ImMediaRecorder.WHAT_RECORD_OK: //发送录音

                    if (null == messageSession) return false;

                    if (msg.arg1 < 1 || msg.arg1 == 0) { // 少于1秒
                        ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_record_one_sec);
                        return false;
                    } else if (msg.arg1 > 20) {
                        ToastManager.getInstance(MessageDetailsActivity.this).showToast(R.string.eampim_record_20s);
                        return false;
                    }
                    Map map = new HashMap();
                    String text = StrUtils.o2s(msg.obj); // 文件路径
                    File file = new File(text);
                    String filePath = file.getAbsolutePath();
                    String fileName = file.getName();
                    map.put("file", filePath);
                    map.put("filename", fileName);
                    // The length is sent as text, like the file's app_length, and goes to the
                    // upload as part of the content.
                    map.put("app_length", String.valueOf(msg.arg1));
                    uploadMediaFile("audio", map);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 查询群成员详情，显示成员头像
     *
     * @param memberIds 成员ID列表
     */
    protected void queryMembersDetail(final List<String> memberIds) {

        Map query = new HashMap();
        query.put("ids", memberIds);
        // When the last argument is true, serverCallRest may return the response at once; the
        // branch below handles that case. Both paths clear and refill memberList and post
        // QUERY_MEMBERS_DETAIL_OK.
        Map response = ServerEngine.serverCallRest("GET", "/cp/v2/contacts", query, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                if (isSuccess && null != response && response.get("data") != null) {
                    // The map is cleared only after a good response, so a failed call keeps the
                    // earlier members.
                    memberList.clear();
                    List<Map<String, Object>> membres = (List<Map<String, Object>>) response.get("data");
                    if (null != membres && membres.size() > 0) {
                        for (Map<String, Object> member : membres) {
                            Contact mb1 = new Contact(member);
                            memberList.put(mb1.getEmp_id(), mb1);
                        }
                    }
                    mHandler.sendEmptyMessage(QUERY_MEMBERS_DETAIL_OK);
                } else {
                    mHandler.sendEmptyMessage(QUERY_MEMBERS_DETAIL_ERR);
                }
                return false;
            }
        }, true);

        if (null != response) { //同步返回时直接处理
            memberList.clear();
            List<Map<String, Object>> membres = (List<Map<String, Object>>) response.get("data");
            if (null != membres && membres.size() > 0) {
                for (Map<String, Object> member : membres) {
                    Contact mb1 = new Contact(member);
                    memberList.put(mb1.getEmp_id(), mb1);
                }
            }
            // queryGroupMembers may call this from a network thread: the list is refreshed on mHandler.
            mHandler.sendEmptyMessage(QUERY_MEMBERS_DETAIL_OK);
        }
    }

    // 获取会话群成员信息
    protected void queryGroupMembers() {
        // Without a session nothing is requested. Otherwise the session's user ids go to
        // queryMembersDetail, both from the callback and from a direct response.
        if (null == messageSession) return;

        Map response = ServerEngine.serverCallRest("GET", String.format("/im/v1/sessions/%s/users", sessionId), null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                if (isSuccess && null != response && response.get("data") != null) {
                    List<Map<String, Object>> membres = (List<Map<String, Object>>) response.get("data");
                    if (null != membres && membres.size() > 0) {
                        List<String> userIdList = new ArrayList<>();
                        for (Map<String, Object> member : membres) {
                            userIdList.add(StrUtils.o2s(member.get("userId")));
                        }
                        if (userIdList.size() > 0) {
                            queryMembersDetail(userIdList);
                        }
                    }
                }
                return false;
            }
        }, true);

        if (null != response) { //同步返回时直接处理
            List<Map<String, Object>> membres = (List<Map<String, Object>>) response.get("data");
            if (null != membres && membres.size() > 0) {
                List<String> userIdList = new ArrayList<>();
                for (Map<String, Object> member : membres) {
                    userIdList.add(StrUtils.o2s(member.get("userId")));
                }
                if (userIdList.size() > 0) {
                    queryMembersDetail(userIdList);
                }
            }
        }
    }

    // 向服务器发送 post请求

    /**
     * 发送消息
     *
     * @param type    消息类型
     * @param content 内容
     * @param finalId 附加消息的ID
     */
    private void sendMessage2Service(String type, Map content, final String finalId) {
        // The device UUID is added to the caller's map itself, so a resend of the same content
        // sends it again.
        content.put("msg_device", BaseApplication.getInstance().getUUID());

        Map map = new HashMap();
        map.put("type", type);
        map.put("content", content);
        map.put("source", "app_android");

        Map query = new HashMap();
        // Notification sessions also send their opposite id as the appId query parameter. Other
        // sessions send an empty query map.
        if (null != messageSession && "notification".equals(messageSession.getSessionType()))
            query.put("appId", messageSession.getOppositeId());

        // The callback decides the pending record's final state, using the id it was created with.
        ServerEngine.serverCallRest("POST", String.format("/im/v1/sessions/%s/messages", sessionId), query, map, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {

                if (isSuccess) {
                    // 更新 本地数据库 的消息内容
                    Message msg = new Message((Map<String, Object>) response.get("data"));
                    // The server's copy is stored as a normal message and marked read at once,
                    // because the current user sent it.
                    MessageDaoHelper.insertOrReplaceMessage(msg);
                    signRead(msg.getId());
                    // The pending record takes the server id and the ok state. refreshList2postion
                    // merges only what queryMessageBySessionIdNotOk returns, so this state decides
                    // whether the record shows again.
                    AdditionMessageDaoHelper.updateMessageIdSendState(finalId, msg.getId(), "msg_send_state_ok");
                    mHandler.sendEmptyMessage(SEND_MESSAGE_SUCCESS);
                } else {
                    // Marked as failed, so a long press offers resend and delete.
                    AdditionMessageDaoHelper.updateMessageSendState(finalId, "msg_send_state_fail");
                    mHandler.sendEmptyMessage(SEND_MESSAGE_FAIL); //发送失败
                }
                return false;
            }
        });
    }

    /**
     * 获取最新未读消息
     */
    private void queryNewMessages() {

        String postSession = String.format("/im/v1/sessions/%s/messages", sessionId);
        Map query = new HashMap();
        // An empty timeInteval asks for the newest messages. The id that the batch insert returns
        // is then marked read.
        query.put("timeInteval", "");
        ServerEngine.serverCallRest("GET", postSession, query, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                if (isSuccess) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) response.get("data");

                    String msgId = MessageDaoHelper.insertOrReplaceMessage(dataList);//批量插入新消息
                    mHandler.sendEmptyMessage(QUERY_MESSAGE_SUCCESS);

                    signRead(msgId);

                } else {
                    mHandler.sendEmptyMessage(QUERY_MESSAGE_FAIL);
                }
                return false;
            }
        });

        // Runs before the network answers, so stored messages show at once. QUERY_MESSAGE_SUCCESS
        // refreshes again when new rows arrive.
        refreshList2postion(MOVE_INDEX_BOTTOM, -1);
    }

    /**
     * 获取历史消息
     */
    private void queryHisMessage() {

        Map query = new HashMap();
        long current = 0;
        // The boundary is the oldest shown message's timestamp, or 0 when the list is empty.
        if (null != messageDataList && messageDataList.size() > 0) {
            current = messageDataList.get(0).getTimestamp();
        }
        query.put("timeInteval", current);

        String url = String.format("/im/v1/sessions/%s/messages", sessionId);
        ServerEngine.serverCallRest("GET", url, query, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess,
                                          int httpCode, String err, Map<String, Object> parsedObj) {
                if (!isSuccess || null == response) {
                    mHandler.sendEmptyMessage(GET_MORE_MESSAGE_ERR);
                    return false;
                }

                List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("data");
                MessageDaoHelper.insertOrReplaceMessage(list);

                // Raising the page count makes the next refresh load MESSAGE_PAGE_COUNT more
                // stored rows, so the older rows just saved fit in.
                messagePager++;

                android.os.Message moreMessage = new android.os.Message();
                moreMessage.what = GET_MORE_MESSAGE_OK;
                // The row count is passed as obj, and mHandler turns it into the ASSIGN scroll
                // index.
                moreMessage.obj = list.size();
                mHandler.sendMessage(moreMessage);
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 转发到指定会话

        if (intent == null) return;
        // Another screen can relaunch this one with forwardSessionId to forward the pending
        // forwardMessage there.
        String forwardSession = intent.getStringExtra("forwardSessionId");
        if (!StrUtils.isBlank(forwardSession) && null != forwardMessage)
            forwardSendMessage(forwardMessage, intent.getStringExtra("forwardSessionId"));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch checks the request code together with RESULT_OK; most also check that data
        // is present.
        if (requestCode == AppLayoutHelper.ABLUM_REQUEST_CODE && resultCode == RESULT_OK && data != null) {// 图库选择图片

            Uri picUri = data.getData();
            Map<String, Object> content = MsgChatDealUtil.dealPicBeforeUpload(MessageDetailsActivity.this, picUri.toString(), true);
            uploadMediaFile("picture", content);

        } else if (requestCode == AppLayoutHelper.CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) { // 拍照返回

            Map<String, Object> content = MsgChatDealUtil.dealPicBeforeUpload(MessageDetailsActivity.this, appLayoutHelper.getPicFile(), true);
            uploadMediaFile("picture", content);

        } else if (requestCode == AppLayoutHelper.LOCATION_REQUEST_CODE && resultCode == RESULT_OK && data != null) { // 位置

            // Locations need no upload, so the pending record is created and sent at once.
            Map<String, Object> content = new HashMap<>();
            content.put("address", data.getStringExtra("address"));
            content.put("longitude", data.getStringExtra("longitude"));
            content.put("latitude", data.getStringExtra("latitude"));
            content.put("maptype", data.getStringExtra("maptype"));

            String id = generateAdditionMessage("position", content);
            sendMessage2Service("position", content, id);
        } else if (requestCode == REQ_SESSION_GROUP_SET && resultCode == RESULT_OK && data != null) { // 设置改变
            String toolName = data.getStringExtra("name");
            if (!StrUtils.isBlank(toolName)) {
                toolbar.setTitle(toolName);
            }

            //刷新用户组成员
            Bundle idData = data.getBundleExtra("idData");
            if (null != idData) {
                ArrayList<String> memberIds = idData.getStringArrayList("ids");
                if (null != memberIds && memberIds.size() > 0) {
                    queryMembersDetail(memberIds);
                }
            }
        } else if (requestCode == AppLayoutHelper.REQ_VIDEO_RECORD && resultCode == RESULT_OK) { // 视频录制

            // The recorder returns the path and size as extras. The height and width are fixed at
            // 640 and 480.
            Map<String, Object> content = new HashMap<>();
            content.put("file", data.getStringExtra("video"));
            content.put("app_length", data.getStringExtra("size"));
            content.put("app_height", "640");
            content.put("app_width", "480");
            uploadMediaFile("video", content);

        } else if (requestCode == AppLayoutHelper.NOTICE_PUBLISH_REQUEST_CODE && resultCode == RESULT_OK) {
            Map content = new HashMap();
            content.put("text", data.getStringExtra("text"));
            // Each notice gets a new id of "notice_" plus a uuid.
            content.put("noticeId", "notice_" + UUID.uuid());

            String id3 = generateAdditionMessage("notice", content);
            sendMessage2Service("notice", content, id3);
        } else if (requestCode == AppLayoutHelper.REQ_SEND_FILE && resultCode == RESULT_OK) { // 文件

            String absPath = data.getStringExtra("result_file_path");

            long length = FileUtil.getFilseSize(absPath);
            // 10485760 bytes is 10 × 1024 × 1024. For example, a file of 12000000 bytes is
            // refused, and so is a file whose size reads as 0.
            if (length > 10485760L) {
                ToastManager.getInstance(this).showToast("文件大小不能超过10M！");
                return;
            } else if (length == 0) {
                ToastManager.getInstance(this).showToast("无效的文件！");
                return;
            }
            Map content = new HashMap();
            content.put("file", absPath);
            content.put("app_length", String.valueOf(length));
            content.put("fileSize", String.valueOf(length));
            content.put("fileName", FileUtil.getFileNameByAbsolutePath(absPath));
            uploadMediaFile("file", content);

        } else if (requestCode == FORWARD_SESSION_CONTACTS && resultCode == RESULT_OK) {
            // The chooser's result replaces lastSelect, and a group is created only when at least
            // one contact was chosen.
            ArrayList<Contact> itemList = (ArrayList<Contact>) data.getExtras().getSerializable("data");
            lastSelect = itemList;
            if (null != itemList && itemList.size() > 0) {
                createGroup();
            }
        } else if (requestCode == FORWARD_SESSION_GROUP && resultCode == RESULT_OK) {
            // The group chooser returns the target session's id, which is forwarded to directly.
            String groupId = data.getExtras().getString("sessionId");

            forwardSendMessage(forwardMessage, groupId);
        } else if (requestCode == FRIEND_HINT_REQUESTCODE && resultCode == RESULT_OK && data != null) {
            String msgId = data.getStringExtra("msgId");
            Message friendMessage = MessageDaoHelper.queryMessageById(msgId);
            if (null != friendMessage) {
                dealFriendRequest(friendMessage, "1");
            }
        }

    }

    /**
     * One contact gives a p2p session, refused when it is the current user. Several give a p2g
     * session whose members are all the chosen contacts.
     */
    private void createGroup() {
        List<String> members = new ArrayList<>();
        Map map = new HashMap();
        if (lastSelect.size() == 1) {
            Contact contact = lastSelect.get(0);
            if (DE.getUserId().equals(contact.getEmp_id())) {
                ToastManager.getInstance(MessageDetailsActivity.this).showToast("不能转发给自己");
                return;
            }
            map.put("type", "p2p");
            members.add(lastSelect.get(0).getEmp_id());
        } else {
            // The name joins contact names with "、" and is cut to 10 characters plus "...". For
            // example, "Ann、Bob、Carol、" has 14 characters and becomes "Ann、Bob、Ca...".
            String groupName = "";
            for (Contact c : lastSelect) {
                members.add(c.getEmp_id());
                groupName += c.getName() + "、";
            }

            if (groupName.length() > 10) {
                groupName = groupName.substring(0, 10) + "...";
            }

            map.put("name", groupName);
            map.put("type", "p2g");
        }
        map.put("members", members);

        // The callback sends the new session's data or the error text to mHandler, which forwards
        // or shows the error.
        ServerEngine.serverCallRest("POST", "/im/v1/sessions", null, map, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                android.os.Message msg = android.os.Message.obtain();

                closeProgress();

                if (isSuccess && null != response && response.get("data") != null) {
                    msg.obj = response.get("data");
                    msg.what = CREATE_GROUP_OK;
                } else {
                    msg.obj = err;
                    msg.what = CREATE_GROUP_ERR;
                }
                mHandler.sendMessage(msg);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
        unregisterReceiver(dismissBroadcastReceiver);
        // Clearing the current session tells BaseApplication that no chat is open any more.
        BaseApplication.getInstance().setCurrentSession("");
        VoicePlay.getInstance();
        VoicePlay.release();
    }

    @Override
    protected void onResume() {
        // Clears notifications through NotificationUtils each time the chat comes to the front.
        super.onResume();
        NotificationUtils.cancelAllNotification(MessageDetailsActivity.this);
    }

    /**
     * super is not called; the draft and summary are saved and then the screen finishes, as with
     * toolbar back.
     */
    @Override
    public void onBackPressed() {
        dealAfterUiBack();
        finish();
    }

    private void dealAfterUiBack() {

        if (null == this.messageSession) return;
        // Leaving the chat sets the session's unread badge to 0.
        messageSession.setBadgeNumber(0);

        Message lastMessage = null;
        // Looks up an existing draft, so it is reused instead of creating a second one for the
        // session.
        AdditionMessage addMsg = AdditionMessageDaoHelper.queryMessageBySessionIdState(sessionId);
        //把输入框内容存草稿
        if (!StrUtils.isBlank(sendEditText.getText().toString())) {
            // A new draft gets a "send_" id and the rdy state, which sets it apart from records
            // that are sending or have failed.
            if (null == addMsg) {
                addMsg = new AdditionMessage();
                addMsg.setId("send_" + System.currentTimeMillis() + (Math.random() * 10000));
                addMsg.setSessionId(sessionId);
                addMsg.setMessageType("text");
                addMsg.setSendState("msg_send_state_rdy");
                addMsg.setSenderId(DE.getUserId());
                addMsg.setSession(messageSession);
                addMsg.setReceiverId(messageSession.getOppositeId());  // 对于单聊的是接收者
            }
            addMsg.putContentValue("text", sendEditText.getText().toString());
            addMsg.setUpdate_time(new Date());
            addMsg.setTimestamp(System.currentTimeMillis());

            AdditionMessageDaoHelper.insertOrReplaceMessage(addMsg);
        } else { //输入框为空则清除草稿
            // An empty input removes the session's saved draft.
            AdditionMessageDaoHelper.deleteMessageBySessId(sessionId);
        }
        // The last row is the newest because the list is sorted oldest first. An empty list passes
        // null as the last message.
        if (null != messageDataList && messageDataList.size() > 0) {
            lastMessage = messageDataList.get(messageDataList.size() - 1);
        }
        SessionDaoHelper.setSessionContentByMessage(lastMessage, this.messageSession);
        SessionDaoHelper.updateMessageSession(this.messageSession);
    }

    /**
     * 处理聊天子元素点击
     *
     * @param childValue 子元素数据
     * @param message    所属消息
     */
    protected void dealOnChildClick(Map<String, Object> childValue, Message message) {
        // Only friend requests react. A progress dialog is shown, and DEAL_FRIEND_OK or
        // DEAL_FRIEND_ERR closes it.
        if ("freindRequest".equals(message.getMessageType())) {
            showProgress();
            dealFriendRequest(message, StrUtils.o2s(childValue.get("request")));
        }
    }

    /**
     * 消息类型  点击事件 处理
     *
     * @param message 被点击的消息
     */
    protected void onChatItemClick(Message message) {
        // Chooses the screen from the message type. Types not listed here do nothing on tap.
        if ("video".equals(message.getMessageType())) { //视频消息
            Intent intent = new Intent(MessageDetailsActivity.this, VidePlayerActivity.class);
            intent.putExtra("fileUrl", String.valueOf(message.getValue("fileUrl")));
            intent.putExtra("file", MessageDaoHelper.getLocalPathIfExist(message));
            intent.putExtra("fileType", String.valueOf(message.getValue("fileType")));
            startActivity(intent);

        } else if ("file".equals(message.getMessageType())) {
            // The file screen gets the raw stored info, the message id and the session id.
            Intent intent = new Intent(MessageDetailsActivity.this, FileDownloadActivity.class);
            intent.putExtra("fileInfo", message.getOtherInfo()); // 文件消息
            intent.putExtra("messageId", message.getId());
            intent.putExtra("sessionId", messageSession.getSessionId()); //传入消息的 sessionId

            startActivity(intent);
        } else if ("text".equals(message.getMessageType())) {
            String text = StrUtils.o2s(message.getValue("text"));
            if (StrUtils.isUrl(text)) {
                Intent intent = new Intent(MessageDetailsActivity.this, IMContentWebActivity.class);
                intent.putExtra("url", text);
                startActivity(intent);
            }
        } else if ("picture".equals(message.getMessageType())) {
            // 查看大图
            Intent intent = new Intent(MessageDetailsActivity.this, ImageShowActivity.class);
            // The remote URL is used when there is one; otherwise the local path is used.
            String fileUrl = StrUtils.o2s(message.getValue("fileUrl"));
            if (!StrUtils.isBlank(fileUrl)) {
                intent.putExtra("fileUrl", fileUrl);
            } else {
                intent.putExtra("local", MessageDaoHelper.getLocalPathIfExist(message));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if ("freindRequest".equals(message.getMessageType())) {
            // Opened for a result, so accepting on the detail screen comes back as
            // FRIEND_HINT_REQUESTCODE and calls dealFriendRequest.
            Intent intent = new Intent();
            intent.setClassName(MessageDetailsActivity.this, IMConfig.ContactDetialActivity);
            intent.putExtra("type", "friendHint");
            intent.putExtra("hint", StrUtils.o2s(message.getValue("requestName")) + ": " + StrUtils.o2s(message.getValue("explain")));
            intent.putExtra("state", StrUtils.o2s(message.getValue("requestState")));
            intent.putExtra("userId", StrUtils.o2s(message.getValue("requestUserId")));
            intent.putExtra("msgId", message.getId());
            startActivityForResult(intent, FRIEND_HINT_REQUESTCODE);
        }
    }
}
