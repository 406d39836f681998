/*
 * Static helpers that start and stop the push services and track the last wake-lock time. That
 * time is kept in a static field and in SharedPreferences: getLastLockTime prefers the field, then
 * the stored value, then -1. startMsgService sends MessageService a HEART command; startAllService
 * starts the local service and sends START. stopAllService clears the user and stops both
 * services.
 */
package core.eamp.cc.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;

public class MqttServiceHelp {

    private static final String msf_pref_name = "msf_service";
    /**
     * -1 means the value has not been set in this process yet.
     */
    private static long lastLockTime = -1;

    /**
     * 内存值优先，同时写入SharedPreferences。
     * @param time
     * @param context
     */
    public static void setLastLockTime(long time, Context context) {
        lastLockTime = time;
        SharedPreferences prefs = context
                .getSharedPreferences(msf_pref_name, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("LASTLOCALTIME", time);
        // commit writes synchronously, so the value is on disk when this returns.
        edit.commit();
    }

    /**
     * 支持唤醒推送的服务
     * @param context
     */
    public static void startMsgService(Context context) {
        Intent intent = new Intent().setClass(context, MessageService.class);
        intent.putExtra("WHAT", "HEART");//唤醒本身推送服务，处理需要快速处理的业务通知【存在唤醒间隔时间的概念】
        // Same flag value as startAllService uses; the intent names MessageService explicitly.
        intent.setFlags(32);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动初始化服务，需要触发请求服务器，请不要频繁调用
     * @param context
     */
    public static void startAllService(Context context) {
        // Nothing starts unless a user is logged in.
        if (!DE.isLogin()) {
            return;
        }
        //启动所有的服务，服务可以使用AIDL进行控制
        Log.i("", "FLAG----startAllService---");
        try {
            // The local service is started before START is sent, because MessageService handles
            // commands only once it is bound to the local service.
            context.startService(new Intent().setClassName(context, EampPushSDK.getmLocalService()));
            //启动定时服务
            Intent msgService = new Intent().setClass(context, MessageService.class);
            msgService.putExtra("WHAT", "START");
            msgService.setFlags(32);
            context.startService(msgService);
            MiPushClient.setUserAccount(context, DE.getUserId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 停止所有的服务
     *
     * @param context
     */
    public static void stopAllService(Context context) {
        DE.setUserId("");
        // The user ID has just been cleared, so GUEST_LOCK is cleared under the empty user.
        DE.setGlobalVar("GUEST_LOCK", "", DE.getUserId());
        //退出时释放
        context.stopService(new Intent().setClassName(context, EampPushSDK.getmLocalService()));
        context.stopService(new Intent().setClass(context, MessageService.class));
        context.sendBroadcast(new Intent(Constant.BROADCAST_LOGIN_OUT));
        MiPushClient.setUserAccount(context, "", null);
        try {
            HMSManager.getInstance().stopHMS();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLastLockTime(Context context) {
        // The in-memory value wins over the stored one whenever it has been set.
        if (MqttServiceHelp.lastLockTime != -1){
            return MqttServiceHelp.lastLockTime;
        }
        SharedPreferences pre = context.getSharedPreferences(msf_pref_name,
                0);
        long lastLocalTime = pre.getLong("LASTLOCALTIME", -1);
        // -1 when never stored; MessageService then sees a large gap and treats the lock as stale.
        return lastLocalTime;
    }
}
