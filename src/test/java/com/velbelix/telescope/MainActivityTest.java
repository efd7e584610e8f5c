package com.velbelix.telescope;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensCameraScreenWithCounters() throws Exception {
        TestDevice.addCameras();
        TestDevice.grant(TestDevice.ALL_PERMISSIONS);

        MainActivity activity = TestDevice.<MainActivity>launch().get();

        assertTrue(activity.cameraController.getCamera() != null);
        assertEquals("0 PHOTO", ((TextView) activity.findViewById(R.id.photosTextView)).getText().toString());
        assertEquals("0 VIDEO", ((TextView) activity.findViewById(R.id.videosTextView)).getText().toString());
    }
}
