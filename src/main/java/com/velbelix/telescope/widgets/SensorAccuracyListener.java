package com.velbelix.telescope.widgets;

import android.hardware.Sensor;

/**
 * Relays onAccuracyChanged for either compass sensor. The accuracy is a SensorManager status
 * value.
 */
public interface SensorAccuracyListener {
    void onSensorAccuracyChanged(Sensor sensor, int accuracy);
}
