/*
 * Stand-in for the GPU image library's transform filter: keeps its 4x4 transform matrix.
 */
package jp.co.cyberagent.android.gpuimage;

public class r extends g {
    public float[] transform;

    public void a(float[] transform) {
        this.transform = transform;
    }
}
