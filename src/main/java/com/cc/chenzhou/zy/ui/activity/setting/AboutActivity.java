/*
 * Shows the installed version name on an About screen and asks the server whether a newer build
 * exists. checkVersion runs once on create and again whenever the check row is tapped while no
 * newer version is known. Its network callback reduces the outcome to one of three message codes
 * and posts it to mHandler, which calls closeProgress, updates isNewVersion and shows either a
 * toast or the new-version badge. Once isNewVersion is true, tapping the same row opens
 * VersionCheckActivity instead of querying again.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.application.EAMPApplication;

import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends NewBaseActivity {
    /**
     * Written only by mHandler: true after a CHECK_VERSION_HAS reply, and reset to false after a
     * "latest" or failed check.
     */
    private boolean isNewVersion = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initView();
        checkVersion();
    }
    private void initView(){
        TextView version_text = (TextView) findViewById(R.id.about_version_text);
        // getVersion returns an empty string when the package lookup fails, so the label then ends
        // with a bare "v".
        version_text.setText("掌上大干院 v" + getVersion());
        Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);//设置导航栏图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle("关于我们"+"");
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.black));
        // All three rows share one listener, which dispatches on the clicked view's id.
        findViewById(R.id.check_version_rl).setOnClickListener(mOnClickAvoidForceListener);
        findViewById(R.id.todo_mark).setOnClickListener(mOnClickAvoidForceListener);
        findViewById(R.id.function_introduce).setOnClickListener(mOnClickAvoidForceListener);
    }

    /**
     * 获取当前版本号
     */
    private String getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws; the caller still gets a non-null string.
        return "";
    }

    private OnClickAvoidForceListener mOnClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            switch (view.getId()){
                case R.id.check_version_rl:
                    if(isNewVersion){
                        Intent intent = new Intent();
                        intent.setClass(AboutActivity.this,VersionCheckActivity.class);
                        startActivity(intent);
                    }else {
                        checkVersion();
                    }
                    break;
                case R.id.todo_mark:
                    ToastManager.getInstance(AboutActivity.this).showToast("玩命开发中...");
                    break;
                case R.id.function_introduce:
                    ToastManager.getInstance(AboutActivity.this).showToast("玩命开发中...");
                    break;
                default:break;
            }

        }
    };


    /**
     * Created during field initialisation, so it is bound to the thread building the activity, and
     * messages posted from the server callback are handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeProgress();
            switch (msg.what) {
                case CHECK_VERSION_NO://当前版本是最新版本
                    isNewVersion = false;
                    ToastManager.getInstance(AboutActivity.this).showToast("当前已经是最新版本！");
                    break;
                case CHECK_VERSION_HAS://有新版本
                    isNewVersion = true;
                    findViewById(R.id.imageview_new_msssage).setVisibility(View.VISIBLE);
                    break;
                case CHECK_VERSION_ERR://版本检测失败
                    ToastManager.getInstance(AboutActivity.this).showToast("版本检测失败，请重试！");
                    isNewVersion = false;
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which here adds
            // nothing.
            return false;
        }
    });

    /**
     * Codes passed from the checkVersion callback to mHandler; they only need to differ from one
     * another.
     */
    private final int CHECK_VERSION_NO = 1005;
    private final int CHECK_VERSION_HAS = 1006;
    private final int CHECK_VERSION_ERR = 1007;

    private void checkVersion() {
        Map<String, Object> param = new HashMap<>();
        // The local integer version code and a terminal type go out as GET parameters; the reply
        // carries the server's current versionCode.
        param.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        param.put("terminaltype", "app_android");
        String url = "/app/v1/logins/version";
        ServerEngine.serverCallRest("GET", url, param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean requestSuccess, int reuslt_code, String message, Map<String, Object> paramsMap) {
                if (requestSuccess) {
                    if (result != null) {
                        Map<String, Object> data = (Map<String, Object>) result.get("data");
                        if (data != null) {
                            // Parsed JSON numbers come back as Double, so the value is unboxed as
                            // double and then cast to int. For example, 13.0 becomes 13, which is
                            // above a local 12 and sends CHECK_VERSION_HAS. An equal or lower code
                            // sends CHECK_VERSION_NO.
                            int code = (int) (double) data.get("versionCode");
                            if (code > EAMPApplication.getInstance().getIntVersionCode()) {
                                //有新版本
                                mHandler.sendEmptyMessage(CHECK_VERSION_HAS);
                            } else {
                                mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                            }
                        } else {
                            // A successful request that returns no data map counts as "already
                            // latest", not as an error.
                            mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                        }
                    } else {
                        mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                    }
                } else {
                    // Only a failed request reports CHECK_VERSION_ERR; isNewVersion is then
                    // cleared, so the next tap checks again.
                    mHandler.sendEmptyMessage(CHECK_VERSION_ERR);
                }
                return false;
            }
        });
    }
}
