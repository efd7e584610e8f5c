/*
 * Stand-in for the GPU image library's saturation filter: keeps its saturation value.
 */
package jp.co.cyberagent.android.gpuimage;

public class q extends g {
    public float saturation;

    public q(float saturation) {
        this.saturation = saturation;
    }

    public void a(float saturation) {
        this.saturation = saturation;
    }
}
