/*
 * Tests the gallery opened from the camera screen: two saved files show up as a grid of square
 * cells, a cell opens a preview, and deleting from the preview removes the file from disk and from
 * the list. The grid is measured and laid out by hand at 320 by 470 px, and laid out again after
 * the delete so the adapter's change is reflected.
 */
package com.velbelix.telescope;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Test
    public void showsSavedItemsAndDeletesOneFromDiskAndList() throws Exception {
        TestDevice.saveMedia("1.jpg", "VID_2.mp4");
        MainActivity main = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);

        // The click only records the intent, so the gallery activity is built from that intent by
        // hand.
        main.findViewById(R.id.imgGallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.galleryGrid);
        // The grid gets exact measure specs so it lays out its children before any count is read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(0);
        // Each cell must be square: its height equals its width.
        assertEquals(cell.getWidth(), cell.getHeight());

        cell.performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.previewLayout).getVisibility());
        assertNotNull(TestDevice.waitForImage(gallery.findViewById(R.id.previewImage)));
        gallery.findViewById(R.id.deleteButton).performClick();
        // Idling lets the delete finish, and the second layout makes the grid reflect it before
        // the counts are checked.
        TestDevice.idle();
        grid.layout(0, 0, 320, 470);

        assertEquals(View.GONE, gallery.findViewById(R.id.previewLayout).getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, TestDevice.mediaFolder().listFiles().length);
    }
}
