/*
 * Turns accelerometer and magnetometer readings into a compass heading from 0 to under 360
 * degrees. Each event smooths that sensor's vector. When the two smoothed vectors yield a rotation
 * matrix, the heading is recomputed, sent to the heading listener, animated on the compass image
 * and written to the labels. The image, labels and listeners may be null. register starts the
 * events and unregister stops them.
 */
package com.velbelix.telescope.widgets;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class CompassSensor implements SensorEventListener {
    private SensorManager sensorManager;

    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Smoothed vectors start at zero, so the first readings are pulled strongly toward zero until
     * the filter settles.
     */
    private float[] accelValues = new float[3];
    private float[] magValues = new float[3];

    private float azimuth = 0;
    /**
     * The heading the image was last animated to, used to pick the shorter turn.
     */
    private float lastAzimuth = 0;

    private ImageView compassImage;
    private TextView headingText;
    private TextView degreesText;

    private SensorAccuracyListener accuracyListener;
    private HeadingListener headingListener;

    public CompassSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void register() {
        // The accelerometer is sampled at game rate and the magnetometer at UI rate, and both
        // deliver to onSensorChanged.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    private void rotateImage() {
        if (compassImage == null) {
            return;
        }

        // Animates from the previous heading to the new one the short way: across north, 359 to 1
        // turns 2 degrees. The angles are negated so the image turns against the device.
        float turn = (azimuth - lastAzimuth + 540) % 360 - 180;
        Animation anim = new RotateAnimation(-azimuth + turn, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        lastAzimuth = azimuth;
        anim.setDuration(500);
        anim.setRepeatCount(0);
        // Holds the image at -azimuth after the 500 ms animation, so the next animation starts
        // from the angle on screen.
        anim.setFillAfter(true);

        compassImage.startAnimation(anim);
    }

    private void updateLabels() {
        if (headingText != null) {
            // The cast truncates, so 359.8 shows as 359°.
            headingText.setText(String.format("%d°%s", (int) azimuth, getDirection()));
        }

        if (degreesText != null) {
            degreesText.setText(String.format("%d°", (int) azimuth));
        }
    }

    public String getDirection() {
        String direction;

        // Cardinal bands are 20 degrees wide and diagonal bands 60, with the edges going to the
        // cardinal point: 10 is N and 10.5 is NE. A value in no band, such as NaN, falls back to
        // N.
        if (azimuth >= 0 && azimuth <= 10 || (azimuth <= 360 && azimuth >= 350)) {
            direction = "N";
        } else if (azimuth > 10 && azimuth < 80) {
            direction = "NE";
        } else if (azimuth >= 80 && azimuth <= 100) {
            direction = "E";
        } else if (azimuth > 100 && azimuth < 170) {
            direction = "SE";
        } else if (azimuth >= 170 && azimuth <= 190) {
            direction = "S";
        } else if (azimuth > 190 && azimuth < 260) {
            direction = "SW";
        } else if (azimuth >= 260 && azimuth <= 280) {
            direction = "W";
        } else if (azimuth > 280 && azimuth < 350) {
            direction = "NW";
        } else {
            direction = "N";
        }

        return direction;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each reading adds 3% and the running value keeps 97%, so after a step change about 95%
        // of the new value is reached after 100 events.
        final float alpha = 0.97f;

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelValues[0] = alpha * accelValues[0] + (1 - alpha) * event.values[0];
            accelValues[1] = alpha * accelValues[1] + (1 - alpha) * event.values[1];
            accelValues[2] = alpha * accelValues[2] + (1 - alpha) * event.values[2];
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magValues[0] = alpha * magValues[0] + (1 - alpha) * event.values[0];
            magValues[1] = alpha * magValues[1] + (1 - alpha) * event.values[1];
            magValues[2] = alpha * magValues[2] + (1 - alpha) * event.values[2];
        }

        float[] R = new float[9];
        float[] I = new float[9];
        // Fails while the smoothed gravity is too small, as before the accelerometer average
        // builds up; nothing is updated then.
        boolean success = SensorManager.getRotationMatrix(R, I, accelValues, magValues);
        if (success) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(R, orientation);

            azimuth = (float) Math.toDegrees(orientation[0]);
            // The azimuth from getOrientation lies between -180 and 180 degrees; adding 360 and
            // taking the remainder maps -90 to 270.
            azimuth = (azimuth + 360) % 360;

            if (headingListener != null) {
                headingListener.onHeadingChanged(azimuth);
            }
            rotateImage();
            updateLabels();
        }
    }

    public float getAzimuth() {
        return azimuth;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are only passed on and do not affect the heading.
        if (accuracyListener != null) {
            accuracyListener.onSensorAccuracyChanged(sensor, accuracy);
        }
    }

    public void setCompassImage(ImageView compassImage) {
        this.compassImage = compassImage;
    }

    public void setAccuracyListener(SensorAccuracyListener accuracyListener) {
        this.accuracyListener = accuracyListener;
    }

    public void setHeadingListener(HeadingListener headingListener) {
        this.headingListener = headingListener;
    }
}
