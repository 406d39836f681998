/*
 * Keeps one MQTT subscription alive for a terminal ID and reports its state to clients bound over
 * AIDL. A repeating alarm and start intents carrying a "WHAT" extra drive onStartCommand. That
 * method manages a partial wake lock and then does one of two things: it asks clients to check in
 * (notice2checkIn, which broadcasts willConnect), or, for "CON", it fetches the broker URL over
 * REST and connects. Several threads share clientID, mqttClient, isMQTTConnecting and
 * brokenRecord: start commands, the REST callback, binder calls and the Paho callbacks. No command
 * is processed until mConnection has set mLocalAidl.
 */
package core.eamp.cc.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ccrnlib.ILocalService;
import com.ccrnlib.IRemoteService;
import com.ccrnlib.ITaskCallback;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.NetworkUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.uuid.UUIDFactory;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Registered as its own Paho callback in doMQTTConnection, so connection events and messages
 * arrive on Paho's threads rather than the main thread.
 */
public class MessageService extends Service implements MqttCallback, MqttCallbackExtended {
    private final static String TAG = "FLAG_MessageService";
    /**
     * Set and cleared only by mConnection; while it is null, onStartCommand only starts and binds
     * the local service and handles no command.
     */
    public ILocalService mLocalAidl;

    private MqttClient mqttClient;
    protected PendingIntent tickPendIntent;
    /**
     * Id of the foreground notification; reusing the same id on every start replaces the
     * notification instead of adding another.
     */
    private int notifyId = 1100;
    private boolean needReleaseLock = false;
    /**
     * One minute in milliseconds; a lock time older than this makes NET and HEART release the wake
     * lock instead of keeping it.
     */
    private long lockTime = 1000 * 60;
    private PowerManager.WakeLock wakelock = null;
    /**
     * Times of connection attempts, kept to the last three; guarded by locking on the list itself
     * because the REST callback and the check-in path both touch it.
     */
    private ArrayList<Date> brokenRecord = new ArrayList<>();
    private String clientID = null;
    /**
     * Upper bound, in DateUtil.getDiffByDate units, for each of three consecutive gaps; when all
     * three fall at or under it, notice2checkIn skips that check-in.
     */
    private static final int SHORTEST_RECONNECT_GAP = 5;
    /**
     * Volatile because the REST callback thread clears it while other threads read it; true from
     * the start of getUrlandConn until its callback ends, and notice2checkIn does nothing while it
     * is true.
     */
    private volatile boolean isMQTTConnecting = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Trigger time is "now", so the first heart broadcast fires almost immediately after the
        // service is created.
        setAlarmBroadcast();
        // Only created here; it is acquired later by HEART or START/BOOT commands.
        wakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                MessageService.class.getName());
        Log.w(TAG, "---MSF--onCreate-----");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command re-posts the same notification id, so repeated starts keep a single
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (EampPushSDK.START_FOREGROUND) {
                startForeground(notifyId, getNotificatiion());
            }
        }
        // A NOTICE start posts a generic notification with an empty data map, but only while MQTT
        // is not connected.
        if (intent!=null && intent.getBooleanExtra("NOTICE",false)) {
            if (mqttClient == null || !mqttClient.isConnected()) {
                Log.w(TAG, "-------onStartCommand---0.9---\u53d1\u901a\u77e5\u680f\u6d88\u606f\uff0cmqtt dead="+clientID+"  startId="+startId);
                NotificationUtils.sendCommonNotification(this, new HashMap<String, Object>());
            }
        }
        if (mLocalAidl != null) {
            Log.w(TAG, "-------onStartCommand---1.0---clientID=" + clientID + "  startId=" + startId);
            try {
                // Re-read from the local service on every command, replacing any value set through
                // setClientId or cleared by END.
                clientID = mLocalAidl.getClientId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            boolean isHasNet = NetworkUtil.hasNetwork(this);

            // Every command is only logged and dropped unless there is an intent with WHAT, a
            // network connection and a non-null client ID.
            if (intent != null && intent.getStringExtra("WHAT") != null && (isHasNet) && clientID != null) {
                String what = intent.getStringExtra("WHAT");
                Log.w(TAG, "-------onStartCommand---1.2.1----what=" + what);
                if ("NET".equals(what)) {
                    long lastTime = MqttServiceHelp.getLastLockTime(this);
                    // Example: last lock at 10:00:00 and now 10:01:30 gives 90000 > 60000, so the
                    // lock is released; abs also treats a clock moved backwards as a large gap.
                    needReleaseLock = Math.abs(System.currentTimeMillis() - lastTime) > lockTime;
                    if (needReleaseLock) {
                        releaseWakeLock();
                    }

                    if (mqttClient == null || !mqttClient.isConnected()) {
                        Log.w(TAG, "-------onStartCommand---1.2.1.0---what=NET-----judge2connect");
                        notice2checkIn();
                    } else {
                        Log.w(TAG, "-------onStartCommand---1.2.1.1---what=NET-----mqtt alive");
                    }
                } else if ("HEART".equals(what)) {
                    long currTime = System.currentTimeMillis();
                    long lastTime = MqttServiceHelp.getLastLockTime(this);
                    needReleaseLock = Math.abs(currTime - lastTime) > lockTime;

                    // If the lock is free and the last lock was within a minute, the time is
                    // stamped and the lock is taken; if it is free but stale, the release is a
                    // no-op; a held lock is always released. Consecutive HEARTs therefore
                    // alternate between taking and dropping it.
                    if (wakelock != null && !wakelock.isHeld()) {
                        if (needReleaseLock) {
                            releaseWakeLock();
                        } else {
                            // 记录唤醒时刻并保持CPU唤醒
                            MqttServiceHelp.setLastLockTime(currTime, this);
                            // Taken with no timeout, so it stays held until a later HEART, a stale
                            // NET or onDestroy releases it.
                            wakelock.acquire();
                        }
                    } else {
                        releaseWakeLock();
                    }

                    if (mqttClient == null || !mqttClient.isConnected()) {
                        Log.w(TAG, "-------onStartCommand---1.2.1.2---what=HEART-----judge2connect");
                        notice2checkIn();
                    } else {
                        Log.w(TAG, "-------onStartCommand---1.2.1.3---what=HEART-----mqtt alive");
                    }
                } else if ("START".equals(what) || "BOOT".equals(what)) {
                    // Unlike NET and HEART, START/BOOT always stamps the time, takes the lock and
                    // checks in, without testing the connection first.
                    MqttServiceHelp.setLastLockTime(System.currentTimeMillis(), this);
                    if (wakelock != null && !wakelock.isHeld()) {
                        wakelock.acquire();
                    }
                    Log.w(TAG, "-------onStartCommand---1.2.1.4---what=START|BOOT-----judge2connect");
                    notice2checkIn();
                } else if ("CON".equals(what)) {
                    if (mqttClient == null || !mqttClient.isConnected()) {
                        Log.w(TAG, "-------onStartCommand---1.2.1.5---what=CON-----getUrlandConn");
                        // CON is the only command that calls the server; the others only reach
                        // clients through willConnect.
                        getUrlandConn();
                    } else {
                        Log.w(TAG, "-------onStartCommand---1.2.1.6---what=CON-----mqtt alive");
                    }
                } else if ("END".equals(what)) {
                    Log.w(TAG, "-------onStartCommand---1.2.1.7---what=END-----to end mqtt");
                    // Clears clientID and closes the client; the next command re-reads the ID from
                    // the local service.
                    disConnectMqtt();
                }
                else if ("REGIST".equals(what)) {
                    Log.w(TAG, "-------onStartCommand---1.2.1.7---what=REGIST-----to end mqtt");
                    registDevice();
                }
            } else {
                Log.w(TAG, "-------onStartCommand---1.2.0----not net or abandon or param is null.... clientID=" + clientID + (isHasNet ? " have" : "no") + (intent == null ? "null ----" : "not null---") + (intent != null ? intent.getStringExtra("WHAT") : "NULL"));
            }
        } else {
            Log.w(TAG, "-------onStartCommand---1.1----mLocalAidl is NULL then start and bind local service");
            // The incoming WHAT is not handled on this path; the command is lost, and only the
            // binding is set up for later commands.
            Intent localIntent = new Intent();
            localIntent.setClassName(this, EampPushSDK.getmLocalService());
            try {
                startService(localIntent);
                Intent bindLocalIntent = new Intent();
                bindLocalIntent.setClassName(this, EampPushSDK.getmLocalService());
                bindService(bindLocalIntent, mConnection, BIND_IMPORTANT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The system recreates a sticky service after it is killed, possibly with a null intent,
        // which the null checks above tolerate.
        return START_STICKY;
    }

    /**
     * 设置定时心跳广播
     */
    private void setAlarmBroadcast() {
        // Repeats every 300000 ms (five minutes) with RTC_WAKEUP. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent, which cancelTickAlarm relies on.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, GuradReceive.class);
        intent.setAction("CCRNLIB_HEART_PACKAGE");
        tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime = System.currentTimeMillis();
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
                1000 * 60 * 5, tickPendIntent);
    }

    protected void releaseWakeLock() {
        // The isHeld check matters because releasing a wake lock that is not held throws.
        if (null != wakelock && wakelock.isHeld()) {
            wakelock.release();
        }
    }

    protected void cancelTickAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Relies on tickPendIntent from onCreate; it matches the alarm by that PendingIntent.
        alarmManager.cancel(tickPendIntent);
    }

    public void notice2checkIn() {
        Log.w(TAG, "-----------------judge2connect--" + clientID);
        // A blank ID or a fetch already in progress ends the call silently. With fewer than three
        // records there is no throttling, and nothing is appended here.
        if (!isMQTTConnecting && !StrUtils.isBlank(clientID)) {
            synchronized (brokenRecord) {
            int recordSize = brokenRecord.size();

            // Example with a limit of 5: attempts at t, t+2, t+4 and now t+6 give gaps 2, 2 and 2,
            // so this check-in is skipped. Now is still recorded, so the next call compares
            // against it.
            if (recordSize >= 3) {
                Date now = new Date();
                Date last = brokenRecord.get(recordSize - 1);
                Date sec = brokenRecord.get(recordSize - 2);
                Date third = brokenRecord.get(recordSize - 3);
                long timeDiffLastOne = DateUtil.getDiffByDate(last, now);
                long timeDiffLast = DateUtil.getDiffByDate(sec, last);
                long timeDiffThird = DateUtil.getDiffByDate(third, sec);
                Log.w(TAG, "-----------TIME GAP=" + timeDiffLastOne + "  " + timeDiffLast + "  " + timeDiffThird);
                brokenRecord.add(now);
                // 只保留最近三条记录
                while (brokenRecord.size() > 3) {
                    brokenRecord.remove(0);
                }
                // 连续三次间隔都很短，可能是终端ID冲突，本次不重连
                if (timeDiffLastOne <= SHORTEST_RECONNECT_GAP && timeDiffLast <= SHORTEST_RECONNECT_GAP && timeDiffThird <= SHORTEST_RECONNECT_GAP) {
                    Log.w(TAG, "----------perhaps terminalId conflict, do not reconnect! wait an other 30s-------");
                    return;
                }
            }
            }

            Log.w(TAG, "----------------------notice check in--------------------------------------");
            // Does not connect by itself; it tells each registered callback that a connection
            // should be made.
            aidlWillConnect();
        }
    }

    /**
     * 获取MQTT地址并连接
     */
    private void getUrlandConn(){
        Log.w(TAG, "-------connect----1.0----");
        // The device is registered again before every URL fetch.
        registDevice();
        // Set before the request and cleared on every callback path, or right away if the call
        // itself throws.
        isMQTTConnecting = true;
        try {
            ServerEngine.serverCallRest("GET", "/app/v1/logins/mqtturl", null, null, new ServerCallback(){
                @Override
                public boolean serverCallback(String url, Map<String, Object> map, boolean success,
                                              int errorCode, String msg, Map<String, Object> errorMap) {
                    if (success && map != null){
                        Log.w(TAG, "-------connect----1.01----data="+map);
                        MqttServiceHelp.setLastLockTime(System.currentTimeMillis(),MessageService.this);
                        try {
                            // Expects a response shaped like {"data":{"mqttUrl":...}}; a missing
                            // data map throws here and is logged as a connect error.
                            Map<String, Object> data = (Map<String, Object>) map.get("data");
                            String mqttUrl = StrUtils.o2s(data.get("mqttUrl"));
                            if (mqttClient != null && mqttClient.isConnected()){
                                Log.w(TAG, "-------connect----1.1----mqtt alive");
                            }else{
                                // doMQTTConnection blocks while connecting, so this callback's
                                // thread waits for the broker.
                                doMQTTConnection(mqttUrl);
                            }
                            synchronized (brokenRecord) {
                                // Recorded whether a new connection was made or the client was
                                // already connected; if doMQTTConnection throws, the jump to the
                                // catch skips this.
                                brokenRecord.add(new Date());
                            }
                            Log.w(TAG, "-------connect----1.2----connect ok");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.w(TAG, "-------connect----1.3----connect err="+e.getMessage());
                        }
                    }else{
                        Log.w(TAG, "-------connect----1.4----net connect err="+msg);
                    }
                    isMQTTConnecting = false;
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isMQTTConnecting = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "---MSF---onBind............");
        // Every bind gets the same IRemoteService stub, whatever the intent.
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "----MSF--onRebind............");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "---MSF---onUnbind............");
        return super.onUnbind(intent);
    }

    public void doMQTTConnection(String url) throws MqttException {
        // Computed before the blank check. Example: terminal ID "T1" and device ID "abc" give
        // "T1-im-abc".
        String clientId = getClientID(clientID);
        Log.i(TAG, "FLAG------mqtt reading connect-------" + url + "    " + clientId);
        if (StrUtils.isBlank(clientID)) return;
        // The client is created once and reused, so a new URL or client ID takes effect only after
        // disConnectMqtt sets it to null.
        if (mqttClient == null) {
            mqttClient = new MqttClient(url, clientId, new MemoryPersistence());
        }
        // The topic is the raw terminal ID, without the device suffix that the client ID carries.
        String[] topic = {clientID};
        int[] qos = {2};
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker forgets subscriptions on disconnect, so subscribe has to
        // follow every connect.
        options.setCleanSession(true);
        // 重连由本服务自行控制
        options.setAutomaticReconnect(false);
        mqttClient.setCallback(this);
        // MqttClient blocks here; a successful connect fires connectComplete before subscribe
        // runs.
        mqttClient.connect(options);
        mqttClient.subscribe(topic, qos);
    }

    public void disConnectMqtt() {
        try {
            Log.w(TAG, "------!!!!!user to  end disConnectMqtt!!!!!!---------");
            // A blank ID makes notice2checkIn and doMQTTConnection refuse to reconnect until a new
            // ID arrives.
            this.clientID = "";
            if (mqttClient != null) {
                try {
                    mqttClient.disconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                // Close runs even when disconnect failed; clearing the field forces a fresh client
                // on the next connect.
                mqttClient.close();
                mqttClient = null;
                isMQTTConnecting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectComplete(boolean reconnect, String serverURI) {
        Log.w(TAG, "------\u4e0eMQTT\u670d\u52a1\u5668\u8fde\u63a5<\u5efa\u7acb>........reconnect=" + reconnect + "   serverURI=" + serverURI);
        // Tells every registered callback through pushConnectSuccess.
        aidlPushConnectOk();
    }

    @Override
    public void connectionLost(Throwable cause) {
        if (clientID == null) {
            Log.e(TAG, "------\u4e0eMQTT\u670d\u52a1\u5668\u8fde\u63a5\u4e22\u5931connectionLost........" + cause.getMessage() + "   clientID=" + clientID);
        } else {
            // A lost connection whose cause text contains EOFException triggers an immediate,
            // throttled check-in; any other cause is only reported to clients, and reconnecting
            // waits for a later alarm or network command.
            if (cause.toString().contains("EOFException")) {
                Log.e(TAG, "------\u4e0eMQTT\u670d\u52a1\u5668\u8fde\u63a5\u4e22\u5931connectionLost\uff0c\u88ab\u8e22\u6389\u4e86....notice2checkIn=" + cause + "   clientID=" + clientID);
                notice2checkIn();
            } else {
                Log.e(TAG, "------\u4e0eMQTT\u670d\u52a1\u5668\u8fde\u63a5\u4e22\u5931connectionLost\uff0c\u7b49\u5f85\u5e7f\u64ad\u89e6\u53d1\u53bb\u91cd\u65b0\u8fde\u63a5...." + cause + "   clientID=" + clientID);
                aidlMqttLost();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken)
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        Log.e(TAG, "------!!!--MQTTClient publishArrived----->>>>>>>>>>>---");
        String message = "";
        try {
            // Decoded as UTF-8. If decoding throws, the message is dropped before anything is
            // forwarded.
            message = new String(mqttMessage.getPayload(), "UTF-8");
            // Stamping the time means a HEART within the next minute keeps the wake lock instead
            // of releasing it.
            MqttServiceHelp.setLastLockTime(System.currentTimeMillis(), this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Forwards the payload text, not the topic.
        aidlMqttMessageCome(message);
        Log.e(TAG, "------!!!--MQTTClient--sendToLocalService-----<<<<<<<<<<<<<<<" + message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unbinding a connection that was never bound throws IllegalArgumentException, which
            // is caught so the cleanup below still runs.
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        releaseWakeLock();
        cancelTickAlarm();
        // disConnectMqtt then replaces this null with an empty ID.
        clientID = null;
        disConnectMqtt();
    }

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "---*_*--MSF-onLocalServiceConnected----");
            // The only place mLocalAidl becomes non-null, and it stays so until the local service
            // disconnects.
            mLocalAidl = ILocalService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "----!*_*!--MSF--onLocalServiceDisconnected=" + name);
            mLocalAidl = null;
        }
    };

    private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {

        @Override
        public void registerCallback(ITaskCallback cb) throws RemoteException {
            // Null callbacks are ignored; RemoteCallbackList drops callbacks whose process has
            // died.
            if (cb != null) mAIdlCallbacksHandle.register(cb);
        }

        @Override
        public void unregisterCallback(ITaskCallback cb) throws RemoteException {
            if (cb != null) mAIdlCallbacksHandle.unregister(cb);
        }

        @Override
        public void setClientId(String clientID) throws RemoteException {
            // Holds only until the next start command, which re-reads the ID from the local
            // service.
            MessageService.this.clientID = clientID;
        }

        @Override
        public boolean isMqttAlive() throws RemoteException {
            if (mqttClient != null) {
                return mqttClient.isConnected();
            } else {
                return false;
            }
        }

        @Override
        public void connectMqttRightNow() throws RemoteException {
            // Logged as alive only if connected and a fetch is running; otherwise it checks in,
            // which notice2checkIn itself skips while a fetch runs or the ID is blank.
            if (mqttClient != null && mqttClient.isConnected() && isMQTTConnecting) {
                Log.w(TAG, "-----AIDL-connect MqttRightNow mq is alive!!=" + clientID);
            } else {
                Log.w(TAG, "-----AIDL-check in....notice2checkIn........clientID=" + clientID);
                notice2checkIn();
            }
        }

        @Override
        public void disconnectMqtt() throws RemoteException {
            MessageService.this.disConnectMqtt();
        }

    };

    final RemoteCallbackList<ITaskCallback> mAIdlCallbacksHandle
            = new RemoteCallbackList<ITaskCallback>();

    /**
     * Synchronized because beginBroadcast cannot be nested on one list. Each broadcast method
     * pairs begin with finish, and a RemoteException from one callback does not stop the rest.
     */
    private synchronized void aidlWillConnect() {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).willConnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    /**
     * The argument carries the message payload text, which messageArrived passes in.
     */
    private synchronized void aidlMqttMessageCome(String topic) {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).mqttMessageCome(topic);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    private synchronized void aidlMqttLost() {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).mqttLostCallback();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    private synchronized void aidlPushConnectOk() {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).pushConnectSuccess();
            } catch (RemoteException e) {
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    /**
     * 以终端ID加设备标识生成MQTT客户端ID
     * @param terminalId
     * @return
     */
    private String getClientID(String terminalId) {
        String tempTerId = terminalId;
        // The device ID is tried first, then the Android ID, then the deviceid file in external
        // storage.
        String imie = getIMIEStatus(MessageService.this);
        if (!StrUtils.isBlank(imie)) {
            tempTerId += "-im-" + imie;
        } else {
            String androidid = getAndroidId(MessageService.this);
            // This particular Android ID is treated the same as a blank one.
            if (StrUtils.isBlank(androidid) || "9774d56d682e549c".equals(androidid)) {
                String rawtempTerId = UUIDFactory.readFileData(StorageEngine.getExternalPath() + "deviceid");
                if (!StrUtils.isBlank(rawtempTerId)) {
                    // If every source is blank, the terminal ID is returned unchanged with no
                    // suffix.
                    tempTerId += "-uid-" + rawtempTerId;
                }
            } else {
                tempTerId += "-and-" + androidid;
            }
        }
        return tempTerId;
    }

    private Notification getNotificatiion() {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(TAG);
        }
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(this, EampPushSDK.getmMainActivity());
        // Opens the activity named by EampPushSDK when the notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentText(this.getResources().getString(R.string.app_name));
        Notification notification = builder.build();
        return notification;
    }

    /**
     * 获取IMEI号
     *
     * @param context
     * @return
     */
    private String getIMIEStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception, such as a missing phone permission, gives "", which makes getClientID
            // fall back to the Android ID.
            String deviceId = tm.getDeviceId();
            return deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取androidid
     * @param context
     * @return
     */
    private String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 向服务器注册设备推送token
     */
    private void registDevice() {

        // The token stored under HMS_PUSH_TOKONE comes first with its channel type; when it is
        // blank, the other stored token and type are used.
        String token =  DE.getGlobalVar("HMS_PUSH_TOKONE");
        String type = "huawei";
        if (StrUtils.isBlank(token)) {
            type = "xiaomi";
            token = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(token)) {
            // A null or empty token is sent as "".
            params.put("deviceToken", "");
        } else {
            params.put("deviceToken", token);
        }
        params.put("clientId", "");
        params.put("platType", "android");
        params.put("channelType", type);
        Log.d("Message_Service", "deviceMap:" + params);
        try {
            // Sent with no callback, so the response and any server error are ignored.
            ServerEngine.serverCallRest("POST", "/im/v1/device", null, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
