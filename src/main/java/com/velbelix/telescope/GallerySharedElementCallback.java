/*
 * Shared-element transition callback that stores the gallery activity taken from a holder and
 * overrides no callback methods.
 */
package com.velbelix.telescope;

import android.support.v4.app.SharedElementCallback;
import android.view.View;

import java.util.List;
import java.util.Map;

class GallerySharedElementCallback extends SharedElementCallback
{
    final GalleryActivity activity;

    GallerySharedElementCallback(GallerySharedElementCallbackActivityHolder holder)
    {
        // Copies the holder's activity reference at construction, so later changes to the holder's
        // field are not seen.
        this.activity = holder.activity;
    }
}
