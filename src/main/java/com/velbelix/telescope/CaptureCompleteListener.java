package com.velbelix.telescope;

import com.velbelix.telescope.support.PhotoStore;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Adds the saved photo to the store, then updates the counters and the gallery thumbnail with the
 * flash animation.
 */
class CaptureCompleteListener implements GPUImageView.OnPictureSavedListener {
    final MainActivity activity;

    CaptureCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureSaved(File file) {
        PhotoStore.getInstance().addImage(file);
        activity.updateCounters();
        activity.updateGalleryThumbnail(true);
    }
}
