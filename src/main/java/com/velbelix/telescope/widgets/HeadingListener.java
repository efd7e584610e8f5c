/*
 * Callback that receives each new compass heading in degrees from CompassSensor.
 */
package com.velbelix.telescope.widgets;

public interface HeadingListener {
    void onHeadingChanged(float newHeading);
}
