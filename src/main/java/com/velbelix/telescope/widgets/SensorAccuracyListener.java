package com.velbelix.telescope.widgets;

import android.hardware.Sensor;

/**
 * Relays onAccuracyChanged for either compass sensor. The accuracy is a SensorManager status
 * value.
 */
public interface SensorAccuracyListener {
    void onAccuracyChanged2(Sensor sensor, int accuracy);
}
