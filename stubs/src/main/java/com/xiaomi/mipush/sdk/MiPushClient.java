// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), because no served package has it; Xiaomi's push service is not reached from here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * 小米推送客户端：这里没有小米推送服务，设置账号不做任何事。
 */
public class MiPushClient {

    private MiPushClient() {
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }
}
