/*
 * Drives the video recorder under Robolectric: it taps start and then end, lets the main looper
 * run, and checks that the activity finishes with RESULT_OK and an intent that carries the path of
 * a file that exists and its size as text.
 */
package creator.eamp.cc.im.ui.controller;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import creator.eamp.cc.im.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A short video over the camera stand-in: record, stop, and the file comes back for sending.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Test
    public void aRecordedVideoIsReturnedWithItsSize() {
        VideoRecordActivity a = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        a.findViewById(R.id.start_btn).performClick();
        a.findViewById(R.id.end_btn).performClick();
        // Advances the main looper's clock three seconds and runs any tasks due in that span, so
        // work posted after the end tap is done before the result is read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertTrue(new File(data.getStringExtra("video")).exists());
        // The size is the text the activity wrote into the result for the file made under the test
        // runner.
        assertEquals("0.00B", data.getStringExtra("size"));
        assertTrue(a.isFinishing());
    }
}
