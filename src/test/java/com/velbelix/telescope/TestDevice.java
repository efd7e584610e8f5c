package com.velbelix.telescope;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device of the tests: Robolectric's shadows given a back and a front camera, an
 * accelerometer and a magnetometer, and the permissions a user grants; the app is started from
 * its launcher entry.
 */
final class TestDevice {
    static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    static void addHardware() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);

        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Adds the hardware, grants the permissions and starts the app from the launcher. */
    static MainActivity start(String... permissions) throws Exception {
        addHardware();
        grant(permissions);
        return TestDevice.<MainActivity>launch().get();
    }

    /**
     * Starts the launcher activity of the manifest, as the launcher does, and lets it settle. As
     * on a device, an activity that finished while resuming never gets its window shown.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        if (!controller.get().isFinishing()) {
            controller.visible();
        }
        idle();
        return controller;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static File mediaFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Telescope");
    }

    /** Puts empty files of these names into the app's media folder, as earlier captures would. */
    static void saveMedia(String... names) throws java.io.IOException {
        mediaFolder().mkdirs();
        for (String name : names) {
            new File(mediaFolder(), name).createNewFile();
        }
    }

    static Camera.Parameters cameraParameters(MainActivity activity) {
        return activity.cameraController.getCamera().getParameters();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's java.util.Timer tasks run in real time, then runs what they posted. */
    static void waitForTimers(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** Waits up to five seconds for Glide's threads to give the view its image, and returns it. */
    static Drawable waitForImage(ImageView view) throws InterruptedException {
        for (int wait = 0; wait < 50 && view.getDrawable() == null; wait++) {
            waitForTimers(100);
        }
        return view.getDrawable();
    }
}
