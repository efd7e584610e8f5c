/*
 * Tests the camera screen's controls: zoom buttons and levels, the exposure and saturation bars,
 * the eclipse disc, the flash, orientation snapping, camera switching, and tap or motion focusing.
 * Each test starts MainActivity through TestDevice, drives views with touches, clicks or sensor
 * events, and then checks view text, filter fields and the Camera.Parameters the activity last
 * applied. Timed behaviour (held buttons, the switch spin, the autofocus timer) is driven by
 * TestDevice.idleFor and waitForTimers, so the assertions depend on those waits coming after the
 * touches.
 */
package com.velbelix.telescope;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbelix.telescope.support.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Turns on zoom in the started activity's camera parameters. Ratios are in hundredths, so
     * 100,200,400 means 1x, 2x and 4x, and max-zoom 2 is the highest index into that list.
     */
    private static MainActivity startWithZoomCamera() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        Camera.Parameters parameters = TestDevice.cameraParameters(activity);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,200,400");
        return activity;
    }

    /**
     * The asserted strings show the format: three decimals padded to width six, so 1.1 reads "
     * 1.100" and 10 reads "10.000".
     */
    private static String zoomText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtZoom)).getText().toString();
    }

    @Test
    public void holdingZoomButtonStepsAndRepeatsUntilReleased() throws Exception {
        MainActivity activity = startWithZoomCamera();
        View plus = activity.findViewById(R.id.plusZoomButton);

        // Pressing the plus button steps at once by 0.1, from 1.000 to 1.100, before any repeat
        // runs.
        TestDevice.touch(plus, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(" 1.100 X ZOOM", zoomText(activity));
        // Held for 750 ms, the repeat adds four more 0.1 steps and reaches 1.500.
        TestDevice.idleFor(750);
        assertEquals(" 1.500 X ZOOM", zoomText(activity));
        // Once released, no more repeats run, so a further second of idling leaves the label at
        // 1.500.
        TestDevice.touch(plus, MotionEvent.ACTION_UP, 5, 5);
        TestDevice.idleFor(1000);
        assertEquals(" 1.500 X ZOOM", zoomText(activity));
        // 1.5x is below the 2x ratio, so the hardware index stays 0 and all of the 1.5x comes from
        // the digital scale.
        assertEquals(0, TestDevice.cameraParameters(activity).getZoom());

        // Past the last hardware ratio (4x) the rest is scaled digitally: 10 / 4 = 2.5.
        activity.setZoomLevel(10.0f);
        assertEquals(2, TestDevice.cameraParameters(activity).getZoom());
        assertEquals("10.000 X ZOOM", zoomText(activity));
        // A requested 50x shows as 45x, so the level is capped at 45; with the 4x hardware ratio
        // that leaves 45 / 4 = 11.25 for the digital scale.
        activity.setZoomLevel(50.0f);
        assertEquals("45.000 X ZOOM", zoomText(activity));

        // From 1.0 a minus press keeps the label at 1.000, so 1x is the lower bound.
        activity.setZoomLevel(1.0f);
        View minus = activity.findViewById(R.id.minusZoomButton);
        TestDevice.touch(minus, MotionEvent.ACTION_DOWN, 5, 5);
        TestDevice.touch(minus, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(" 1.000 X ZOOM", zoomText(activity));
    }

    @Test
    public void exposureBarSetsFilterAndCameraAndFollowsStoredValue() throws Exception {
        // The stored 0.75 must show up as progress 75 as soon as the screen starts.
        Prefs.saveFloat(TestDevice.app(), "currentExp", 0.75f);
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        SeekBar bar = activity.findViewById(R.id.exposureSeekBar);
        assertEquals(75, bar.getProgress());

        // On this vertical bar a touch at y = 0, the top, gives the highest exposure: 1.5 in the
        // filter and compensation 6 on the camera.
        TestDevice.touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
        assertEquals(1.5f, activity.exposureFilter.exposure, 0.001f);
        assertEquals(6, TestDevice.cameraParameters(activity).getExposureCompensation());
        // Moving to the bottom edge, with no ACTION_UP, already gives -1.5 and compensation -6, so
        // values apply on every move and not only on release.
        TestDevice.touch(bar, MotionEvent.ACTION_MOVE, 5, bar.getHeight());
        assertEquals(-1.5f, activity.exposureValue, 0.001f);
        assertEquals(-6, TestDevice.cameraParameters(activity).getExposureCompensation());
    }

    @Test
    public void saturationBarSetsSaturationAndFollowsStoredValue() throws Exception {
        // A stored 0.5 shows as progress 25.
        Prefs.saveFloat(TestDevice.app(), "currentSat", 0.5f);
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        SeekBar bar = activity.findViewById(R.id.saturationSeekBar);
        assertEquals(25, bar.getProgress());

        // The checked points fit saturation = progress / 50 on a bar whose top gives 2.0: 25 is
        // 0.5, half-way is 1.0 and the top is 2.0.
        TestDevice.touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
        assertEquals(2.0f, activity.saturationFilter.saturation, 0.001f);
        // Releasing at half the bar's height gives the neutral 1.0.
        TestDevice.touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f);
        assertEquals(1.0f, activity.saturationValue, 0.001f);
    }

    @Test
    public void eclipseRadiusAndOpacityButtonsResizeAndFadeTheDisc() throws Exception {
        // The eclipse disc starts at half the screen width.
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        activity.findViewById(R.id.eclipseButton).performClick();
        View disc = activity.findViewById(R.id.eclipseView);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 2, disc.getLayoutParams().width);

        View radiusPlus = activity.findViewById(R.id.radiusPlusButton);
        // Holding radius-plus for 450 ms and then releasing grows the width from 0.50 to 0.52 of
        // the screen width; the int cast mirrors the truncation of the stored layout width.
        TestDevice.touch(radiusPlus, MotionEvent.ACTION_DOWN, 5, 5);
        TestDevice.idleFor(450);
        TestDevice.touch(radiusPlus, MotionEvent.ACTION_UP, 5, 5);
        assertEquals((int) (width * 0.52f), disc.getLayoutParams().width);

        View opacityMinus = activity.findViewById(R.id.opacityMinusButton);
        // The same hold on opacity-minus lowers the disc's alpha to 0.78.
        TestDevice.touch(opacityMinus, MotionEvent.ACTION_DOWN, 5, 5);
        TestDevice.idleFor(450);
        TestDevice.touch(opacityMinus, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0.78f, disc.getAlpha(), 0.001f);
    }

    @Test
    public void flashButtonTurnsTorchOnAndOffOrSaysThereIsNone() throws Exception {
        // The flash feature has to be set before start so the activity sees a flash when it is
        // created.
        shadowOf(TestDevice.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        ImageView flash = activity.findViewById(R.id.flashImageView);

        // Each click flips between torch and off and swaps the icon to match.
        flash.performClick();
        assertEquals("torch", TestDevice.cameraParameters(activity).getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals("off", TestDevice.cameraParameters(activity).getFlashMode());
        assertEquals(R.drawable.ic_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Turning the feature off only takes effect for a new activity, so a fresh one is launched
        // before clicking.
        shadowOf(TestDevice.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        activity = TestDevice.<MainActivity>launch().get();
        activity.findViewById(R.id.flashImageView).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceRotationIsKeptInRightAngles() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Gravity along the device's axes: turned 50 degrees gives 90, turned 340 gives 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-7.5f, 6.3f, 0}).build());
        // Each reading snaps to the nearest right angle: 50 degrees is 40 from 90 but 50 from 0,
        // so it gives 90; 340 is 20 from 0 and gives 0.
        assertEquals(90, activity.orientation);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3.35f, 9.21f, 0}).build());
        assertEquals(0, activity.orientation);
    }

    @Test
    public void switchButtonSpinsThenOpensNextCameraAndCanSwitchAgain() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        // The first Camera is kept so the test can check it is released after the switch.
        Camera back = activity.cameraController.getCamera();

        // The switch spins before it changes camera, so the test idles 1000 ms before checking.
        activity.switchCameraButton.performClick();
        TestDevice.idleFor(1000);
        // The back camera (id 0) has been released, camera 1 has been opened and the new camera is
        // previewing.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.cameraController.getCamera()).isPreviewing());

        // A second switch wraps back to id 0, and assertNotSame shows a new Camera object is
        // opened rather than the released one being reused.
        activity.switchCameraButton.performClick();
        TestDevice.idleFor(1000);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNotSame(back, activity.cameraController.getCamera());
    }

    @Test
    public void tapFocusesThereAndMotionRunsAnAutofocusPass() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        Camera camera = activity.cameraController.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // With one focus area allowed, a tap can set a focus area at the touched point.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        // The first child of layRoot is the preview view, the same one MainActivityTest casts to
        // GPUImageView.
        View preview = ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);

        // A down and up at (40, 60) counts as a tap on the preview.
        TestDevice.touch(preview, MotionEvent.ACTION_DOWN, 40, 60);
        TestDevice.touch(preview, MotionEvent.ACTION_UP, 40, 60);
        // The tap shows the focus marker, switches the focus mode to auto and sets exactly one
        // focus area.
        assertEquals(View.VISIBLE, activity.focusImage.getVisibility());
        assertEquals(R.drawable.focus, shadowOf(activity.focusImage.getDrawable()).getCreatedFromResId());
        assertEquals("auto", parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());

        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A flat reading followed by one with x moved by 2 counts as motion.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 0, 9.8f}).build());
        // A real sleep rather than a scheduler wait, because the motion check's timer runs on
        // wall-clock time.
        Thread.sleep(600);
        // Still moving when the timer's checks run.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        // While the device still reads as moving, the processing overlay is shown and no autofocus
        // has been asked for yet.
        TestDevice.idle();
        assertEquals(View.VISIBLE, activity.processingLayout.getVisibility());
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        // After the timer has waited 1100 ms for the device to settle, an autofocus pass is
        // requested.
        TestDevice.waitForTimers(1100);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A successful autofocus callback hides the processing overlay again.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.INVISIBLE, activity.processingLayout.getVisibility());
    }
}
