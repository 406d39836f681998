/*
 * Drives the personal "me" screen. It fills in the name, work number, organization, sex icon,
 * avatar, cache size and app version from the stored login user and global variables, and turns
 * each row click into an activity launch, a confirm dialog or a REST call. The REST callbacks hand
 * their results to the single mHandler as Message codes, and the handler updates views, the local
 * user and contact stores, or logs out. Some steps pass state through fields: an upload sets
 * updateHeadImg before the avatar update reads it, the version check sets downloadUrl before the
 * update dialog downloads, and the bind lookup sets mBindInfo before unbinding reads its first
 * entry. Photo picking, permission requests and activity results are forwarded to a lazily built
 * TakePhoto proxy.
 */
package com.cc.chenzhou.zy.ui.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.application.EAMPApplication;
import com.cc.chenzhou.zy.bean.BindInfo;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;
import com.cc.chenzhou.zy.ui.activity.setting.EditInfoActivity;
import com.cc.chenzhou.zy.ui.activity.setting.FeedBackActivity;
import com.cc.chenzhou.zy.ui.activity.setting.RevisePasswordActivity;
import com.cc.chenzhou.zy.ui.activity.setting.VersionCheckActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.utils.DataCleanManager;
import com.cc.chenzhou.zy.ui.utils.SPUtils;
import com.cc.chenzhou.zy.ui.utils.UpdateApkUtil;
import com.cc.chenzhou.zy.ui.views.RoundImageView;
import com.cc.chenzhou.zy.ui.views.UpdateDialog;
import com.google.gson.Gson;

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
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.c2.ReqCallBack;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.RestFileEngine;
import core.eamp.cc.push.MqttServiceHelp;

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
 * Implements TakeResultListener so picked images come back to takeSuccess, and InvokeListener so
 * the TakePhoto proxy can ask this fragment for permission checks before each picking call.
 */
public class MeFragment extends BasicFragment implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Message.what codes that REST callbacks send to mHandler; each handler case below matches one
     * of these values.
     */
    private final int WHAT_UPLOADFILE_OK = 113;
    private final int WHAT_UPLOADFILE_ERR = 112;
    private final int WHAT_SET_HEADIMAGE_OK = 114;
    private final int WHAT_SET_HEADIMAGE_ERR = 115;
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
     * Request code matched in onActivityResult; a RESULT_OK reply reloads the user schema through
     * querySaasUsersSchema.
     */
    private final int EDIT_INFO_REQUEST = 10010;
    private final int GET_SAAS_USER_OK = 1010;
    private final int GET_SAAS_USER_ERR = 1011;
    private final int IS_BIND_THIRDPARTY_YES = 1012;
    private final int IS_BIND_THIRDPARTY_NO = 1013;
    private final int UNBIND_SSUCESS = 1014;
    private final int UNBIND_FAIL = 1015;
    private final int REQ_SWITCH_COMPANY = 10010;

    private TextView mTv_work_code;
    private TextView mCurrent_company_name;
    private TextView mCurrent_company_org;
    private LinearLayout mLayout_change_phone;
    private LinearLayout mLayout_reset_pwd;
    private LinearLayout mLayout_update_txl;
    private LinearLayout mLayout_clear_cache;
    private LinearLayout mLayout_version;
    private LinearLayout mLayout_feedback;
    private LinearLayout mLayout_unbind_wechat;
    private LinearLayout mLayout_unbind_qq;
    private ImageView mImageview_head;
    private CardView mCard_view;
    private TextView mLogin_exit;

    private TextView mTv_version_code;
    private RelativeLayout mMy_info;
    private ImageView mIv_version_tip;
    /**
     * Last formatted cache size read in setData; clearCache resets it to an empty string.
     */
    private String cacheSize;

    /**
     * Trimmed download link from the last version check that found a newer build; downloadApp
     * passes it to UpdateApkUtil.
     */
    private String downloadUrl;
    private RoundImageView mImageview_sex;
    private TextView mMy_name;
    /**
     * Created on first use by getTakePhoto; every other access goes through that getter, so the
     * proxy and its compress settings are always in place.
     */
    private TakePhoto takePhoto;
    /**
     * Mirrors the NOTICE_NEED global variable; toggling it writes the new value straight back.
     */
    private SwitchCompat noticeSwitch;
    /**
     * Avatar URL being applied. uploadFile or syncHeadImageViewAfterUpLoad sets it before sending
     * a message, and the WHAT_UPLOADFILE_OK and WHAT_SET_HEADIMAGE_OK cases read it.
     */
    private String updateHeadImg;

    /**
     * Built once per view; its download button runs downloadApp, which reads downloadUrl.
     */
    private UpdateDialog updateDialog;
    /**
     * Parsed bind lookup for the chosen third party; unBindAction reads its first result entry.
     */
    private BindInfo mBindInfo;

    /**
     * 恢复 TakePhoto 状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any view exists, so this is where the TakePhoto proxy is usually first
        // built and its saved state restored.
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fg_me, container, false);
        // Views must be bound before setData, because setData writes into these fields.
        bindViews(mRoot);
        setData();
        return mRoot;
    }

    /**
     * Looks up every row and label, routes all clickable rows to onClick, wires the notice switch
     * to the global variable, and builds the update dialog.
     */
    private void bindViews(View view) {
        mCard_view = view.findViewById(R.id.card_view);
        mMy_info = view.findViewById(R.id.my_info);
        mImageview_head = view.findViewById(R.id.imageview_head);
        mMy_name = view.findViewById(R.id.my_name);
        mImageview_sex = view.findViewById(R.id.imageview_sex);
        mTv_work_code = view.findViewById(R.id.tv_work_code);
        mCurrent_company_name = view.findViewById(R.id.current_company_name);
        mCurrent_company_org = view.findViewById(R.id.current_company_org);
        mLayout_change_phone = view.findViewById(R.id.layout_change_phone);
        mLayout_reset_pwd = view.findViewById(R.id.layout_reset_pwd);
        mLayout_update_txl = view.findViewById(R.id.layout_update_txl);
        mLayout_clear_cache = view.findViewById(R.id.layout_clear_cache);
        mTv_cache = view.findViewById(R.id.tv_cache);
        mLayout_version = view.findViewById(R.id.layout_version);
        mIv_version_tip = view.findViewById(R.id.iv_version_tip);
        mTv_version_code = view.findViewById(R.id.tv_version_code);
        mLayout_feedback = view.findViewById(R.id.layout_feedback);
        mLayout_unbind_wechat = view.findViewById(R.id.layout_unBindWechat);
        mLayout_unbind_qq = view.findViewById(R.id.layout_unBindQQ);
        mLogin_exit = view.findViewById(R.id.login_exit);
        noticeSwitch = view.findViewById(R.id.switch_notice);

        mImageview_head.setOnClickListener(this);
        mCard_view.setOnClickListener(this);
        mLayout_change_phone.setOnClickListener(this);
        mLayout_reset_pwd.setOnClickListener(this);
        mLayout_update_txl.setOnClickListener(this);
        mLayout_clear_cache.setOnClickListener(this);
        mLayout_version.setOnClickListener(this);
        mLayout_feedback.setOnClickListener(this);
        mLayout_unbind_wechat.setOnClickListener(this);
        mLayout_unbind_qq.setOnClickListener(this);
        mLogin_exit.setOnClickListener(this);
        // Only the exact string "NO" turns the switch off; a missing or any other value shows it
        // as on.
        noticeSwitch.setChecked(!"NO".equals(DE.getGlobalVar("NOTICE_NEED")));
        noticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "YES" or "NO" so the next bindViews restores the same state.
                DE.setGlobalVar("NOTICE_NEED", isChecked ? "YES" : "NO");
            }
        });

        // Created here rather than per check, so showing it again reuses the same dialog and its
        // progress display.
        updateDialog = new UpdateDialog(getActivity());
        updateDialog.setDialogBtnClickListener(new UpdateDialog.DialogBtnClickListener() {
            @Override
            public void download() {
                downloadApp();
            }
        });

    }

    private TextView mTv_cache;
    /**
     * Pending picking call saved by invoke when the permission check says WAIT, and replayed by
     * onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;



    /**
     * Each resume asks the server for the student photo again, so the avatar follows changes made
     * elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncHeadImageViewAfterUpLoad();
    }

    /**
     * Fills the labels from the cache size and the stored login user; it runs on view creation,
     * from refreshInfo and after a RESULT_OK edit reply.
     */
    private void setData() {
        String cache;
        try {
            cache = DataCleanManager.getTotalCacheSize(getContext());
            cacheSize = cache;
            double num = Double.parseDouble(cacheSize.replaceAll("[^0-9.]", "")); // the size is formatted, e.g. "3.00KB"

            // For example "3.00KB" is stripped to "3.00" and parsed as 3.0, so the label shows; a
            // value that strips to an empty string makes parseDouble throw, and the catch leaves
            // the label as it was.
            if (num > 0) {
                mTv_cache.setVisibility(View.VISIBLE);
                mTv_cache.setText(cache);
            } else {
                mTv_cache.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoginUser user = LoginUserHelper.getLoginUser(DE.getUserId());
        // Without a stored login user, nothing below runs, including the version label.
        if (user == null) return;
        mMy_name.setText(user.getUserName());

        mTv_work_code.setText(DE.getGlobalVar("workNo"));
        mCurrent_company_name.setText(StrUtils.o2s(DE.getGlobalVar("orgNames")));
        // The org label is set only when "fullpath" is a non-empty List; the GET_OTHERINFO_OK case
        // stores that list.
        if (user.getValue("fullpath") != null && user.getValue("fullpath") instanceof List) {
            List<String> fullpath = (List<String>) user.getValue("fullpath");
            if (fullpath != null && fullpath.size() > 0)
                mCurrent_company_org.setText(fullpath.get(0));
        }

        // Only a sex value of "2" picks the female icon and placeholder; any other value,
        // including null, falls to the male ones.
        if ("2".equals(StrUtils.o2s(user.getValue("sex")))) {
            mImageview_sex.setImageResource(R.drawable.contact_girl_flag);
            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_woman,
                    user.getHeadImg(), mImageview_head);
        } else {
            mImageview_sex.setImageResource(R.drawable.contact_boy_flag);
            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_man,
                    user.getHeadImg(), mImageview_head);
        }

        // For example versionName "1.2.0" with versionCode 12 shows as "V1.2.0(12)"; if the lookup
        // fails the label is just "V".
        mTv_version_code.setText("V" + getVersionCode());
    }

    /**
     * Public entry so the host can redraw the labels after the stored user changes.
     */
    public void refreshInfo() {
        setData();
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The invocation handler wraps the implementation so each picking call first goes
            // through invoke for a permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // Reapplied on every getter call: a max size of 50 * 1024 = 51200 and a max pixel size of
        // 800, with the second argument set to true.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
        return takePhoto;
    }


    /**
     * 保存 TakePhoto 状态
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // State is written before super so the TakePhoto entries are part of the same bundle the
        // fragment saves.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the raw grant results to a permission type, then lets PermissionManager resume or
        // drop the pending invokeParam saved by invoke.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the method about to run; only a WAIT result means a
        // system request is pending.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            // Kept so onRequestPermissionsResult can replay this call once the user answers.
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed copy rather than the original file, so the size and pixel limits
        // from getTakePhoto apply.
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A MODIFY_INFO_OK reply only redraws on RESULT_OK; any other result code for it is
        // ignored rather than forwarded.
        if (requestCode == MODIFY_INFO_OK) {
            if (resultCode == Activity.RESULT_OK) {
                setData();
            }
        } else if (requestCode == EDIT_INFO_REQUEST && resultCode == Activity.RESULT_OK) {
            // A request code of 10010 with a result other than RESULT_OK does not match here and
            // falls through to TakePhoto.
            querySaasUsersSchema();
        } else {
            // Any other reply goes to TakePhoto, which finishes gallery picking and cropping and
            // then calls takeSuccess, takeFail or takeCancel.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the bound fields; a clicked view that matches none of
        // them does nothing.
        if (v == mCard_view) {
            toSetInfo();
        } else if (v == mLayout_change_phone) {
            toChangePhone();
        } else if (v == mLayout_reset_pwd) {
            toResetPwd();
        } else if (v == mLayout_update_txl) {
            updateTxl();
        } else if (v == mLayout_clear_cache) {
            clearCache();
        } else if (v == mLayout_version) {
            // After a check has found a newer build, the row opens the version page instead of
            // querying the server again.
            if (isNewVersion) {
                Intent intent = new Intent();
                intent.setClass(getContext(), VersionCheckActivity.class);
                startActivity(intent);
            } else {
                checkVersion();
            }
        } else if (v == mLayout_feedback) {
            toFeedback();
        } else if (v == mLogin_exit) {
            loginOut();
        } else if (v == mLayout_unbind_wechat) {
            // The string passed here becomes the authType query value and, in the handler, decides
            // whether WeChat or QQ is shown.
            isBindThirdParty("wechat");
        } else if (v == mLayout_unbind_qq) {
            isBindThirdParty("qq");
        }
    }

    private void changeHeadImg() {
        CropOptions options = new CropOptions.Builder().setWithOwnCrop(true).create();
        String path = StorageEngine.getExternalPath() + "czzy/";
        File file = new File(path + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri photoUri = Uri.fromFile(file);
        getTakePhoto().onPickFromGalleryWithCrop(photoUri, options);
    }

    private void toSetInfo() {
        Intent intent = new Intent();
        intent.putExtra("title", "个人中心");
        intent.putExtra("url", "http://ehall.school.example/index-m.html#/student_InformationCenter");
        intent.setClass(getActivity(), EampWebActivity.class);
        startActivity(intent);

    }

    /**
     * Asks for confirmation, then ends the remote session; the local cleanup runs only in the
     * LOGIN_OUT_OK case.
     */
    private void loginOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommDialog);
        builder.setTitle("退出登录");
        builder.setMessage("您即将退出当前账户并回到登录界面。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress("正在退出...");
                // On success, cookies and the push device registration are cleared before the
                // handler switches to the login screen.
                C2AuthUtils.getInstance(getActivity()).c2LogOut(new ReqCallBack() {
                    @Override
                    public void onReqSuccess(Map result) {
                        clearCookies(getActivity());
                        unRegistDevice();
                        mHandler.sendEmptyMessage(LOGIN_OUT_OK);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // On failure the user stays logged in; only the progress dialog is closed
                        // and a toast is shown.
                        closeProgress();
                        ToastManager.getInstance(getActivity()).showToast("登出失败...");
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Button index -2 is DialogInterface.BUTTON_NEGATIVE, so the cancel button is grayed;
        // getButton only returns it after show.
        dialog.getButton(-2).setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_gray));
    }

    private void toFeedback() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedBackActivity.class);
        startActivity(intent);
    }

    /**
     * 版本检测
     */
    private void checkVersion() {
        // Sends the installed version code and terminal type, then compares the server's
        // versionCode with the local one.
        showProgress("版本检测中...");
        String wholeURI = "/app/v1/logins/version";
        Map<String, Object> par = new HashMap<>();
        par.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        par.put("terminaltype", "app_android");
        ServerEngine.serverCallRest("GET", wholeURI, par, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String id, Map<String, Object> paras, boolean success, int httpStatus,
                                          String returnMsg, Map<String, Object> allHeader) {
                // Closing the progress dialog is posted to mHandler instead of being called from
                // the callback directly.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                    }
                });
                if (success) {
                    if (paras != null) {
                        Map<String, Object> data = (Map<String, Object>) paras.get("data");
                        if (data != null) {
                            // The cast expects the server's versionCode as a Double; for example
                            // 15.0 becomes 15.
                            int latestVersion = ((Double) data.get("versionCode")).intValue();
                            int currentVersion = EAMPApplication.getInstance().getIntVersionCode();
                            // For example server 15 against local 14 sends CHECK_VERSION_HAS with
                            // the data map, while 14 against 14 sends CHECK_VERSION_NO; a response
                            // whose data is null sends no message.
                            if (latestVersion > currentVersion) {
                                Message msg = mHandler.obtainMessage();
                                msg.obj = data;
                                msg.what = CHECK_VERSION_HAS;
                                mHandler.sendMessage(msg);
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

    private void clearCache() {
        DataCleanManager.clearAllCache(getActivity());
        // Clears the cached text and hides the label without measuring again; the next setData
        // reads the real size.
        cacheSize = "";
        mTv_cache.setVisibility(View.GONE);

        ToastManager.getInstance(getActivity()).showToast("缓存清理完毕!");
    }

    /**
     * 更新通讯录
     */
    private void updateTxl() {
        // Downloads the full user list for the current categoryId and rebuilds the local contact
        // database from it.
        showProgress("正在更新通讯录");
        Map<String, Object> paras = new HashMap<>();
        paras.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngine.serverCallRest("GET", "/app/v1/saasusers",
                paras, null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String id, Map<String, Object> retBody, boolean retFlag,
                                                  int httpStatus, String retCode, Map<String, Object> retHeader) {
                        if (retFlag) {
                            try {
                                List<Map<String, Object>> contactData = (List<Map<String, Object>>) retBody.get("data");
                                // Any exception here, such as a null body or a data field that is
                                // not a list, is caught and reported as MSG_GET_TXL_ERR.
                                ContactDaoHelper.initLocalDBContacts(contactData, false, null);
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
    }

    private void toResetPwd() {
        Intent intent = new Intent();
        // The password screen gets its mode through the intent type, not through an extra.
        intent.setType("change_pwd");
        intent.setClass(getContext(), RevisePasswordActivity.class);
        startActivity(intent);
    }

    private void toChangePhone() {
        Intent intent = new Intent();
        intent.setClass(getContext(), EditInfoActivity.class);
        intent.putExtra("extra_1", 4);
        startActivity(intent);
    }

    // 所有网络回调结果统一在此处理，处理前先关闭进度框
    private Handler mHandler = new Handler(new Handler.Callback() {
        // The handler is bound to the looper of the thread that constructs the fragment, so each
        // case runs there however the network callback was delivered.
        @Override
        public boolean handleMessage(Message message) {
            closeProgress();
            switch (message.what) {
                case WHAT_UPLOADFILE_OK:
                    // Second step of an avatar change: the uploaded file URL in updateHeadImg is
                    // now saved to the user record on the server.
                    setHeadImageViewAfterUpLoad(updateHeadImg);
                    break;
                case WHAT_UPLOADFILE_ERR:
                    ToastManager.getInstance(getContext()).showToast("头像上传失败！");
                    break;
                case WHAT_SET_HEADIMAGE_OK:
                    // Writes updateHeadImg into both the login user and the matching contact row
                    // so other screens show the same avatar; the image view reloads only when a
                    // login user exists.
                    LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                    Contact contact = ContactDaoHelper.queryContactById(DE.getUserId());
                    if (loginUser != null) {
                        loginUser.setHeadImg(updateHeadImg);
                        LoginUserHelper.initLoginBean(loginUser);
                        // Always uses the male placeholder here, whatever sex setData showed.
                        GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_man,
                                updateHeadImg, mImageview_head);
                    }
                    if (contact != null) {
                        contact.setEmp_head_img(updateHeadImg);
                        ContactDaoHelper.insertOrReplaceContact(contact);
                    }
                    break;
                case WHAT_SET_HEADIMAGE_ERR:
                    // A failed avatar update on the server leaves the old image and shows nothing.
                    break;
                case LOGIN_OUT_OK:
                // Both logout outcomes run the same local cleanup.
                case LOGIN_OUT_ERR:
                    // 断开推送
                    MqttServiceHelp.stopAllService(getContext());
                    // Clearing the user id, access token and third-party flag makes the next start
                    // treat the app as logged out.
                    DE.setUserId("");
                    DE.setGlobalVar("C2_ACCESS_TOKEN", "");
                    DE.setGlobalVar("isThirdPartyLogin", "");
                    C2AuthUtils.getInstance(getContext()).c2LogOut(null);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivityNew.class);
                    // CLEAR_TOP together with finishing the host activity drops the screens above
                    // the login page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case CHECK_VERSION_HAS:
                    // Sets the flag first so the next click on the version row opens the version
                    // page instead of checking again.
                    isNewVersion = true;
                    mIv_version_tip.setVisibility(View.VISIBLE);
                    Map<String, Object> mData = (Map<String, Object>) message.obj;
                    downloadUrl = StrUtils.o2s(mData.get("downloadLink")).trim();
                    // The dialog's download button calls downloadApp, which uses the downloadUrl
                    // just stored.
                    updateDialog.show();
                    break;
                case CHECK_VERSION_NO:
                    mIv_version_tip.setVisibility(View.GONE);
                    isNewVersion = false;
                    ToastManager.getInstance(getContext()).showToast("当前已经是最新版本！");
                    break;
                case CHECK_VERSION_ERR:
                    mIv_version_tip.setVisibility(View.GONE);
                    ToastManager.getInstance(getContext()).showToast("版本检测失败，请重试！");
                    isNewVersion = false;
                    break;
                case MSG_GET_TXL_OK:
                    // The fragment may have been detached while the request ran; without a context
                    // no broadcast or toast is possible.
                    if (getContext() == null) break;
                    // Broadcasts this action so receivers registered for it can reload their
                    // contact lists.
                    Intent intent2 = new Intent("EAMP_BROADCAST_REFRESH_CONTACT_OK");
                    getContext().sendBroadcast(intent2);
                    ToastManager.getInstance(getContext()).showToast("更新通讯录成功!");
                    break;
                case MSG_GET_TXL_ERR:
                    ToastManager.getInstance(getContext()).showToast("操作失败，请稍后再试。");
                    break;
                case GET_OTHERINFO_OK:
                    // Reply from querySaasUsersSchema; the image views update only while attached,
                    // but the data is saved whatever the state.
                    Map<String, Object> data = (Map<String, Object>) message.obj;
                    if (getContext() != null) {
                        String sex = StrUtils.o2s(data.get("sex"));
                        if ("2".equals(sex)) {
                            mImageview_sex.setImageResource(R.drawable.contact_girl_flag);
                            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_woman,
                                    StrUtils.o2s(data.get("avatar")), mImageview_head);
                        } else {
                            mImageview_sex.setImageResource(R.drawable.contact_boy_flag);
                            GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.default_contact_man,
                                    StrUtils.o2s(data.get("avatar")), mImageview_head);
                        }
                    }

                    LoginUserHelper.initLoginInfo2DB(data);
                    // Each crumb contributes its fullpath string; for example two crumbs give a
                    // two-item list, and only the first is shown.
                    List<Map<String, Object>> paths = (List<Map<String, Object>>) data.get("crumbs");
                    if (paths != null && paths.size() > 0) {
                        List<String> fullpath = new ArrayList<>();
                        for (Map<String, Object> map : paths) {
                            fullpath.add(StrUtils.o2s(map.get("fullpath")));
                        }
                        mCurrent_company_org.setText(fullpath.get(0));
                        LoginUser loginUser1 = LoginUserHelper.getLoginUser(DE.getUserId());
                        if (loginUser1 != null) {
                            // Saved under "fullpath" as a List, which is the shape setData checks
                            // for on later redraws.
                            loginUser1.putValue("fullpath", fullpath);
                            LoginUserHelper.initLoginBean(loginUser1);
                        }
                    }

                    break;
                case GET_OTHERINFO_ERR:
                    // The error text comes from the callback's message argument, which may be
                    // null, so the toast shows only for real strings.
                    if (message.obj instanceof String)
                        ToastManager.getInstance(getContext()).showToast((String) message.obj);
                    break;

                case IS_BIND_THIRDPARTY_YES:
                    closeProgress();
                    // "wechat" maps to the WeChat label and every other value to QQ; the user then
                    // confirms in unBindThird.
                    String thirdTypeName = message.obj.equals("wechat") ? "微信" : "QQ";
                    unBindThird(thirdTypeName);
                    break;

                case IS_BIND_THIRDPARTY_NO:
                    closeProgress();
                    String thirdTypeName2 = message.obj.equals("wechat") ? "微信" : "QQ";
                    ToastManager.getInstance(getContext()).showToast("当前用户没有绑定" + thirdTypeName2 + "！");
                    break;

                case UNBIND_SSUCESS:
                    // 解绑的正是当前登录所用的第三方账号时，同时退出登录
                    if (DE.getGlobalVar("isThirdPartyLogin").equals(message.obj)) {
                        // The message object is the authType of the removed binding; when it
                        // matches the third party used for the current login, the session is also
                        // ended.
                        ToastManager.getInstance(getContext()).showToast("解除" + message.obj + "绑定成功！");
                        clearCookies(getActivity());
                        unRegistDevice();
                        // Goes through the same cleanup as a confirmed logout.
                        mHandler.sendEmptyMessage(LOGIN_OUT_OK);
                    } else {
                        ToastManager.getInstance(getContext()).showToast("解除" + message.obj + "绑定成功！");
                    }
                    break;
                case UNBIND_FAIL:
                    ToastManager.getInstance(getContext()).showToast("操作失败，请稍后再试。");
                    break;
            }
            return false;
        }
    });

    /**
     * True only after a check found a newer version; CHECK_VERSION_NO and CHECK_VERSION_ERR reset
     * it.
     */
    private boolean isNewVersion = false;

    /**
     * 下载app
     */
    private void downloadApp() {
        // Downloads from downloadUrl and feeds each progress value into the update dialog's
        // progress display.
        UpdateApkUtil.update(getActivity(), downloadUrl, new UpdateApkUtil.UpdateProgressListener() {
            @Override
            public void progress(int value) {
                updateDialog.startProgress(value);
            }
        });
    }

    /**
     * 上传头像
     */
    protected void uploadFile(String filePath) {
        // The picture is processed by dealPicBeforeUpload before upload; the server reply must
        // carry a fileUrl for the avatar change to continue.
        RestFileEngine.upLoadFile(MsgChatDealUtil.dealPicBeforeUpload(getContext(), filePath, false), null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uuid, Map<String, Object> paras, boolean retflag, int httpStatus, String resMsg, Map<String, Object> retHeaders) {
                Message msgCallBack = Message.obtain();
                if (retflag && paras != null) {
                    // Stored before the message is sent, so WHAT_UPLOADFILE_OK and the later
                    // WHAT_SET_HEADIMAGE_OK both find the new URL.
                    updateHeadImg = StrUtils.o2s(paras.get("fileUrl"));
                    msgCallBack.obj = paras;
                    msgCallBack.what = WHAT_UPLOADFILE_OK;
                    mHandler.sendMessage(msgCallBack);
                } else {
                    mHandler.sendEmptyMessage(WHAT_UPLOADFILE_ERR);
                }
                return false;
            }
        });
    }

    /**
     * 更改头像信息
     */
    private void setHeadImageViewAfterUpLoad(String filePath) {
        // Posts the new avatar URL to the current user's record with the categoryId query value;
        // success leads to the local store update in mHandler.
        String wholeURI = String.format("/app/v1/saasusers/%s", DE.getUserId());

        Map<String, Object> par = new HashMap<>();
        par.put("categoryId", DE.getGlobalVar("categoryId"));

        Map<String, Object> data = new HashMap<>();
        data.put("avatar", filePath);


        ServerEngine.serverCallRest("POST", wholeURI, par, data, new ServerCallback() {
            @Override
            public boolean serverCallback(String id, Map<String, Object> paras, boolean success, int httpStatus, String returnMsg, Map<String, Object> allHeader) {
                if (success) {
                    mHandler.sendEmptyMessage(WHAT_SET_HEADIMAGE_OK);
                } else {
                    mHandler.sendEmptyMessage(WHAT_SET_HEADIMAGE_ERR);
                }
                return false;
            }
        });
    }

    // 按工号查询学生照片，并作为当前用户头像
    private void syncHeadImageViewAfterUpLoad() {
        // Asks for the student record by the stored work number and, if it has a photo path, makes
        // that photo the avatar.
        String iWorkno = DE.getGlobalVar("workNo");
        Map<String, Object> paras = new HashMap<>();
        paras.put("workno", iWorkno);

        String wholeUrl = "/project/v1/xs/xsjbxx/queryUserInfByWorkno";

        ServerEngine.serverCallRest("GET", wholeUrl, paras, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    // Reads data.result from the reply; the zp field holds the photo path put into
                    // the view URL.
                    Map<String, Object> xsxx = (Map<String, Object>) ((Map<String, Object>) map.get("data")).get("result");
                    String zp = StrUtils.o2s(xsxx.get("zp"));
                    String fileUrl = String.format("http://campus.school.example/project/v1/comm/minio/view?path=%s", zp);
                    // An empty photo path stops here, so the stored avatar stays as it is and no
                    // message is sent.
                    if (TextUtils.isEmpty(zp)) {
                        return false;
                    }
                    LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                    if (loginUser == null) {
                        return false;
                    }
                    loginUser.setHeadImg(fileUrl);
                    LoginUserHelper.initLoginBean(loginUser);
                    // The URL is saved in the login user, in the avatar global variable and in
                    // updateHeadImg, which the handler case then writes into the contact row.
                    DE.setGlobalVar("avatar", fileUrl);
                    updateHeadImg = fileUrl;
                    mHandler.sendEmptyMessage(WHAT_SET_HEADIMAGE_OK);
                } else {
                    mHandler.sendEmptyMessage(WHAT_SET_HEADIMAGE_ERR);
                }
                return false;
            }
        });
    }

    private String getVersionCode() {
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Combines the version name and code, for example "1.2.0(12)"; any lookup failure
            // returns an empty string.
            return pi.versionName + "(" + pi.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 注销推送设备（华为或小米推送 token）
    private void unRegistDevice() {
        try {
            // Uses the first stored push token and falls back to the second key when the first is
            // empty; the DELETE request is sent without waiting for its result.
            String hwDeviceToken = DE.getGlobalVar("HMS_PUSH_TOKONE");
            if (TextUtils.isEmpty(hwDeviceToken)) {
                hwDeviceToken = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
            }
            Map<String, Object> paras = new HashMap<>();
            paras.put("userId", DE.getUserId());
            paras.put("deviceToken", hwDeviceToken);
            ServerEngine.serverCallRest("DELETE", "/im/v1/device", paras, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so other screens can reuse it; it removes every WebView cookie and stores an empty
     * userId under USER_INFO.
     */
    public static void clearCookies(Context context) {
        // CookieSyncManager.createInstance is required before CookieManager use on older Android
        // versions.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        SPUtils.put(context, "USER_INFO", "userId", "");
    }

    /**
     * Loads the current user's profile schema for the app type; the reply drives the GET_OTHERINFO
     * cases.
     */
    private void querySaasUsersSchema() {
        showProgress();
        String wholeURI = String.format("/app/v1/saasusers/%s/schema", DE.getUserId());
        Map<String, Object> par = new HashMap<>();
        par.put("categoryId", DE.getGlobalVar("categoryId"));
        par.put("type", "app");

        ServerEngine.serverCallRest("GET", wholeURI, par, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message msg = Message.obtain();
                // Success also requires the data field to be a Map; otherwise the callback message
                // text is sent with GET_OTHERINFO_ERR.
                if (b && map != null && (map.get("data") instanceof Map)) {
                    msg.what = GET_OTHERINFO_OK;
                    msg.obj = map.get("data");
                } else {
                    msg.what = GET_OTHERINFO_ERR;
                    msg.obj = s1;
                }
                mHandler.sendMessage(msg);

                return false;
            }
        });
    }

    private void isBindThirdParty(final String thirdParty) {

        showProgress();

        String thirdPartyBind = "/sso/v1/userbind/" + DE.getUserId();

        ServerEngine.serverCallRest("GET", thirdPartyBind, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b && map != null) {
                    map.get("data");
                }
                return false;
            }
        }, false);
        Map<String, Object> par = new HashMap<>();
        par.put("authType", thirdParty);
        String isBindThird = "/project/v1/common/thirdPartyAccount/getBindInfo";
        // Looks up whether the user has a binding for the given authType, such as "wechat" or
        // "qq".
        ServerEngine.serverCallRest("GET", isBindThird, par, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    Map<String, Object> thirdData = (Map<String, Object>) map.get("data");
                    // Turns the untyped data map into a BindInfo by writing it to JSON and parsing
                    // it back with Gson.
                    String resultJson = new Gson().toJson(thirdData);
                    mBindInfo = new Gson().fromJson(resultJson, BindInfo.class);
                    int msg = 0;
                    // A non-empty result list means a binding exists and the unbind dialog will be
                    // offered.
                    if (!mBindInfo.getResult().isEmpty()) {
                        msg = IS_BIND_THIRDPARTY_YES;
                    } else {
                        msg = IS_BIND_THIRDPARTY_NO;
                    }
                    Message isBindMsg = Message.obtain();
                    isBindMsg.what = msg;
                    // The requested third party travels with the message so the handler can name
                    // it in the dialog or toast.
                    isBindMsg.obj = thirdParty;
                    mHandler.sendMessage(isBindMsg);
                } else {
                    // A failed lookup shows the same generic failure toast as a failed unbind.
                    mHandler.sendEmptyMessage(UNBIND_FAIL);
                }
                return false;
            }
        }, false);

    }

    /**
     * Confirmation dialog; only the positive button goes on to the server call, and cancel just
     * closes it.
     */
    private void unBindThird(String thirdName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommDialog);
        builder.setTitle("解除" + thirdName + "绑定");
        builder.setMessage("您即将解除" + thirdName + "绑定！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unBindAction();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(-2).setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_gray));
    }

    private void unBindAction() {
        showProgress();
        // Reads the first result from the last bind lookup; this runs only after
        // IS_BIND_THIRDPARTY_YES, which requires that list to be non-empty.
        String urlopenId = mBindInfo.getResult().get(0).getUnionid();
        String authType = mBindInfo.getResult().get(0).getAuthType();
        Map<String, Object> par = new HashMap<>();

        par.put("authType", authType);
        par.put("unionid", urlopenId);
        String wholeURI = "/project/v1/common/thirdPartyAccount/userUnbind";
        ServerEngine.serverCallRest("GET", wholeURI, par, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    Message unBindSucMsg = Message.obtain();
                    unBindSucMsg.what = UNBIND_SSUCESS;
                    // The authType of the removed binding is passed on so UNBIND_SSUCESS can
                    // compare it with the current login type.
                    unBindSucMsg.obj = authType;
                    mHandler.sendMessage(unBindSucMsg);
                } else {
                    mHandler.sendEmptyMessage(UNBIND_FAIL);
                }
                return false;
            }
        }, false);
    }
}
