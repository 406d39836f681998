package com.cc.chenzhou.zy.application;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.constant.EampBaseSDK;
import core.eamp.cc.nets.config.EampNetSDK;
import core.eamp.cc.push.EampPushSDK;

import creator.eamp.cc.contact.config.EampContactSDK;
import creator.eamp.cc.im.config.IMConfig;

/**
 * The app's Application: sets the SDKs up from the app's resources, the server's address among
 * them (res/values/strings.xml, server_url).
 */
public class EAMPApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        EampBaseSDK.initSDK(Constant.APP_ID, false, true, getResources().getColor(R.color.colorPrimary), 0);
        String server = getString(R.string.server_url);
        EampNetSDK.initEampNet(server, server, getString(R.string.c2_client_id),
                getString(R.string.c2_client_secret), server, server, server);
        // 通讯录和聊天模块要打开的本应用界面
        EampContactSDK.initContactSDK("通讯录", true, "myFriends",
                "com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity",
                "com.cc.chenzhou.zy.ui.activity.im.MySessionUserActivity",
                "com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity");
        IMConfig.ContactDetialActivity = "creator.eamp.cc.contact.ui.contacts.activity.ContactDetailActivity";
        IMConfig.SessionPubActivity = "com.cc.chenzhou.zy.ui.activity.im.MyPublicAccountDetailActivity";
        IMConfig.SessionGroupActivity = "com.cc.chenzhou.zy.ui.activity.im.MySessionGroupActivity";
        IMConfig.IMChooseUserActivity = "com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity";
        IMConfig.IMChooseGroupActivity = "creator.eamp.cc.contact.ui.saas.activity.SaasChoseMyGroupActivity";
        IMConfig.EampWebViewActivity = "com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity";
        // 推送：本地服务、通知打开的主界面和聊天界面
        EampPushSDK.initPushSDK("com.cc.chenzhou.zy.service.EmapLocalService",
                "com.cc.chenzhou.zy.ui.activity.main.MainActivity",
                "com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity");
    }
}
