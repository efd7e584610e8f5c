/*
 * Stand-in for the GPU image library's transform filter: keeps its 4x4 transform matrix.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {
    public float[] transform;

    public void setTransform3D(float[] transform) {
        this.transform = transform;
    }
}
