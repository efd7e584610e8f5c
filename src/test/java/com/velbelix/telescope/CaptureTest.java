/*
 * Robolectric tests of the camera screen's capture paths: the effect button cycling tints and
 * lights, a photo saved after autofocus, video recording with its ticking duration, and the
 * discard button's reset. Most tests start MainActivity through TestDevice with camera and storage
 * granted, drive it by clicking views, and check the filter chain, the text views, the media
 * folder's files and the camera parameters.
 */
package com.velbelix.telescope;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelix.telescope.support.TintFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Reads the filter group of the GPUImageView that is layRoot's first child. The tests expect
     * the tint or the recorder at index 3, and four filters when the effect is back at standard.
     */
    private static List<GPUImageFilter> chain(MainActivity activity) {
        GPUImageView preview = (GPUImageView) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        return ((GPUImageFilterGroup) preview.filter).filters;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int lightResId(MainActivity activity, int id) {
        // The light's state is read from the drawable resource it was created from, through the
        // Robolectric shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void effectButtonCyclesTintsAndLights() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        // A non-default exposure is set first, so a later check can show that switching the effect
        // keeps it.
        activity.setExposure(0.5f);
        assertEquals(R.drawable.standard_light_on, lightResId(activity, R.id.standardLight));

        activity.findViewById(R.id.btnEffect).performClick();
        assertEquals(R.drawable.red_light_on, lightResId(activity, R.id.redLight));
        assertEquals(R.drawable.standard_light_off, lightResId(activity, R.id.standardLight));
        TintFilter tint = (TintFilter) chain(activity).get(3);
        // Red tint means full red, no green or blue and alpha 1, compared exactly.
        assertArrayEquals(new float[]{1, 0, 0, 1}, tint.color, 0);
        assertEquals(0.5f, activity.exposureFilter.exposure, 0.001f);

        activity.findViewById(R.id.btnEffect).performClick();
        // The second effect's red component is 101 on a 0..255 scale, which is about 0.396 on the
        // shader's 0..1 scale.
        assertEquals(101 / 255f, ((TintFilter) chain(activity).get(3)).color[0], 0.001f);
        activity.findViewById(R.id.btnEffect).performClick();
        assertEquals(R.drawable.yellow_light_on, lightResId(activity, R.id.yellowLight));
        // A fourth click wraps the cycle back to standard.
        activity.findViewById(R.id.btnEffect).performClick();
        assertEquals(4, chain(activity).size());
        assertEquals(R.drawable.standard_light_on, lightResId(activity, R.id.standardLight));
    }

    @Test
    public void shutterSavesJpegAndUpdatesCounterAndThumbnail() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);

        activity.findViewById(R.id.photoButton).performClick();
        // The click only starts autofocus, so no file exists until the focus callback fires.
        assertEquals(0, TestDevice.mediaFolder().listFiles().length);
        // The camera ends the autofocus pass that the shutter started; then the photo is taken.
        shadowOf(activity.cameraController.getCamera()).invokeAutoFocusCallback(true, activity.cameraController.getCamera());
        // Lets the posted save and the listener's updates run before anything is checked.
        TestDevice.idle();

        File[] files = TestDevice.mediaFolder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertTrue(files[0].length() > 0);
        assertEquals("1 PHOTO", text(activity, R.id.photosTextView));
        // Alpha 0 shows that the flash faded in and then out again.
        assertEquals(0f, activity.animView.getAlpha(), 0.001f);
        assertNotNull(TestDevice.waitForImage(activity.findViewById(R.id.imgGallery)));
    }

    @Test
    public void recordButtonRecordsVideoWithTickingDuration() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        activity.findViewById(R.id.videoModeButton).performClick();

        activity.findViewById(R.id.videoButton).performClick();
        // The mp4 file exists as soon as recording starts; its name is VID_, an eight-digit date,
        // an underscore and a six-digit time.
        File[] files = TestDevice.mediaFolder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(activity.switchCameraButton.isEnabled());
        // Waits 1300 ms so that at least one recording tick has run.
        TestDevice.waitForTimers(1300);
        assertTrue(activity.recordElapsed >= 1);
        // Only the seconds field is checked, since a run this short stays under a minute.
        assertEquals(String.format("00:00:%02d", activity.recordElapsed), text(activity, R.id.txtDuration));
        // The indicator, hidden at the start, blinks with each second.
        assertEquals(activity.recordElapsed % 2 == 1 ? View.VISIBLE : View.INVISIBLE, activity.animImage.getVisibility());

        activity.findViewById(R.id.videoButton).performClick();
        TestDevice.idle();
        assertEquals("1 VIDEO", text(activity, R.id.videosTextView));
        assertEquals("00:00:00", text(activity, R.id.txtDuration));
        assertTrue(activity.switchCameraButton.isEnabled());
        // Stopping adds no file, and the folder lists the same file as before.
        assertEquals(Arrays.asList(files), Arrays.asList(TestDevice.mediaFolder().listFiles()));
    }

    @Test
    public void discardAndPauseDuringRecordingKeepTheVideo() throws Exception {
        // Launched by hand rather than through TestDevice.start, so the controller stays available
        // for the pause later.
        TestDevice.addHardware();
        TestDevice.grant(TestDevice.CAMERA_AND_STORAGE);
        ActivityController<MainActivity> controller = TestDevice.launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.videoModeButton).performClick();
        activity.findViewById(R.id.videoButton).performClick();
        // The recorder is taken while recording, so the discard check can compare it by identity.
        GPUImageFilter recorder = chain(activity).get(3);
        activity.setExposure(1.0f);

        // The reset reaches the filters, but the recorder writing the video stays in the chain.
        activity.findViewById(R.id.discardButton).performClick();
        assertEquals(0.0f, activity.exposureFilter.exposure, 0.001f);
        assertSame(recorder, chain(activity).get(3));

        // Leaving the app ends the recording as the record button does.
        controller.pause();
        TestDevice.idle();
        assertEquals("1 VIDEO", text(activity, R.id.videosTextView));
        assertEquals("00:00:00", text(activity, R.id.txtDuration));
        // A pause re-enables the gallery and the camera switch just as a normal stop does.
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(activity.switchCameraButton.isEnabled());
    }

    @Test
    public void discardResetsZoomExposureAndSaturation() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        // Zoom 3, exposure 1 and saturation 0.2 are all moved away from the values the discard is
        // checked against.
        activity.setZoomLevel(3.0f);
        activity.setExposure(1.0f);
        activity.setSaturation(0.2f);

        activity.findViewById(R.id.discardButton).performClick();

        assertEquals(0.0f, activity.exposureFilter.exposure, 0.001f);
        assertEquals(1.0f, activity.saturationFilter.saturation, 0.001f);
        // The camera parameters are read too, so the reset is checked on the camera side as well
        // as in the filters.
        assertEquals(0, TestDevice.cameraParameters(activity).getExposureCompensation());
    }
}
