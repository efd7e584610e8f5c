/*
 * Process-wide singleton list of absolute paths in the app's folder under the public Pictures
 * directory, with counts of image and non-image entries. reload rebuilds the list from disk and
 * creates the folder if it is missing. addImage, addOther and removeAt change the list and
 * counters in memory only and touch no files. getLastUri returns the final entry of the list.
 */
package com.velbelix.telescope.support;

import android.os.Environment;
import android.util.Log;

import com.velbelix.telescope.NVApplication;
import com.velbelix.telescope.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoStore {
    private ArrayList paths = new ArrayList<>();
    private static PhotoStore instance = null;

    private int imageCount;
    private int otherCount;

    public static PhotoStore getInstance() {
        if (instance == null) {
            instance = new PhotoStore();
        }
        return instance;
    }

    public void reload() {
        paths.clear();
        imageCount = 0;
        otherCount = 0;

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                NVApplication.getAppContext().getString(R.string.folder_name));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // listFiles returns null when the folder cannot be listed, which leaves the store empty;
        // otherwise entries follow the order listFiles gives.
        File[] files = mediaStorageDir.listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
                if (isImageFile(file.getAbsolutePath())) {
                    imageCount++;
                } else {
                    otherCount++;
                }
            }
        }
    }

    public void addImage(File path) {
        Log.d("NarKira", "uri = " + path.toString());
        paths.add(path.toString());
        imageCount++;
    }

    public void addOther(File path) {
        Log.d("NarKira", "uri = " + path.getAbsolutePath());
        paths.add(path.getAbsolutePath());
        otherCount++;
    }

    /**
     * The path's suffix decides which counter drops, and the index must be in range or ArrayList
     * throws.
     */
    public void removeAt(int index) {
        String path = (String) paths.get(index);
        paths.remove(index);
        if (isImageFile(path)) {
            imageCount--;
        } else {
            otherCount--;
        }
    }

    public String getLastUri() {
        return getUri(paths.size() - 1);
    }

    /**
     * Only an empty list returns null; any other out-of-range index throws.
     */
    public String getUri(int index) {
        if (paths.isEmpty()) {
            return null;
        }
        return "file:///" + paths.get(index);
    }

    public String getPath(int index) {
        if (paths.isEmpty() || (index >= paths.size())) {
            return null;
        }
        return (String) paths.get(index);
    }

    /**
     * The suffix test is case-sensitive, so a name ending in JPG counts as other.
     */
    public static boolean isImageFile(String path) {
        return path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg");
    }

    public int size() {
        return paths.size();
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getOtherCount() {
        return otherCount;
    }
}
