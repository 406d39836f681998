/*
 * Posts one push notification built from a data map, controlled by global switches read from DE.
 * sendCommonNotification is the gated entry point: it calls initNotify only while the app is in
 * the background, whereas initNotify posts whatever the foreground state. initNotify reads title,
 * content, badgenumber, sessionId and isNodisturb from the map. Tapping the notification opens the
 * main activity, and a reply action to the chat activity is added when a session id exists.
 */
package core.eamp.cc.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;

import java.util.Map;

public class NotificationUtils {

    /**
     * Never changed here, so every notify call reuses id 1000 and replaces the notification
     * already shown instead of stacking a new one.
     */
    private static int notifyId = 1000;

    /**
     * Android vibration pattern in milliseconds: no delay, vibrate 200, pause 200, vibrate 200.
     */
    private static final long[] VIBRATION = {
            0,
            200,
            200,
            200};

    public static void cancelAllNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancelAll();
    }

    public static void sendCommonNotification(Context context, Map<String, Object> datas) {
        if (!BaseApplication.getInstance().isForeground())
            initNotify(context, datas);
    }

    public static void initNotify(Context ctx, Map<String, Object> datas) {
        // Only the exact string NO turns notifications off; any other value, including null, lets
        // them through.
        if ("NO".equals(DE.getGlobalVar("NOTICE_NEED"))) return;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        // When isNodisturb is the string true, both vibration and sound are dropped below, even if
        // the global switches allow them. Otherwise each stays on unless its global var is exactly
        // FALSE, so a lowercase false keeps it on.
        boolean isNoDisturb = "true".equals(StrUtils.o2s(datas.get("isNodisturb")));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "new_message")
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVibrate("FALSE".equals(DE.getGlobalVar("VIBRATE_NOTICE")) || isNoDisturb ? null : VIBRATION)
                .setSound(!"FALSE".equals(DE.getGlobalVar("SOUND_NOTICE")) && !isNoDisturb ? Uri.parse("android.resource://" +
                        ctx.getPackageName() + "/" + R.raw.beep) : null)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("new_message",
                    "新的消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent chatIntent = new Intent();
        chatIntent.setClassName(ctx, EampPushSDK.getmChatActivity());
        chatIntent.putExtra("sessionId", StrUtils.o2s(datas.get("sessionId")));
        // Both PendingIntents share request code notifyId, but they target different activities,
        // so FLAG_UPDATE_CURRENT does not make one overwrite the other.
        PendingIntent toChatIntent = PendingIntent.getActivity(ctx, notifyId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent mainIntent = new Intent();
        mainIntent.setClassName(ctx, EampPushSDK.getmMainActivity());

        PendingIntent toMainIntent = PendingIntent.getActivity(ctx, notifyId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(StrUtils.o2s(datas.get("title")))
                .setContentText(StrUtils.o2s(datas.get("content")))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                        R.drawable.ic_launcher))
                .setContentInfo(StrUtils.o2s(datas.get("badgenumber")))
                .setContentIntent(toMainIntent);
        if (!StrUtils.isBlank(datas.get("sessionId"))) {
            builder.addAction(R.drawable.video_play, "回复", toChatIntent);
        }
        notificationManager.notify(notifyId, builder.build());
    }
}
