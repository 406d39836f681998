/*
 * Checks that Robolectric boots the manifest's application class and that its startup registers it
 * as BaseApplication's instance and fills in the app id, Constant.APP_ID and the network settings.
 */
package com.cc.chenzhou.zy.application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.nets.config.NetLibConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EAMPApplicationTest {

    @Test
    public void bootsFromTheManifestAndSetsTheSdkUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EAMPApplication);
        assertEquals(RuntimeEnvironment.getApplication(), BaseApplication.getInstance());
        assertEquals("czzy", BaseApplication.getInstance().getAppID());
        // APP_ID is expected to be the app id with "com.cc.baseline" appended, so a change to
        // either part fails here.
        assertEquals("czzycom.cc.baseline", Constant.APP_ID);
        // The server path is a loopback address, so every HTTP call in the tests goes to a local
        // server.
        assertEquals("http://127.0.0.1:8089/", NetLibConfig.SERVER_PATH_HTTP);
        assertEquals("campus-app", NetLibConfig.C2_AUTH_CLIENT_ID);
    }
}
