/*
 * Shows the logged-in user's profile card (name, company, organisation path, sex flag, avatar)
 * above a seven-row settings list, and carries out each row's action. Network callbacks never
 * touch views directly. They post a message code to mHandler, which updates views, writes the
 * local user and contact records, and starts activities. Changing the avatar is a chain: head
 * click, gallery pick with crop, takeSuccess, uploadFile, WHAT_UPLOADFILE_OK,
 * setHeadImageViewAfterUpLoad, then WHAT_SET_HEADIMAGE_OK. The fields updateHeadImg, cacheSize,
 * isMultiRole and isNewVersion are written by one step and read later by the handler, the adapter
 * or the click dispatcher.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.application.EAMPApplication;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;
import com.cc.chenzhou.zy.ui.activity.setting.FeedBackActivity;
import com.cc.chenzhou.zy.ui.activity.setting.LoginUserDetailInfoActivity;
import com.cc.chenzhou.zy.ui.activity.setting.RevisePasswordActivity;
import com.cc.chenzhou.zy.ui.activity.setting.VersionCheckActivity;
import core.eamp.cc.bases.ui.adapter.HeaderAndFooterWrapper;
import com.cc.chenzhou.zy.ui.utils.DataCleanManager;
import com.cc.chenzhou.zy.ui.utils.SPUtils;
import com.cc.chenzhou.zy.ui.views.RoundImageView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.takephoto.app.TakePhoto;
import core.eamp.cc.bases.takephoto.app.TakePhotoImpl;
import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.CropOptions;
import core.eamp.cc.bases.takephoto.model.InvokeParam;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.takephoto.model.TResult;
import core.eamp.cc.bases.takephoto.permission.InvokeListener;
import core.eamp.cc.bases.takephoto.permission.PermissionManager;
import core.eamp.cc.bases.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.c2.ReqCallBack;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.http.ServerEngineLogic;
import core.eamp.cc.nets.upload.RestFileEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.im.utils.MsgChatDealUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays three roles: it receives row clicks from MyRecyclerViewAdapter, photo results from
 * TakePhoto, and permission checks from the TakePhoto proxy through invoke.
 */
public class PersonFragment extends BasicFragment implements OnClickItemListener, TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Message codes dispatched by the single switch in mHandler. They must stay distinct from one
     * another and from the WHAT_* codes (112 to 115), or one case would swallow another.
     * MODIFY_INFO_OK is used only as an activity request code.
     */
    private final int LOGIN_OUT_OK = 1002;
    private final int LOGIN_OUT_ERR = 1003;
    private final int MODIFY_INFO_OK = 1004;
    private final int CHECK_VERSION_NO = 1005;
    private final int CHECK_VERSION_HAS = 1006;
    private final int CHECK_VERSION_ERR = 1007;
    private final int MSG_GET_TXL_OK = 1008;
    private final int MSG_GET_TXL_ERR = 1009;
    private final int GET_OTHERINFO_OK = 1010;
    private final int GET_OTHERINFO_ERR = 1011;
    /**
     * Request code for the role-switch screen. It must differ from MODIFY_INFO_OK, because
     * onActivityResult hands every other code to TakePhoto.
     */
    private final int REQ_SWITCH_COMPANY = 10010;
    private ImageView personHeadImage;
    private RoundImageView sexImage;
    private TextView personName;
    private TextView currentCompanyName, currentCompanyOrg;
    private HeaderAndFooterWrapper headerAndFooterWrapper;

    /**
     * Text shown in the cache row (position 2). It is filled once by initData and set to "" after
     * the cache is cleared.
     */
    private String cacheSize = "";
    /**
     * Set by the version-check replies. When true, tapping the version row opens the version
     * screen directly instead of asking the server again.
     */
    private boolean isNewVersion = false;
    /**
     * Written in the upload callback before the OK message is posted, then read by the handler for
     * both the profile update and the local database writes.
     */
    private String updateHeadImg;
    /**
     * Created lazily by getTakePhoto; use that method rather than this field.
     */
    private TakePhoto takePhoto;
    /**
     * Kept only when invoke reports WAIT, so onRequestPermissionsResult can resume the pending
     * photo call once the user answers.
     */
    private InvokeParam invokeParam;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating TakePhoto here lets it restore its own saved state before any view or activity
        // result arrives.
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personal, container, false);
        View head = inflater.inflate(R.layout.person_fragment_recyclerview_head, container, false);
        // Runs before initView so cacheSize already holds its value when the list binds for the
        // first time.
        initData();
        initView(view, head);
        return view;
    }

    private void initData() {
        try {
            // If measuring fails, the exception is only printed and the cache row shows an empty
            // string.
            cacheSize = DataCleanManager.getTotalCacheSize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes for the avatar upload chain, handled by the same switch as the other codes.
     */
    private final int WHAT_UPLOADFILE_OK = 113;
    private final int WHAT_UPLOADFILE_ERR = 112;
    private final int WHAT_SET_HEADIMAGE_OK = 114;
    private final int WHAT_SET_HEADIMAGE_ERR = 115;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, so a progress dialog opened before any request is closed
            // whatever the outcome.
            closeProgress();
            switch (msg.what) {
                // Both codes share one branch. The local session is cleared and the app goes to
                // the login screen even though only the success path posts a code.
                case LOGIN_OUT_OK:
                case LOGIN_OUT_ERR:
                    DE.setUserId("");
                    DE.setGlobalVar("C2_ACCESS_TOKEN", "");
                    // A second log-out call with no callback, made after the user id and token
                    // have been blanked.
                    C2AuthUtils.getInstance(getContext()).c2LogOut(null);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivityNew.class);
                    // CLEAR_TOP together with finishing the host activity keeps the profile
                    // screens from remaining behind the login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case CHECK_VERSION_NO:
                    isNewVersion = false;
                    ToastManager.getInstance(getContext()).showToast("当前已经是最新版本！");
                    break;
                case CHECK_VERSION_ERR:
                    ToastManager.getInstance(getContext()).showToast("版本检测失败，请重试！");
                    isNewVersion = false;
                    break;
                case CHECK_VERSION_HAS:
                    isNewVersion = true;
                    // Rebinds the list before the version screen opens.
                    headerAndFooterWrapper.notifyDataSetChanged();
                    Intent intent2 = new Intent();
                    intent2.setClass(getContext(), VersionCheckActivity.class);
                    startActivity(intent2);
                    break;
                case MSG_GET_TXL_OK:
                    Intent resultInet = new Intent("EAMP_BROADCAST_REFRESH_CONTACT_OK");
                    getContext().sendBroadcast(resultInet);
                    ToastManager.getInstance(getContext()).showToast("更新通讯录成功!");
                    break;
                case MSG_GET_TXL_ERR:
                    ToastManager.getInstance(getContext()).showToast("操作失败，请稍后再试。");
                    break;
                case WHAT_UPLOADFILE_OK:
                    // Second step of the avatar chain: the file is stored, so its URL can now be
                    // saved to the user profile on the server.
                    setHeadImageViewAfterUpLoad(updateHeadImg);
                    break;
                case WHAT_UPLOADFILE_ERR:
                    ToastManager.getInstance(getContext()).showToast("头像上传失败！");
                    break;
                case WHAT_SET_HEADIMAGE_OK:
                    // Final step of the chain: the new URL is copied into both the login record
                    // and the contact record. Each is written only if it exists locally, and the
                    // avatar view is reloaded only when the login record exists.
                    LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                    Contact contact = ContactDaoHelper.queryContactById(DE.getUserId());
                    if (loginUser != null) {
                        loginUser.setHeadImg(updateHeadImg);
                        LoginUserHelper.initLoginBean(loginUser);
                        GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_man, updateHeadImg, personHeadImage);
                    }
                    if (contact != null) {
                        contact.setEmp_head_img(updateHeadImg);
                        ContactDaoHelper.insertOrReplaceContact(contact);
                    }
                    break;
                case GET_OTHERINFO_OK:
                    // The data map posted by getLoginUserInfo. A sex value of "2" selects the
                    // female flag and placeholder; any other value, including a missing one,
                    // selects the male ones.
                    Map userInfoMap = (Map) msg.obj;
                    // View updates are skipped while the fragment has no context, but the database
                    // write below still runs.
                    if (getContext() != null) {
                        if ("2".equals(StrUtils.o2s(userInfoMap.get("sex")))) {
                            sexImage.setImageResource(R.drawable.contact_girl_flag);
                            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_woman, StrUtils.o2s(userInfoMap.get("avatar")), personHeadImage);
                        } else {
                            sexImage.setImageResource(R.drawable.contact_boy_flag);
                            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_man, StrUtils.o2s(userInfoMap.get("avatar")), personHeadImage);
                        }
                    }
                    // Saves the fresh server profile locally, so the next refreshMyInfo shows it
                    // without a request.
                    LoginUserHelper.initLoginInfo2DB(userInfoMap);
                    // Collects the fullpath of each crumb in order. For crumbs
                    // [{fullpath:"A/B"},{fullpath:"C"}] the list is ["A/B","C"]: "A/B" is shown
                    // and the whole list is saved under "fullpath", where refreshMyInfo reads it
                    // back. An empty or missing crumb list changes nothing.
                    List<Map> crumbsList = (List<Map>) userInfoMap.get("crumbs");
                    if (crumbsList != null && crumbsList.size() > 0) {
                        List list = new ArrayList();
                        for (Map crumb : crumbsList) {
                            list.add(StrUtils.o2s(crumb.get("fullpath")));
                        }
                        currentCompanyOrg.setText((String) list.get(0));
                        LoginUser loginUser2 = LoginUserHelper.getLoginUser(DE.getUserId());
                        if (loginUser2 != null) {
                            loginUser2.putValue("fullpath", list);
                            LoginUserHelper.initLoginBean(loginUser2);
                        }
                    }
                    break;
                case GET_OTHERINFO_ERR:
                    // getLoginUserInfo always puts a String here on failure, so every failure
                    // shows some text.
                    if (msg.obj instanceof String) {
                        ToastManager.getInstance(getContext()).showToast((String) msg.obj);
                    }
                    break;
            }
            return false;
        }
    });

    private void initView(View view, View head) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        view.findViewById(R.id.card_view).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), LoginUserDetailInfoActivity.class);
                // Returning RESULT_OK for MODIFY_INFO_OK makes onActivityResult redraw the card
                // from local data only.
                startActivityForResult(intent, MODIFY_INFO_OK);
            }
        });
        ImageView background = view.findViewById(R.id.person_background);
        Glide.with(getActivity()).load(R.drawable.bg_person_headview).dontAnimate().into(background);
        personHeadImage = view.findViewById(R.id.imageview_head);
        // Tapping the avatar starts the gallery-and-crop flow in mOnClickAvoidForceListener.
        personHeadImage.setOnClickListener(mOnClickAvoidForceListener);
        sexImage = view.findViewById(R.id.imageview_sex);
        personName = view.findViewById(R.id.my_name);
        currentCompanyName = view.findViewById(R.id.current_company_name);
        currentCompanyOrg = view.findViewById(R.id.current_company_org);
        // true means: show the locally stored user first, then fetch the server copy through
        // getLoginUserInfo.
        refreshMyInfo(true);
        RecyclerView main_list = view.findViewById(R.id.main_list);
        main_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The icons and texts arrays are paired by index. Positions 0 to 6 are also hard-coded in
        // onClickItemListener and onBindViewHolder, so reordering rows means changing all three
        // places.
        int[] icons = {R.drawable.icon_person_company, R.drawable.icon_person_notice, R.drawable.icon_person_clear, R.drawable.icon_person_contact, R.drawable.xiugaimima, R.drawable.icon_person_version, R.drawable.icon_feed_back};
        String[] texts = {"切换角色", "消息提醒", "清理缓存", "更新通讯录", "修改密码", "版本更新", "问题投诉专区"};
        MyRecyclerViewAdapter myRecyclerViewAdapter = new MyRecyclerViewAdapter(getContext(), icons, texts);
        myRecyclerViewAdapter.setOnClickItemListener(this);
        // The wrapper is what the RecyclerView holds, so every rebind in this class calls
        // notifyDataSetChanged on the wrapper, not on the inner adapter.
        headerAndFooterWrapper = new HeaderAndFooterWrapper(myRecyclerViewAdapter);
        main_list.setAdapter(headerAndFooterWrapper);

        View login_exit = view.findViewById(R.id.login_exit);
        login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CommDialog);
                builder.setTitle("退出登录");
                builder.setMessage("您即将退出当前账户并回到登录界面。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress("正在退出...");
                        // Only a successful server log-out leaves the account. On failure the
                        // progress dialog is closed and the user stays logged in.
                        C2AuthUtils.getInstance(getActivity()).c2LogOut(new ReqCallBack() {
                            @Override
                            public void onReqSuccess(Map result) {
                                // Order matters: cookies and the stored user id are cleared and
                                // the push device is unregistered while DE still holds the user
                                // id. The handler then blanks it and opens the login screen.
                                clearCookies(getActivity());
                                unRegistDevice();
                                mHandler.sendEmptyMessage(LOGIN_OUT_OK);
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                closeProgress();
                                ToastManager.getInstance(getActivity()).showToast("登出失败...");
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Called after show() so the dialog's buttons exist when getButton runs.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(getContext(), R.color.common_text_gray));
            }
        });
        // Row 0 stays hidden until this request reports more than one category.
        queryAllCategory();
    }

    @Override
    public void onClickItemListener(View view, int position, boolean clickContent) {
        // Setting cacheSize to "" before the rebind makes the cache row show an empty value after
        // clearing.
        if (position == 2) {
            DataCleanManager.clearAllCache(getActivity());
            cacheSize = "";
            headerAndFooterWrapper.notifyDataSetChanged();
            ToastManager.getInstance(getActivity()).showToast("缓存清理完毕!");
        } else if (position == 3) {
            // Fetches the users of the current categoryId and passes the data list to the local
            // contact store. An exception while storing is reported the same way as a failed
            // request.
            showProgress("正在更新通讯录");
            Map map = new HashMap();
            map.put("categoryId", DE.getGlobalVar("categoryId"));
            ServerEngine.serverCallRest("GET", "/app/v1/saasusers", map, null, new ServerCallback() {
                @Override
                public boolean serverCallback(String url, Map result, boolean isOk, int code, String msg, Map callParams) {
                    if (isOk) {
                        try {
                            ContactDaoHelper.initLocalDBContacts((List) result.get("data"), false, null);
                            mHandler.sendEmptyMessage(MSG_GET_TXL_OK);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(MSG_GET_TXL_ERR);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_GET_TXL_ERR);
                    }
                    return false;
                }
            });
        } else if (position == 5) {
            // If an earlier check already found a newer version, the version screen opens without
            // another request.
            if (isNewVersion) {
                Intent intent = new Intent();
                intent.setClass(getContext(), VersionCheckActivity.class);
                startActivity(intent);
            } else {
                checkVersion();
            }
        } else if (position == 4) {
            Intent intent = new Intent();
            // The type string marks the intent's purpose; the target screen receives "change_pwd".
            intent.setType("change_pwd");
            intent.setClass(getContext(), RevisePasswordActivity.class);
            startActivity(intent);
        } else if (position == 0) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginUserDetailInfoActivity.class);
            // The same detail screen is opened with type "company" and REQ_SWITCH_COMPANY, so its
            // result only rebinds the list.
            intent.setType("company");
            startActivityForResult(intent, REQ_SWITCH_COMPANY);
        } else if (position == 6) {
            Intent intent = new Intent();
            intent.setClass(getContext(), FeedBackActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Removes this device's push registration. The first token key is tried, and the second is
     * used when the first is empty. The DELETE has no callback and exceptions are only printed, so
     * log-out goes on whatever happens.
     */
    private void unRegistDevice() {
        try {
            String deviceToken = DE.getGlobalVar("HMS_PUSH_TOKONE");
            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
            }
            HashMap map = new HashMap();
            map.put("userId", DE.getUserId());
            map.put("deviceToken", deviceToken);
            ServerEngine.serverCallRest("DELETE", "/im/v1/device", map, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public hook that lets the host rebind the settings rows; it does nothing before the view is
     * built.
     */
    public void refreshInfo() {
        if (headerAndFooterWrapper != null) {
            headerAndFooterWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MODIFY_INFO_OK) {
            if (resultCode == Activity.RESULT_OK) {
                // false: only the stored user is redrawn, with no new server fetch.
                refreshMyInfo(false);
            }
        } else if (requestCode == REQ_SWITCH_COMPANY) {
            if (resultCode == Activity.RESULT_OK) {
                if (headerAndFooterWrapper != null) {
                    headerAndFooterWrapper.notifyDataSetChanged();
                }
            }
        } else {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传文件
     */
    protected void uploadFile(String picUrl) {
        // Prepares the picked image for upload, then uploads it. On success the returned fileUrl
        // is stored in updateHeadImg before the message is posted, so the handler reads the new
        // value.
        Map<String, Object> netPic = MsgChatDealUtil.dealPicBeforeUpload(getContext(), picUrl, false);
        RestFileEngine.upLoadFile(netPic, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map result, boolean isOk, int code, String errorMsg, Map callParams) {
                Message msg = Message.obtain();
                if (isOk && result != null) {
                    updateHeadImg = StrUtils.o2s(result.get("fileUrl"));
                    msg.obj = result;
                    msg.what = WHAT_UPLOADFILE_OK;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(WHAT_UPLOADFILE_ERR);
                }
                return false;
            }
        });
    }

    private void setHeadImageViewAfterUpLoad(String headImg) {
        // Builds the per-user profile path. For user id "u1" it is "/app/v1/saasusers/u1".
        // categoryId goes as a parameter and the avatar URL in the body.
        String rest_Url = String.format("/app/v1/saasusers/%s", DE.getUserId());
        Map rest_param = new HashMap();
        rest_param.put("categoryId", DE.getGlobalVar("categoryId"));
        Map request = new HashMap();
        request.put("avatar", headImg);
        ServerEngine.serverCallRest("POST", rest_Url, rest_param, request, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map result, boolean isOk, int code, String msg, Map callParams) {
                // A WHAT_SET_HEADIMAGE_ERR code has no case in the handler, so a failure only
                // closes the progress dialog.
                if (isOk) {
                    mHandler.sendEmptyMessage(WHAT_SET_HEADIMAGE_OK);
                } else {
                    mHandler.sendEmptyMessage(WHAT_SET_HEADIMAGE_ERR);
                }
                return false;
            }
        });
    }

    private void refreshMyInfo(boolean isNeedRefresh) {
        // Redraws the card from the stored login record. With no record it returns before touching
        // any view and does not fetch from the server either.
        LoginUser myDetail = LoginUserHelper.getLoginUser(DE.getUserId());
        if (myDetail == null) {
            return;
        }
        personName.setText(myDetail.getUserName());
        currentCompanyName.setText(StrUtils.o2s(myDetail.getValue("company")));
        // The company line is hidden when the stored value is blank.
        currentCompanyName.setVisibility(StrUtils.isBlank(myDetail.getValue("company")) ? View.GONE : View.VISIBLE);
        // "fullpath" is the list saved by the GET_OTHERINFO_OK branch. Its first entry is the
        // organisation shown; an empty list leaves the label unchanged.
        if (myDetail.getValue("fullpath") != null && myDetail.getValue("fullpath") instanceof List) {
            List pathList = (List) myDetail.getValue("fullpath");
            if (pathList != null && pathList.size() > 0) {
                currentCompanyOrg.setText((String) pathList.get(0));
            }
        }
        //sex=2 为女，其余按男显示
        if ("2".equals(StrUtils.o2s(myDetail.getValue("sex")))) {
            sexImage.setImageResource(R.drawable.contact_girl_flag);
            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_woman, myDetail.getHeadImg(), personHeadImage);
        } else {
            sexImage.setImageResource(R.drawable.contact_boy_flag);
            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_man, myDetail.getHeadImg(), personHeadImage);
        }
        // Only the first load from initView asks the server. Failures to start the request are
        // printed and ignored.
        if (isNeedRefresh) {
            try {
                getLoginUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written by queryAllCategory and read by the adapter to show or hide row 0.
     */
    private boolean isMultiRole = false;

    /**
     * Sends the installed integer version code and the terminal type, and compares the server's
     * versionCode with the installed one.
     */
    private void checkVersion() {
        showProgress("版本检测中...");
        Map rest_param = new HashMap();
        rest_param.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        rest_param.put("terminaltype", "app_android");
        ServerEngine.serverCallRest("GET", "/app/v1/logins/version", rest_param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map response, boolean isOk, int code, String msg, Map callParams) {
                // Closes the progress dialog on the UI thread even when no handler message
                // follows, as when data is missing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                    }
                });
                if (isOk) {
                    if (response != null) {
                        Map result = (Map) response.get("data");
                        if (result != null) {
                            // The reply holds the number as a double, so it is cast to double and
                            // then narrowed to int. For example, 12.0 becomes 12, which is greater
                            // than an installed 11, so CHECK_VERSION_HAS is posted. An equal or
                            // lower number posts CHECK_VERSION_NO.
                            double newV = (double) result.get("versionCode");
                            int newVersion = (int) newV;
                            if (newVersion > EAMPApplication.getInstance().getIntVersionCode()) {
                                mHandler.sendEmptyMessage(CHECK_VERSION_HAS);
                            } else {
                                mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                    }
                } else {
                    mHandler.sendEmptyMessage(CHECK_VERSION_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Lists all categories. Only more than one marks the user as multi-role; zero, one or a failed
     * request leaves row 0 hidden. The rebind is posted to the UI thread because this callback
     * updates the list directly.
     */
    private void queryAllCategory() {
        ServerEngine.serverCallRest("GET", "/app/v1/saascategorys/all/category", null, null, new ServerCallback() {

            @Override
            public boolean serverCallback(String url, Map result, boolean isOk, int code, String msg, Map callParams) {
                if (isOk) {
                    if (result != null) {
                        List<Map> categorys = (List<Map>) result.get("data");
                        if (categorys != null && categorys.size() > 1) {
                            isMultiRole = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    headerAndFooterWrapper.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fetches the current user's full profile for the active categoryId. Success posts the data
     * map as GET_OTHERINFO_OK. Failure posts the server's errorMessage, or a fixed fallback text
     * when it is blank or there is no result.
     */
    private void getLoginUserInfo() {
        Map<String, Object> restParam = new HashMap<>();
        restParam.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngineLogic.serverCallRest("GET", "/app/v1/saasusers/login/user", restParam, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map result, boolean isOk, int code, String errorMsg, Map callParams) {
                Message msg = Message.obtain();
                if (isOk) {
                    msg.what = GET_OTHERINFO_OK;
                    msg.obj = result.get("data");
                } else {
                    msg.what = GET_OTHERINFO_ERR;
                    if (result != null) {
                        Map errorData = (Map) result.get("errorData");
                        String errMsgStr = StrUtils.o2s(errorData.get("errorMessage"));
                        if (!StrUtils.isBlank(errMsgStr)) {
                            msg.obj = errMsgStr;
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }
                mHandler.sendMessage(msg);
                return false;
            }
        }, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // TakePhoto's state is saved into the same bundle before the superclass saves its own.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //以下代码为处理动态权限所需
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        // The proxy is built once and binds a TakePhotoImpl that reports results to this fragment.
        // Its creation goes through this fragment, which is also the InvokeListener.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        //图片压缩设置
        CompressConfig compressConfig = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        // The compression settings are applied again on every call: at most 50 * 1024 = 51200 and
        // at most 800 pixels. So takeSuccess always receives a compressed path.
        takePhoto.onEnableCompress(compressConfig, true);
        return takePhoto;
    }

    private OnClickAvoidForceListener mOnClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            if (v.getId() == R.id.imageview_head) {
                CropOptions options = new CropOptions.Builder().setWithOwnCrop(true).create();
                // Each pick gets a new file named after the current millisecond, for example
                // "<external>Dabie/1234.jpg". Missing parent folders are created first, and the
                // cropped image is written to that file.
                String savePath = StorageEngine.getExternalPath() + "Dabie/";
                File file = new File(savePath + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, options);
            }

        }
    };

    @Override
    public void takeSuccess(TResult result) {
        // Starts the upload step of the avatar chain with the compressed image, not the original.
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick is only logged; the user sees nothing.
        Log.i("", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
    }

    /**
     * Draws a fixed list from the parallel icon and name arrays. The row's look depends on its
     * position and on fragment state (cacheSize, isMultiRole, NOTICE_NEED). Clicks are forwarded
     * to the listener with the position.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyHolder> {
        LayoutInflater inflater;
        OnClickItemListener onClickItemListener;
        int[] icons;
        String[] names;

        MyRecyclerViewAdapter(Context context, int[] icon, String[] name) {
            inflater = LayoutInflater.from(context);
            icons = icon;
            names = name;
        }

        public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
            this.onClickItemListener = onClickItemListener;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_personal_main, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            // Holders are recycled, so every optional view is reset first and then turned back on
            // by the branch for this position. Skipping the reset would leave another row's switch
            // or text visible.
            holder.newVersonImage.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.switchCompat.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.title.setText(names[position]);
            holder.imageView.setImageResource(icons[position]);
            holder.content.setVisibility(View.GONE);
            holder.switchCompat.setVisibility(View.GONE);
            // Row 0 is hidden entirely, along with its line, unless queryAllCategory found more
            // than one category.
            holder.allView.setVisibility(position == 0 && !isMultiRole ? View.GONE : View.VISIBLE);
            holder.topLine.setVisibility(position == 0 && !isMultiRole ? View.GONE : View.VISIBLE);
            if (position == 1) {
                holder.setLayout.setVisibility(View.VISIBLE);
                holder.topLine.setVisibility(View.GONE);
                holder.switchCompat.setVisibility(View.VISIBLE);
                // Any NOTICE_NEED value other than "NO", including an unset one, shows the switch
                // as on.
                if ("NO".equals(DE.getGlobalVar("NOTICE_NEED"))) {
                    holder.switchCompat.setChecked(false);
                } else {
                    holder.switchCompat.setChecked(true);
                }
                holder.switchCompat.setOnClickListener(new core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View view) {
                        // The click flips the stored flag. The switch's own checked state is drawn
                        // from this flag on the next bind.
                        if ("NO".equals(DE.getGlobalVar("NOTICE_NEED"))) {
                            DE.setGlobalVar("NOTICE_NEED", "YES");
                        } else {
                            DE.setGlobalVar("NOTICE_NEED", "NO");
                        }
                    }
                });
            } else if (position == 2) {
                holder.content.setVisibility(View.VISIBLE);
                // Shows the size measured in initData, or "" after clearing.
                holder.content.setText(cacheSize);
                holder.setLayout.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                holder.setLayout.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
            } else if (position == 4) {
                holder.setLayout.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
            } else if (position == 5) {
                holder.setLayout.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                // Appends the installed name and code. For name "1.2" and code 12 the row reads
                // "V1.2(12)"; on failure it reads just "V".
                holder.content.setText("V" + getVersionCode());
            } else if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                // Shows the company name stored in the global variables.
                holder.content.setText(DE.getGlobalVar("companyName"));
            }
            holder.itemView.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View view) {
                    // The position captured at bind time is passed on, and clickContent is always
                    // true.
                    onClickItemListener.onClickItemListener(holder.itemView, position, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the names array, so icons must have at least as many entries.
            return names.length;
        }

        /**
         * Holds the row's views, looked up once per inflated item_personal_main layout.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView content;
            ImageView imageView;
            ImageView newVersonImage;
            SwitchCompat switchCompat;
            View setLayout, topLine, allView;

            public MyHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.set_main_text);
                content = (TextView) itemView.findViewById(R.id.set_main_content);
                imageView = (ImageView) itemView.findViewById(R.id.set_main_icon);
                newVersonImage = itemView.findViewById(R.id.imageview_new_msssage);
                switchCompat = itemView.findViewById(R.id.set_main_switch);
                setLayout = itemView.findViewById(R.id.top_view);
                topLine = itemView.findViewById(R.id.top_line);
                allView = itemView.findViewById(R.id.set_relayout);
            }
        }
    }

    /**
     * Returns "versionName(versionCode)", or "" if the package lookup throws.
     */
    private String getVersionCode() {
        String versionCode = "";
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = pi.versionName + "(" + pi.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = "";
        }
        return versionCode;
    }

    public static void clearCookies(Context context) {
        // createInstance is needed before CookieManager use on older Android versions. After the
        // cookies are removed, the stored userId under USER_INFO is blanked.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        SPUtils.put(context, "USER_INFO", "userId", "");
    }

}
