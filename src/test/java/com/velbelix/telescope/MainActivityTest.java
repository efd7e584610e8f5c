/*
 * Tests MainActivity as a whole: the preview's filter chain and media counters on start, the panel
 * toggles and their permission gating, the compass and its turn animation, settings that survive a
 * restart, and refused storage with the order in which back closes things. Most tests start the
 * activity through TestDevice with camera and storage granted. The settings test drives the
 * lifecycle itself through an ActivityController so that pause and destroy run before a second
 * launch.
 */
package com.velbelix.telescope;

import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelix.telescope.widgets.CompassSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;


import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launcherOpensCameraScreenWithPreviewAndCounters() throws Exception {
        // Two .jpg files and one VID_ .mp4 should be counted as 2 photos and 1 video, and a count
        // of one uses the singular "VIDEO".
        TestDevice.saveMedia("1.jpg", "2.jpg", "VID_1.mp4");

        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);

        assertTrue(shadowOf(activity.cameraController.getCamera()).isPreviewing());
        GPUImageView preview = (GPUImageView) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        // The preview's group must run transform, exposure, saturation and then the movie writer,
        // in that order.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) preview.filter).filters;
        assertEquals(Arrays.asList(GPUImageTransformFilter.class, GPUImageExposureFilter.class,
                        GPUImageSaturationFilter.class, GPUImageMovieWriter.class),
                Arrays.asList(chain.get(0).getClass(), chain.get(1).getClass(), chain.get(2).getClass(), chain.get(3).getClass()));
        assertEquals("2 PHOTOS", text(activity, R.id.photosTextView));
        assertEquals("1 VIDEO", text(activity, R.id.videosTextView));
    }

    @Test
    public void togglesShowAndHideWhatTheyGovern() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);

        // The grid toggle shows the grid, the horizontal grid and the compass together; a second
        // click hides the compass as INVISIBLE.
        activity.findViewById(R.id.gridButton).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.gridLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.horizontalGrid));
        assertEquals(View.VISIBLE, visibility(activity, R.id.compassLayout));
        activity.findViewById(R.id.gridButton).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.compassLayout));

        // The eclipse toggle also brings up the zoom buttons; turning it off hides the eclipse
        // panel as GONE, not INVISIBLE.
        activity.findViewById(R.id.eclipseButton).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.eclipseLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.zoomButtons));
        activity.findViewById(R.id.eclipseButton).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.eclipseLayout));

        // Without the location permission the buttons ask for it; granting it toggles the panel.
        activity.findViewById(R.id.sunMoonButton).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.sunMoonLayout));
        TestDevice.grant(TestDevice.LOCATION);
        // 0, 0 are PERMISSION_GRANTED for both location permissions.
        activity.onRequestPermissionsResult(101, TestDevice.LOCATION, new int[]{0, 0});
        TestDevice.idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.sunMoonLayout));
        // No fix has arrived yet, so the panel shows its waiting text.
        assertEquals(View.VISIBLE, visibility(activity, R.id.waitingForLocationTextView));

        activity.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.infoLayout));
        // The info panel, like the sun/moon panel, waits for a location first.
        assertEquals(View.VISIBLE, visibility(activity, R.id.waitingForInfoLocationTextView));
        activity.findViewById(R.id.infoButton).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.infoLayout));
    }

    @Test
    public void compassTurnsAndLowAccuracyShowsCalibratePanel() throws Exception {
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        activity.findViewById(R.id.gridButton).performClick();

        SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        CompassSensor compass = null;
        // The compass is found among the listeners registered with the SensorManager.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            if (listener instanceof CompassSensor) {
                compass = (CompassSensor) listener;
            }
        }
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Low magnetometer accuracy opens the calibrate panel, and its close button hides it as
        // GONE.
        compass.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(View.VISIBLE, visibility(activity, R.id.calibrateLayout));
        activity.findViewById(R.id.closeCalibrateButton).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.calibrateLayout));

        // Lying flat with the field pointing east: the heading is 270 degrees, west.
        for (int i = 0; i < 200; i++) {
            // Each pass sends one flat accelerometer reading and one magnetometer reading.
            compass.onSensorChanged(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.8f}).build());
            compass.onSensorChanged(SensorEventBuilder.newBuilder(
                    magnetometer, new float[]{30, 0, -40}).build());
        }
        // The heading is allowed to be within 1 degree of 270.
        assertEquals(270, compass.getAzimuth(), 1);
        assertEquals("W", compass.getDirection());
        // The grid's compass text follows the heading without the sun/moon overlay.
        assertEquals(String.format("%d\u00b0", (int) compass.getAzimuth()), text(activity, R.id.compassAzimuthTextView));
        assertEquals("W", text(activity, R.id.compassDirectionTextView));

        // From about 350 degrees across north to about 10, the image turns the short way.
        for (int i = 0; i < 300; i++) {
            // 300 readings with x = 5 bring the heading to about 350 degrees.
            compass.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[]{5, 30, -40}).build());
        }
        // Then readings with x = -5 are fed until the heading falls to 180 or below, just past
        // north.
        while (compass.getAzimuth() > 180) {
            compass.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[]{-5, 30, -40}).build());
        }
        // This is the rotation the compass image is running after the crossing.
        Animation turn = activity.findViewById(R.id.compassImageView).getAnimation();
        Transformation halfway = new Transformation();
        // Sampled 250 ms after a start at 0, for a pure rotation MSCALE_X is the cosine of the
        // angle; above 0.99 means within about 8.1 degrees of 0 (cos 8.1 degrees is about 0.990),
        // so the turn goes through north rather than swinging round through 180.
        turn.setStartTime(0);
        turn.getTransformation(250, halfway);
        float[] matrix = new float[9];
        halfway.getMatrix().getValues(matrix);
        assertTrue("cosine of the halfway angle: " + matrix[Matrix.MSCALE_X], matrix[Matrix.MSCALE_X] > 0.99f);
    }

    @Test
    public void settingsWrittenOnPauseComeBackOnNextStart() throws Exception {
        TestDevice.addHardware();
        TestDevice.grant(TestDevice.CAMERA_AND_STORAGE);
        // Launched through a controller so the test can pause, stop and destroy it; the settings
        // are expected to be written on pause.
        ActivityController<MainActivity> first = TestDevice.launch();
        MainActivity activity = first.get();
        activity.findViewById(R.id.gridButton).performClick();
        activity.findViewById(R.id.btnEffect).performClick();
        activity.setExposure(0.75f);
        activity.setSaturation(1.5f);
        activity.findViewById(R.id.focusButton).performClick();
        first.pause().stop().destroy();

        // A second launch reads them back: the grid is visible, autofocus is off and the exposure,
        // saturation and filter values match.
        MainActivity next = TestDevice.<MainActivity>launch().get();
        assertEquals(View.VISIBLE, visibility(next, R.id.gridLayout));
        assertFalse(next.autoFocusEnabled);
        assertEquals(0.75f, next.exposureValue, 0.001f);
        assertEquals(1.5f, next.saturationValue, 0.001f);
        assertEquals(0.75f, next.exposureFilter.exposure, 0.001f);
        // The effect toggle comes back as the lit red light icon.
        assertEquals(R.drawable.red_light_on, shadowOf(((ImageView) next.findViewById(R.id.redLight)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedStorageShowsWarningAndBackClosesPanelsInTurn() throws Exception {
        // Only the camera is granted, so taking a photo must ask for storage.
        MainActivity activity = TestDevice.start(android.Manifest.permission.CAMERA);
        TestDevice.grant(TestDevice.LOCATION);

        activity.findViewById(R.id.photoButton).performClick();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, so the warning panel appears with the capture text.
        activity.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(View.VISIBLE, visibility(activity, R.id.layInfo));
        assertEquals(activity.getString(R.string.capture_permission), text(activity, R.id.txtInfo));
        ((ViewGroup) activity.findViewById(R.id.layInfo)).getChildAt(1).performClick();
        // The panel's second child hides the panel and opens this app's details page in Settings.
        assertEquals(View.GONE, visibility(activity, R.id.layInfo));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velbelix.telescope", settings.getData().toString());

        // Camera granted (0) but storage denied (-1) switches the warning to the recording text.
        activity.onRequestPermissionsResult(200, TestDevice.CAMERA_AND_STORAGE, new int[]{0, -1});
        assertEquals(activity.getString(R.string.record_permission), text(activity, R.id.txtInfo));
        activity.findViewById(R.id.infoButton).performClick();

        // Back closes the warning first, then the info panel, and only the third press finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.layInfo));
        assertEquals(View.VISIBLE, visibility(activity, R.id.infoLayout));
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.infoLayout));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
