/*
 * Shows the photos and videos that PhotoStore holds as a three-column grid, loading each thumbnail
 * with Glide from the store's URI at that position. A tap records the position in previewIndex and
 * loads the same item into a full-size overlay. The delete button then removes that file from
 * disk, drops it from the store and tells the adapter, so the grid and the store keep the same
 * order. The adapter keeps no list of its own and reads the count and each URI from the store on
 * every call.
 */
package com.velbelix.telescope;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velbelix.telescope.support.DensityUtils;
import com.velbelix.telescope.support.GridSpacingDecoration;
import com.velbelix.telescope.support.PhotoStore;

import java.io.File;

/**
 * A grid of the saved photos and videos. A tap shows the item full size, where it can be deleted
 * from disk and from the store.
 */
public class GalleryActivity extends AppCompatActivity {
    private static final int spanCount = 3;

    /**
     * Kept as a field so deleteShownItem can report the removed position to the grid.
     */
    private RecyclerView.Adapter<ItemHolder> adapter;
    private View previewLayout;
    private ImageView previewImage;
    /**
     * Position in PhotoStore of the item in the overlay; set by showItem and read by
     * deleteShownItem.
     */
    private int previewIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        GallerySharedElementCallbackActivityHolder holder = new GallerySharedElementCallbackActivityHolder();
        holder.activity = this;
        ActivityCompat.setExitSharedElementCallback(this, new GallerySharedElementCallback(holder));

        previewLayout = findViewById(R.id.previewLayout);
        previewImage = findViewById(R.id.previewImage);
        findViewById(R.id.deleteButton).setOnClickListener(view -> deleteShownItem());

        RecyclerView grid = findViewById(R.id.galleryGrid);
        grid.setLayoutManager(new GridLayoutManager(this, spanCount));
        grid.addItemDecoration(new GridSpacingDecoration(spanCount, DensityUtils.dpToPx(4), true));
        adapter = new Adapter();
        grid.setAdapter(adapter);
    }

    private void showItem(int index) {
        previewIndex = index;
        Glide.with(this).load(PhotoStore.getInstance().getUri(index)).into(previewImage);
        previewLayout.setVisibility(View.VISIBLE);
    }

    private void deleteShownItem() {
        PhotoStore store = PhotoStore.getInstance();
        // The file is deleted first, while its path can still be read at previewIndex; after
        // removeAt that index names the next item.
        new File(store.getPath(previewIndex)).delete();
        store.removeAt(previewIndex);
        // Only the cells after the removed one shift, and the store already reports one fewer item
        // when the grid asks.
        adapter.notifyItemRemoved(previewIndex);
        previewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the full-size view first.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.thumbnailImage);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Glide.with(GalleryActivity.this).load(PhotoStore.getInstance().getUri(position)).centerCrop().into(holder.image);
            // The position is read from the holder when the cell is clicked, not the bound one, so
            // a cell that shifted after a deletion still opens the item it now shows.
            holder.itemView.setOnClickListener(view -> showItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return PhotoStore.getInstance().size();
        }
    }
}
