package com.cc.chenzhou.zy.application;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.constant.EampBaseSDK;
import core.eamp.cc.nets.config.EampNetSDK;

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
    }
}
