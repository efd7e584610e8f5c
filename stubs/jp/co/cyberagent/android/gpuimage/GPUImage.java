/*
 * Stand-in for the GPU image library's renderer object that the preview view holds. It renders
 * nothing: setting up the camera starts the camera's preview.
 */
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

public class GPUImage {
    public void setUpCamera(Camera camera, int orientation, boolean flipHorizontal, boolean flipVertical) {
        camera.startPreview();
    }
}
