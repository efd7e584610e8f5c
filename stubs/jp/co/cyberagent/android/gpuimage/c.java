/*
 * Stand-in for the GPU image library's exposure filter: keeps its exposure value.
 */
package jp.co.cyberagent.android.gpuimage;

public class c extends g {
    public float exposure;

    public c(float exposure) {
        this.exposure = exposure;
    }

    public void a(float exposure) {
        this.exposure = exposure;
    }
}
