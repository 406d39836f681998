package creator.eamp.cc.sign;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the listener the app gives AMap's location client, so that a test can hand it a place
 * (AMap's servers can't be reached here, and the client's own error reports are left out).
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    static AMapLocationListener listener;

    @Implementation
    protected void setLocationListener(AMapLocationListener locationListener) {
        listener = locationListener;
    }
}
