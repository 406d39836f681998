/*
 * Turns each heartbeat broadcast into a request to start the push service; a broadcast with any
 * other action does nothing.
 */
package core.eamp.cc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 心跳闹钟（MessageService 每5分钟发出的 CCRNLIB_HEART_PACKAGE）的接收者：唤醒推送服务。
 */
public class GuradReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is the receiver of equals, so a null action simply fails the test.
        if ("CCRNLIB_HEART_PACKAGE".equals(intent.getAction())) {
            MqttServiceHelp.startMsgService(context);
        }
    }
}
