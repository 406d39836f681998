// Stand-in for the app's Huawei push (HMS) manager, because the HMS push SDK is not served here; Huawei's push service is not reached from here.
package core.eamp.cc.push;

/**
 * 华为推送：这里没有华为推送服务，停止推送不做任何事。
 */
public class HMSManager {

    private static final HMSManager instance = new HMSManager();

    public static HMSManager getInstance() {
        return instance;
    }

    public void stopHMS() {
    }
}
