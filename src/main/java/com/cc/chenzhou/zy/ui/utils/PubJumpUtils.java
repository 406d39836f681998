/*
 * Opens what a tapped service account (PublicAccount) points to. It first tells the server to mark
 * the account's messages read and to record it as recently used. It then dispatches on the app
 * type ("web", "externalNative", "native", or anything else) and on the account's code or URL. The
 * result is an in-app web page, the news list, the approval list, the sign-in screen, a toast, or
 * nothing. Each server call here is sent without waiting for or reading a reply. The other helpers
 * post the ordering of frequently used apps and request the overlay permission before opening a
 * React screen.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import com.cc.chenzhou.zy.ui.activity.news.NewsListActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.activity.work.WorkApprovalActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.creator_extrawork.EampReactActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务号跳转工具类
 */
public class PubJumpUtils {

    /**
     * mPublicAccount must be non-null. For "web" and "native" types, getValue("code") must also be
     * non-null, since equals is called on it. Branches are tested in order and the first match
     * wins.
     */
    public static void pubJumpTo(Context mContext, PublicAccount mPublicAccount) {
        String appId = mPublicAccount.getId();
        // Both requests go out before any navigation and whatever branch follows, including
        // branches that open nothing.
        siginMessageByAppid(appId);
        recodeRecentPub(appId);
        Log.e("PubJumpUtils", "pubJumpToUrl: " + mPublicAccount.getUrl() + "--" +
                     mPublicAccount.getAppName() + "---" + mPublicAccount.getAppType());
        if ("web".equals(mPublicAccount.getAppType())) {
            // The course timetable needs the stored course_week; without it a toast says there is
            // no data.
            if(mPublicAccount.getValue("code").equals("app.course")){
                if (!StrUtils.isBlank(DE.getGlobalVar("course_week"))){
                    Intent intentCourse = new Intent(mContext, EampWebActivity.class);
                    // The stored week is appended as the week query parameter, so a course_week of
                    // "5" ends the URL with week=5. The max week and week also travel as extras.
                    intentCourse.putExtra("url", "http://portal.school.example/index-m.html#/course/five?week=" + DE.getGlobalVar("course_week"));
                    intentCourse.putExtra("title", "课程表");
                    intentCourse.putExtra("maxWeek", DE.getGlobalVar("course_maxWeek"));
                    intentCourse.putExtra("type", "course");
                    intentCourse.putExtra("week", DE.getGlobalVar("course_week"));
                    mContext.startActivity(intentCourse);
                }else {
                    ToastManager.getInstance(mContext).showToast("暂无数据！");
                }
            }else {
                // A URL of exactly "loading" marks a placeholder feature: a toast is shown and
                // nothing opens.
                if (mPublicAccount.getUrl().equals("loading")) {
                    ToastManager.getInstance(mContext).showToast("该功能正在开发中，敬请期待");
                } else {
                    Intent intentUrl = new Intent(mContext, EampWebActivity.class);
                    intentUrl.putExtra("url", mPublicAccount.getUrl());
                    intentUrl.putExtra("title", mPublicAccount.getAppName());
                    mContext.startActivity(intentUrl);

                }
            }
        } else if ("externalNative".equals(mPublicAccount.getAppType())) {
            // For external native apps only the sign-in URL opens a screen. The schedule and
            // meeting URLs, and any other URL, do nothing.
            if ("qijia://qijiaclient/open/schedule".equals(mPublicAccount.getUrl())) {
                //日程：暂不处理
            } else if ("qijia://qijiaclient/open/meeting".equals(mPublicAccount.getUrl())) {
                //会议室预定：暂不处理
            } else if ("qijia://qijiaclient/open/signin".equals(mPublicAccount.getUrl())) {
                //签到签退
                Intent intent = new Intent();
                intent.setClass(mContext, SignInAddActivity.class);
                mContext.startActivity(intent);
            }
        } else if ("native".equals(mPublicAccount.getAppType())) {
            // A "meeting" code or an "app/Calendar" URL does nothing. Codes are then matched one
            // by one against the known native screens.
            if (mPublicAccount.getValue("code").equals("meeting") || mPublicAccount.getUrl().equals("app/Calendar")) {
                //会议和日历：暂不处理
            } else if (mPublicAccount.getValue("code").equals("app.news")) {
                //新闻通告跳转
                Intent intentNews = new Intent(mContext, NewsListActivity.class);
                mContext.startActivity(intentNews);
            } else if (mPublicAccount.getValue("code").equals("app.untifytodo")) {
                //待办列表跳转
                Intent intentUntify = new Intent(mContext, WorkApprovalActivity.class);
                mContext.startActivity(intentUntify);
            } else if (mPublicAccount.getValue("code").equals("app.sign")) {
                //签到签退
                Intent intent = new Intent();
                intent.setClass(mContext, SignInAddActivity.class);
                mContext.startActivity(intent);
            } else if (mPublicAccount.getValue("code").equals("app.meeting") ||
                               mPublicAccount.getValue("code").equals("app.schudule")) {
                //会议和日程：暂不处理
            } else if (mPublicAccount.getValue("code").equals("KSCX")) {
                Intent intentNews = new Intent();
                intentNews.setClass(mContext, EampWebActivity.class);
                intentNews.putExtra("title", mPublicAccount.getAppName());
                intentNews.putExtra("url", mPublicAccount.getUrl());
                mContext.startActivity(intentNews);
            } else {
                Intent intentNews = new Intent();
                intentNews.setClass(mContext, EampWebActivity.class);
                intentNews.putExtra("title", mPublicAccount.getAppName());
                intentNews.putExtra("url", mPublicAccount.getUrl());
                mContext.startActivity(intentNews);
            }
        } else {
            // For unknown types an empty or null URL gives a toast. Otherwise the page opens with
            // an empty title when the app name is empty.
            if (!TextUtils.isEmpty(mPublicAccount.getUrl())) {
                Intent intentUrl = new Intent();
                intentUrl.setClass(mContext, EampWebActivity.class);
                intentUrl.putExtra("title", TextUtils.isEmpty(mPublicAccount.getAppName()) ? "" : mPublicAccount.getAppName());
                intentUrl.putExtra("url", mPublicAccount.getUrl());
                mContext.startActivity(intentUrl);
            } else {
                ToastManager.getInstance(mContext).showToast("暂时不支持该应用的操作，我们会尽快完善！");
            }
        }
    }

    /**
     * 服务号信息清零
     *
     * @param appid
     */
    public static void siginMessageByAppid(String appid) {
        // A blank id sends nothing.
        if (StrUtils.isBlank(appid)) {
            return;
        }
        // For example, id "a1" gives "/im/v1/applications/a1/readall", sent as PUT with empty
        // parameters and no callback.
        String realUrl = String.format("/im/v1/applications/%s/readall", appid);
        Map<String, Object> params = new HashMap<>();
        ServerEngine.serverCallRest(
                "PUT", realUrl, params,
                null, null);
    }

    //点击进入后 插入常用列表
    private static void recodeRecentPub(String appId) {
        // The id is formatted as given, so "a1" gives "/app/v1/apps/recentlyused/a1" with type
        // "android".
        String realUrl = String.format("/app/v1/apps/recentlyused/%s", appId);
        Map<String, Object> params = new HashMap<>();
        params.put("type", "android");
        ServerEngine.serverCallRest(
                "POST", realUrl, params,
                null, null);
    }

    /**
     * 常用应用排序相关
     *
     * @param appId
     */
    public static void setRecentPub(String appId, String orderId) {
        // For example, appId "a1" and orderId "3" give "/app/v1/apps/a1/entry/3". categoryId is
        // read from the global vars at call time.
        String realUrl = String.format("/app/v1/apps/%s/entry/%s", appId, orderId);
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        params.put("type", "android");
        ServerEngine.serverCallRest(
                "POST", realUrl, params,
                null, null);
    }

    /**
     * 权限申请
     */
    private static void permissionCheck(Context mContext, PublicAccount mPublicAccount) {
        // These finals are captured by the anonymous permission listener below.
        final Context context = mContext;
        final PublicAccount mPublicAccountTemp = mPublicAccount;
        // The hint dialog is pinned to the top of the window while the request runs. Both outcomes
        // dismiss it.
        final AlertDialog mDialog = new AlertDialog.Builder(context).setTitle("权限提示!").setMessage("App当前功能需要用到悬浮窗权限，请同意权限申请!").create();
        mDialog.getWindow().setGravity(Gravity.TOP);
        mDialog.show();
        // When the overlay permission is granted, the React screen opens with the account's name
        // and URL and a fixed app id. When it is refused, a toast asks the user to enable it.
        AndPermission.with(context)
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int i, List<String> list) {
                        mDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(context, EampReactActivity.class);
                        intent.putExtra("appName", mPublicAccountTemp.getAppName());
                        intent.putExtra("url", mPublicAccountTemp.getUrl());
                        intent.putExtra("appId", "PUB_SCHEDULE_EDIT");
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailed(int i, List<String> list) {
                        mDialog.dismiss();
                        ToastManager.getInstance(context).showToast("请打开相关权限");
                    }
                }).start();
    }

    /**
     * Holds a code, default entry and favorite flag as strings. Being a non-static inner class, it
     * can only be created through a PubJumpUtils instance.
     */
    public class otherInfo {
        String code;
        String defaultEntry;
        String favorite;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDefaultEntry() {
            return defaultEntry;
        }

        public void setDefaultEntry(String defaultEntry) {
            this.defaultEntry = defaultEntry;
        }

        public String getFavorite() {
            return favorite;
        }

        public void setFavorite(String favorite) {
            this.favorite = favorite;
        }
    }
}
