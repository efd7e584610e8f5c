package com.velbelix.telescope;

/**
 * Hands the gallery to GallerySharedElementCallback.
 */
class GallerySharedElementCallbackActivityHolder {
    GalleryActivity activity;
}
