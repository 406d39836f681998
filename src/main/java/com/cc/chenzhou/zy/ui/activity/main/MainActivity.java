package com.cc.chenzhou.zy.ui.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.application.EAMPApplication;
import com.cc.chenzhou.zy.constant.AppConstant;
import com.cc.chenzhou.zy.ui.activity.im.MySessionsFragment;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;
import com.cc.chenzhou.zy.ui.activity.setting.VersionCheckActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.fragment.AppCenterFragment;
import com.cc.chenzhou.zy.ui.fragment.ContactFragment;
import com.cc.chenzhou.zy.ui.fragment.HomeFragment;
import com.cc.chenzhou.zy.ui.fragment.MeFragment;
import com.cc.chenzhou.zy.ui.fragment.PersonFragment;
import com.cc.chenzhou.zy.ui.fragment.PublicFragment;
import com.cc.chenzhou.zy.ui.fragment.WorkFragment;
import com.cc.chenzhou.zy.ui.utils.SPUtils;
import com.cc.chenzhou.zy.ui.views.QuestionSurveyDialog;
import com.cc.chenzhou.zy.viewmodel.PubAccountModle;
import com.cc.chenzhou.zy.viewmodel.SessionViewModle;

import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.http.TokenHelper;
import core.eamp.cc.push.MqttServiceHelp;
import core.eamp.cc.push.NotificationUtils;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    //切换布局组件定义
    private LinearLayout mLayout_tab_msg;
    private ImageView mIv_tab_msg;
    private TextView mTv_tab_msg;
    private LinearLayout mLayout_tab_txl;
    private ImageView mIv_tab_txl;
    private TextView mTv_tab_txl;
    private LinearLayout mLayout_tab_main;
    private ImageView mIv_tab_main;
    private TextView mTv_tab_main;
    private LinearLayout mLayout_tab_app;
    private ImageView mIv_tab_app;
    private TextView mTv_tab_app;
    private LinearLayout mLayout_tab_me;
    private ImageView mIv_tab_me;
    private TextView mTv_tab_me;
    private TextView mTv_msg_count;
    private TextView mTv_app_unread;

    private HomeFragment newHomeFragment;
    private MySessionsFragment chatFragment;
    private ContactFragment mAllContactFragment;
    private PublicFragment workStationFragment;
    private WorkFragment workFragment;
    private AppCenterFragment appCenterFragment;
    private PersonFragment personFragment;
    private MeFragment meFragment;

    private Fragment contentFragment; //内容布局的fragment

    private FrameLayout mMain_content;

    private long exitTime = 0;

    private BottomNavigationBar.OnTabSelectedListener navigationItemSelectedListener = new BottomNavigationBar.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            // Positions here: 0 home, 1 chat, 2 contacts, 3 app center, 4 me.
            switch (position) {
                case 0:
                    switchFragment(newHomeFragment, contentFragment);
                    break;
                case 1:
                    switchFragment(chatFragment, contentFragment);
                    break;
                case 2:
                    switchFragment(mAllContactFragment, contentFragment);
                    break;
                case 3:
                    switchFragment(appCenterFragment, contentFragment);
                    break;
                case 4:
                    switchFragment(meFragment, contentFragment);
                    break;
            }
        }

        @Override
        public void onTabUnselected(int position) {

        }

        @Override
        public void onTabReselected(int position) {

        }
    };


    private PubAccountModle pubAccountModle;

    private TextBadgeItem messageBageItem;

    private SessionViewModle sessionViewModle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23. With LAYOUT_FULLSCREEN the content draws
        // under the transparent status bar, so the layout has to handle the top inset itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏内容暗色，布局延伸到状态栏
            View decorView = getWindow().getDecorView();
            int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flag);
            //状态栏颜色变为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        intView();
        // The view model must exist before onResume, which calls initUnread.
        pubAccountModle = ViewModelProviders.of(this).get(PubAccountModle.class);
        sessionViewModle = ViewModelProviders.of(this).get(SessionViewModle.class);
        // 消息tab上的未读角标：会话未读数之和，与应用角标一样99封顶、小于1隐藏
        sessionViewModle.getUnreadCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer unreadNum) {
                mTv_msg_count.setText(unreadNum <= 99 ? String.valueOf(unreadNum) : "99+");
                mTv_msg_count.setVisibility(unreadNum < 1 ? View.GONE : View.VISIBLE);
            }
        });
        checkVersion();
        // This receiver is registered here and unregistered in onDestroy; keep the two paired.
        // Token failure logs out, token refresh reloads data, contact refresh reloads contacts,
        // and a new message refreshes sessions.
        IntentFilter intentFilter = new IntentFilter(Constant.C2_BROADCAST_TOKEN_FAILUER);
        intentFilter.addAction("C2_BROADCAST_TOKEN_REFRESH_OK");
        intentFilter.addAction("EAMP_BROADCAST_REFRESH_CONTACT_OK");

        intentFilter.addAction(AppConstant.BROADCAST_NEW_MSG_COME);
        registerReceiver(broadcastReceiver, intentFilter);

        // The token refresh result arrives as C2_BROADCAST_TOKEN_REFRESH_OK, which reloads every
        // tab. The receiver is registered just above so that broadcast is not missed.
        TokenHelper.getInstance().loginRefreshToken(null);

        //判断是否有问卷调查
        surveyDialog = new QuestionSurveyDialog(this);
        surveyDialog.setDialogBtnClickListener(new QuestionSurveyDialog.DialogBtnClickListener() {
            @Override
            public void cancel() {
                surveyDialog.dismiss();
            }

            @Override
            public void in() {
                Intent i = new Intent(MainActivity.this, EampWebActivity.class);
                i.putExtra("url", surveyUrl);
                i.putExtra("title", surveyTitle);
                startActivity(i);
                surveyDialog.dismiss();
            }
        });

        // The survey is queried only when this screen is launched with intent type "login".
        if ("login".equalsIgnoreCase(getIntent().getType())) {
            queryQuestionSurvey();
        }
    }

    private QuestionSurveyDialog surveyDialog;
    private String surveyUrl, surveyTitle;


    /**
     * 获取问卷调查
     */
    public void queryQuestionSurvey() {
        String busiType = "survey_task_sdl";
        String url = String.format("/app/v1/survey/busi/%s", busiType);
        Map<String, Object> params = new HashMap<>();
        ServerEngine.serverCallRest("GET", url, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> response, boolean isSuccess, int code, final String message, Map<String, Object> hearders) {
                if (isSuccess && response != null) {
                    // The survey fields and the dialog are handled on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map data = (Map) response.get("data");
                            surveyUrl = (String) data.get("url");
                            surveyTitle = (String) data.get("title");
                            // url and title are stored even when targetId is blank. The dialog is
                            // shown only when targetId is present.
                            if (StrUtils.isBlank(data.get("targetId"))) {
                                return;
                            }
                            surveyDialog.show();
                        }
                    });
                } else {
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.C2_BROADCAST_TOKEN_FAILUER.equals(intent.getAction())) {
                destoryLogin();
            } else if ("EAMP_BROADCAST_REFRESH_CONTACT_OK".equals(intent.getAction())) {//刷新通讯录
                if (mAllContactFragment != null && mAllContactFragment.isAdded()) {
                    mAllContactFragment.refreshAction();
                }
            } else if (Constant.BROADCAST_NEW_MSG_COME.equals(intent.getAction())) {
                if (sessionViewModle == null) {
                    return;
                }
                // isNeedRefresh true reloads sessions from the server; otherwise only the local
                // sessions are reloaded.
                if (intent.getBooleanExtra("isNeedRefresh", false)) {
                    sessionViewModle.refreshSessionNet();
                } else {
                    sessionViewModle.refreshSessionLocal();
                }
            } else if ("C2_BROADCAST_TOKEN_REFRESH_OK".equals(intent.getAction())) {
                Log.d("", "FLAGTOKEN-----main收到token刷新成功通知!");

                refreshAllFragmentDate(); //token获取成功，刷新当前数据
            }
        }
    };


    /**
     * Logs the user out and opens the login screen. The device-token DELETE is sent without a
     * callback, so its result is ignored. The HMS push token is used, or the Xiaomi one if the HMS
     * token is blank.
     */
    public void destoryLogin() {
        CookieManager.getInstance().removeAllCookie();    //清空cookie
        String PushToken = DE.getGlobalVar("HMS_PUSH_TOKONE");
        if (StrUtils.isBlank(PushToken)) {
            PushToken = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
        }
        Map map = new HashMap();
        // The user id is read here, before setUserId("") below clears it. Moving the clear above
        // this line would send an empty userId.
        map.put("userId", DE.getUserId());
        map.put("deviceToken", PushToken);
        ServerEngine.serverCallRest("DELETE", "/im/v1/device", map, null, null);
        // 断开推送
        MqttServiceHelp.stopAllService(this);

        DE.setUserId("");
        DE.setGlobalVar("C2_ACCESS_TOKEN", "");
        C2AuthUtils.getInstance(this).c2LogOut(null);
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LoginActivityNew.class);
        // CLEAR_TOP removes activities above an existing LoginActivityNew. finish() then removes
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void intView() {
        messageBageItem = new TextBadgeItem();
        messageBageItem.setBorderColorResource(R.color.white);
        messageBageItem.setBackgroundColorResource(R.color.colorAccentEdit);
        messageBageItem.setGravity(Gravity.TOP | Gravity.RIGHT);
        messageBageItem.show();

        bindViews();

        chatFragment = new MySessionsFragment();
        mAllContactFragment = new ContactFragment();
        workStationFragment = new PublicFragment();
        workFragment = new WorkFragment();
        appCenterFragment = new AppCenterFragment();

        newHomeFragment = new HomeFragment();
        personFragment = new PersonFragment();
        meFragment = new MeFragment();


        // replace leaves the home fragment as the only fragment in main_content. Other tabs are
        // added next to it by switchFragment. contentFragment must point at it so the first switch
        // hides it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, newHomeFragment);
        fragmentTransaction.commit();
        contentFragment = newHomeFragment;


    }

    private void bindViews() {
        mMain_content = (FrameLayout) findViewById(R.id.main_content);

        mLayout_tab_msg = (LinearLayout) findViewById(R.id.layout_tab_msg);
        mIv_tab_msg = (ImageView) findViewById(R.id.iv_tab_msg);
        mTv_tab_msg = (TextView) findViewById(R.id.tv_tab_msg);
        mTv_msg_count = (TextView) findViewById(R.id.ivSessionCount);

        mLayout_tab_txl = (LinearLayout) findViewById(R.id.layout_tab_txl);
        mIv_tab_txl = (ImageView) findViewById(R.id.iv_tab_txl);
        mTv_tab_txl = (TextView) findViewById(R.id.tv_tab_txl);

        mLayout_tab_main = (LinearLayout) findViewById(R.id.layout_tab_main);
        mIv_tab_main = (ImageView) findViewById(R.id.iv_tab_main);
        mTv_tab_main = (TextView) findViewById(R.id.tv_tab_main);

        mLayout_tab_app = (LinearLayout) findViewById(R.id.layout_tab_app);
        mIv_tab_app = (ImageView) findViewById(R.id.iv_tab_app);
        mTv_tab_app = (TextView) findViewById(R.id.tv_tab_app);


        mLayout_tab_me = (LinearLayout) findViewById(R.id.layout_tab_me);
        mIv_tab_me = (ImageView) findViewById(R.id.iv_tab_me);
        mTv_tab_me = (TextView) findViewById(R.id.tv_tab_me);

        mTv_app_unread = (TextView) findViewById(R.id.tv_app_unreadnum);

        mLayout_tab_msg.setOnClickListener(this);
        mLayout_tab_txl.setOnClickListener(this);
        mLayout_tab_main.setOnClickListener(this);
        mLayout_tab_app.setOnClickListener(this);
        mLayout_tab_me.setOnClickListener(this);
    }

    // Fragment由from切换到to
    private void switchFragment(Fragment to, Fragment from) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            //判断该界面是否被添加，如果已被添加隐藏
            if (from.isAdded()) {
                transaction.hide(from);
            }
        }

        if (to != null) {
            //判断该界面是否已被添加，如果被添加，显示出来，否则添加进事务
            if (to.isAdded()) {
                transaction.show(to);
            } else {
                transaction.add(R.id.main_content, to);
                transaction.show(to);
            }
        }
        // Set before commit. The transaction is applied later, so this holds the requested tab,
        // not necessarily the one on screen yet.
        this.contentFragment = to;

        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationUtils.cancelAllNotification(MainActivity.this);//清除所有推送的提醒
        if(chatFragment!=null&&sessionViewModle!=null){
            sessionViewModle.refreshSessionNet();
        }
        if(newHomeFragment!=null&& newHomeFragment.isAdded()){
            newHomeFragment.fetchUniformTodoDataOnly();
        }
        initUnread();
    }

    private void initUnread() {
        // The fetch result reaches the observer below, which updates the stored count, the badge
        // item, the tab label and the launcher badge.
        pubAccountModle.fetchUnreadNum();
        pubAccountModle.getUnreadNum().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer unreadNum) {
                SPUtils.put(MainActivity.this,"global","UnreadNum",String.valueOf(unreadNum));

                // The label is clipped at 99: 5 gives "5", 99 gives "99", 150 gives "99+". Counts
                // below 1 hide both badges. The stored preference and the launcher icon badge get
                // the unclipped number.
                messageBageItem.setText(unreadNum <= 99 ? String.valueOf(unreadNum) : "99+");
                if (unreadNum < 1) {
                    messageBageItem.hide(false);
                } else {
                    messageBageItem.show(false);
                }

                //底部tab上的未读角标
                mTv_app_unread.setText(unreadNum <= 99 ? String.valueOf(unreadNum) : "99+");
                if (unreadNum < 1) {
                    mTv_app_unread.setVisibility(View.GONE);
                } else {
                    mTv_app_unread.setVisibility(View.VISIBLE);
                }
                ShortcutBadger.applyCount(MainActivity.this, unreadNum);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 查询两次返回按钮时间差
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastManager.getInstance(getApplicationContext()).showToast("再按一次退出程序");
                // 避免两次返回后真的退出
                exitTime = System.currentTimeMillis();
            } else {
                // 回到桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            // Consuming Back stops the default handling, which would finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkVersion() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        params.put("terminaltype", "app_android");
        ServerEngine.serverCallRest("GET", "/app/v1/logins/version", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> responseMap, boolean isSuccess, int code, String message, Map<String, Object> hearders) {
                if (isSuccess) {
                    if (responseMap != null) {
                        Map<String, Object> datas = (Map<String, Object>) responseMap.get("data");
                        if (datas != null) {
                            // The server value is cast to Double and truncated to int. For
                            // example, 12.0 becomes 12, which opens VersionCheckActivity when the
                            // installed code is 11. An equal or lower value does nothing.
                            if (((Double) datas.get("versionCode")).intValue() > EAMPApplication.getInstance().getIntVersionCode()) {
                                // The activity start is posted to the UI thread rather than run
                                // from the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setClass(MainActivity.this, VersionCheckActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationUtils.cancelAllNotification(MainActivity.this);//清除所有推送的提醒
        if (intent != null && "switchRole".equals(intent.getType())) {
            refreshAllFragmentDate(); //切换组织刷新界面数据
        } else if (intent != null && "clearApp".equals(intent.getType())) {
            finish();
        }
        else{
            changeTab(2);
        }
    }

    /**
     * Only fragments already added are refreshed. Contacts are refreshed only when both the app
     * center and contacts fragments have been added.
     */
    private void refreshAllFragmentDate() {
        if (chatFragment != null && chatFragment.isAdded()) {
            if (sessionViewModle != null) {
                sessionViewModle.refreshSessionNet();
            }
        }
        if (appCenterFragment != null && appCenterFragment.isAdded()) {
            if (mAllContactFragment != null && mAllContactFragment.isAdded()) {
                mAllContactFragment.refreshAction();
            }
        }
        if (newHomeFragment != null && newHomeFragment.isAdded()) {
            newHomeFragment.queryData(true);
        }
        if (meFragment != null && meFragment.isAdded()) {
            meFragment.refreshInfo();
        }
    }


    /**
     * 作用：点击tab切换Fragment
     */
    @Override
    public void onClick(View v) {
        if (v == mLayout_tab_msg) {//消息
            clickTabBtn("msg");
            changeTab(0);
        } else if (v == mLayout_tab_txl) {//通讯录
            clickTabBtn("txl");
            changeTab(1);

        } else if (v == mLayout_tab_main) {//新首页
            clickTabBtn("main");
            changeTab(2);
        } else if (v == mLayout_tab_app) {//应用
            clickTabBtn("app");
            changeTab(3);
        } else if (v == mLayout_tab_me) {//我的
            clickTabBtn("me");
            changeTab(4);
        }
    }

    /**
     * Positions: 0 chat, 1 contacts, 2 home, 3 app center, 4 me. This matches the order in
     * onClick. Any other position leaves the current tab.
     */
    private void changeTab(int position) {
        switch (position) {
            case 0:
                switchFragment(chatFragment, contentFragment);
                break;
            case 1:
                switchFragment(mAllContactFragment, contentFragment);
                break;
            case 2:
                switchFragment(newHomeFragment, contentFragment);
                break;
            case 3:
                switchFragment(appCenterFragment, contentFragment);
                break;
            case 4:
                switchFragment(meFragment, contentFragment);
                break;
        }
    }

    /**
     * Resets every tab to grey first, then highlights the selected one. An unknown tag leaves all
     * tabs grey.
     */
    private void clickTabBtn(String btnTag) {
        //先全部置灰
        setAllTabDefault();

        //再使选中按钮恢复
        if ("msg".equals(btnTag)) {
            mIv_tab_msg.setImageResource(R.drawable.ic_main_bottombar_messages);
            mTv_tab_msg.setTextColor(getResources().getColor(R.color.colorPrimaryEdit));
        } else if ("txl".equals(btnTag)) {
            mIv_tab_txl.setImageResource(R.drawable.ic_main_bottombar_contacts);
            mTv_tab_txl.setTextColor(getResources().getColor(R.color.colorPrimaryEdit));

        } else if ("app".equals(btnTag)) {
            mIv_tab_app.setImageResource(R.drawable.ic_main_bottombar_app);
            mTv_tab_app.setTextColor(getResources().getColor(R.color.colorPrimaryEdit));

        } else if ("me".equals(btnTag)) {
            mIv_tab_me.setImageResource(R.drawable.ic_main_bottombar_person);
            mTv_tab_me.setTextColor(getResources().getColor(R.color.colorPrimaryEdit));

        } else if ("main".equals(btnTag)) {
            mIv_tab_main.setImageResource(R.drawable.ic_main_bottombar_home);
            mTv_tab_main.setTextColor(getResources().getColor(R.color.colorPrimaryEdit));

        }
    }

    private void setAllTabDefault() {
        mIv_tab_msg.setImageResource(R.drawable.ic_main_bottombar_messages_un);
        mTv_tab_msg.setTextColor(getResources().getColor(R.color.eamp_tablayout_unchoose_text));

        mIv_tab_txl.setImageResource(R.drawable.ic_main_bottombar_contacts_un);
        mTv_tab_txl.setTextColor(getResources().getColor(R.color.eamp_tablayout_unchoose_text));



        mIv_tab_app.setImageResource(R.drawable.ic_main_bottombar_app_un);
        mTv_tab_app.setTextColor(getResources().getColor(R.color.eamp_tablayout_unchoose_text));

        mIv_tab_me.setImageResource(R.drawable.ic_main_bottombar_person_un);
        mTv_tab_me.setTextColor(getResources().getColor(R.color.eamp_tablayout_unchoose_text));

        mIv_tab_main.setImageResource(R.drawable.ic_main_bottombar_home_un);
        mTv_tab_main.setTextColor(getResources().getColor(R.color.eamp_tablayout_unchoose_text));
    }



}
