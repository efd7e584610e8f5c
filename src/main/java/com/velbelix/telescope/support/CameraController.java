/*
 * Keeps one android.hardware.Camera open at a time and connects it to a GPUImageView for the
 * filtered preview, so setGpuImage must be called before openCamera. openCamera opens the device
 * chosen by cameraId, applies continuous-picture focus and any saved white balance for that id,
 * then passes the camera to GPUImage with a rotation derived from the display and mirroring for
 * front cameras. switchCamera releases the current camera and opens the next id. loadSettings must
 * run before openCamera for the stored id and white balances to take effect.
 */
package com.velbelix.telescope.support;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraController {
    private GPUImageView gpuImage;
    private Camera camera;
    private Activity activity;

    /**
     * Raw map from a boxed Integer camera id to a white-balance mode string; only ids 0 and 1 are
     * loaded and saved, and an empty string means the camera keeps its default.
     */
    private final HashMap whiteBalances = new HashMap<>();

    private int cameraId = 0;
    public final int cameraCount;

    public CameraController(Activity activity) {
        this.activity = activity;
        cameraCount = Camera.getNumberOfCameras();
    }

    public void setGpuImage(GPUImageView gpuImage) {
        this.gpuImage = gpuImage;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Clearing the callback and releasing sit in separate try blocks, so release still runs if the
     * first step throws; nulling the field makes repeat calls do nothing.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            camera = null;
        }
    }

    public void switchCamera() {
        if (cameraCount <= 1) {
            return;
        }

        releaseCamera();

        // Wraps around: with three cameras, id 2 becomes 0.
        cameraId = (cameraId + 1) % cameraCount;

        openCamera();
    }

    public void openCamera() {
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
            // Camera.open threw before the assignment, so camera keeps its previous value, which
            // is null after releaseCamera.
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        if ((parameters.getSupportedFocusModes() != null) && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        if (supportsWhiteBalance() && (whiteBalances.get(cameraId) != null) && !((String) whiteBalances.get(cameraId)).isEmpty()) {
            parameters.setWhiteBalance((String) whiteBalances.get(cameraId));
        }

        camera.setParameters(parameters);

        int orientation = getPreviewOrientation(activity, cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Front-facing previews are mirrored horizontally.
        boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        gpuImage.getGPUImage().setUpCamera(camera, orientation, flipHorizontal, false);
    }

    public int getPreviewOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera mounted at 270 with the display at 90 gives (270+90)%360 = 0; back
            // camera mounted at 90 with the display at 0 gives (90-0+360)%360 = 90, where the +360
            // keeps the result non-negative.
            result = (info.orientation + degrees) % 360;
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Any exception, including one from a null camera, is printed and ignored; passing null focus
     * areas drops custom areas only when the camera supports them.
     */
    public void setContinuousVideoFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContinuousPictureFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False with no open camera, with a null or empty mode list, or when reading the parameters
     * throws.
     */
    public boolean supportsWhiteBalance() {
        if (camera != null) {
            try {
                List<String> modes = camera.getParameters().getSupportedWhiteBalance();
                return (modes != null) && (modes.size() > 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * A null map entry is skipped by Prefs.saveString, so the value already stored for that camera
     * stays.
     */
    public void saveSettings(Context context) {
        Prefs.saveString(context, "currentWhiteBalanceCam0", (String) whiteBalances.get(0));
        Prefs.saveString(context, "currentWhiteBalanceCam1", (String) whiteBalances.get(1));
        Prefs.saveInt(context, "currentCameraId", cameraId);
    }

    public void loadSettings(Context context) {
        whiteBalances.put(0, Prefs.loadString(context, "currentWhiteBalanceCam0", ""));
        whiteBalances.put(1, Prefs.loadString(context, "currentWhiteBalanceCam1", ""));
        cameraId = Prefs.loadInt(context, "currentCameraId", 0);
    }
}
