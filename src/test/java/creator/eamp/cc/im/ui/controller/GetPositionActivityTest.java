/*
 * Checks that the position picker shows the address it is handed and sends the position back as
 * the screen's result.
 */
package creator.eamp.cc.im.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import creator.eamp.cc.im.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The position picker: AMap's servers can't be reached here, so the test hands the screen's own
 * listener the position the location client would report.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPositionActivityTest {

    @Test
    public void theLocatedPositionIsReturnedForSending() {
        GetPositionActivity a = Robolectric.buildActivity(GetPositionActivity.class).setup().get();
        // The provider name is empty; latitude, longitude and address are set below.
        AMapLocation location = new AMapLocation("");
        location.setLatitude(25.77);
        location.setLongitude(113.015);
        location.setAddress("湖南省郴州市图书馆");
        // Called directly, in the way the location client calls its listener.
        a.onLocationChanged(location);
        assertEquals("湖南省郴州市图书馆", ((TextView) a.findViewById(R.id.position_address)).getText().toString());

        // Send finishes with RESULT_OK and returns the coordinates as strings (longitude 113.015
        // and latitude 25.77, as set) plus the address.
        a.findViewById(R.id.position_send).performClick();
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("113.015", data.getStringExtra("longitude"));
        assertEquals("25.77", data.getStringExtra("latitude"));
        assertEquals("湖南省郴州市图书馆", data.getStringExtra("address"));
    }
}
