/*
 * Binds to MessageService when created. Once connected, it registers a callback, hands over the
 * client ID and asks for an immediate MQTT connection. The callback links the two services:
 * willConnect makes this service start MessageService with a connect command, and each incoming
 * payload is posted to the main thread for the subclass. The same client ID is also served to
 * callers through the ILocalService binder. On destroy the callback is unregistered before the
 * connection is unbound.
 */
package core.eamp.cc.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.ccrnlib.ILocalService;
import com.ccrnlib.IRemoteService;
import com.ccrnlib.ITaskCallback;

import core.eamp.cc.bases.application.BaseApplication;

/**
 * 本地服务：向推送服务（MessageService）提供终端ID，绑定推送服务并注册回调，
 * 推送服务收到的消息经 mqttMessageCome 交给子类的 heritNewMessageCome（在主线程）。
 */
public abstract class LocalService extends Service {
    private static final String TAG = "FLAG_LocalService";

    private IRemoteService mRemoteAidl;
    /**
     * AIDL callbacks arrive on binder threads; this handler moves message delivery onto the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 每条推送消息（MQTT 负载的文本）
     */
    protected abstract void heritNewMessageCome(String msgData);

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates MessageService if it is not running; mRemoteAidl stays null
        // until onServiceConnected runs.
        bindService(new Intent(this, MessageService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null redelivery is not a problem.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering while the binder is still held stops MessageService from calling back into
        // a destroyed service; a RemoteException from a dead remote is only logged.
        if (mRemoteAidl != null) {
            try {
                mRemoteAidl.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mRemoteAidl = null;
        }
        unbindService(mConnection);
    }

    /**
     * 让推送服务取MQTT地址并连接
     */
    private void startConnect() {
        Intent intent = new Intent(this, MessageService.class);
        intent.putExtra("WHAT", "CON");
        startService(intent);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemoteAidl = IRemoteService.Stub.asInterface(service);
            if (mRemoteAidl == null) return;
            try {
                // The callback is registered first, so a willConnect or message triggered by the
                // next two calls already has a listener; the client ID is set before the connect
                // request.
                mRemoteAidl.registerCallback(mCallback);
                mRemoteAidl.setClientId(BaseApplication.getInstance().getUUID());
                mRemoteAidl.connectMqttRightNow();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; the binding is kept, so onServiceConnected runs again
            // if MessageService comes back.
            mRemoteAidl = null;
        }
    };

    private final ILocalService.Stub mBinder = new ILocalService.Stub() {
        @Override
        public String getClientId() {
            // Returns the same UUID that onServiceConnected passes to setClientId.
            return BaseApplication.getInstance().getUUID();
        }
    };

    private final ITaskCallback.Stub mCallback = new ITaskCallback.Stub() {
        @Override
        public void willConnect() {
            startConnect();
        }

        @Override
        public void mqttMessageCome(final String payload) {
            // payload is final so the Runnable can capture it; heritNewMessageCome always runs on
            // the main thread, in posting order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    heritNewMessageCome(payload);
                }
            });
        }

        @Override
        public void mqttLostCallback() {
            // No reconnect is attempted here; this callback only logs.
            Log.w(TAG, "----mqtt lost, wait for the next heartbeat----");
        }

        @Override
        public void pushConnectSuccess() {
            Log.i(TAG, "----mqtt connected----");
        }
    };
}
