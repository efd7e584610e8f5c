/*
 * Shared, synchronized cache of typefaces loaded from assets under fonts/, keyed by the given file
 * name.
 */
package com.velbelix.telescope.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable cache = new Hashtable();

    public static Typeface loadTypeface(Context context, String assetName) {
        synchronized (cache) {
            if (assetName == null || assetName.length() == 0) {
                return null;
            } else if (!cache.containsKey(assetName)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetName);
                    cache.put(assetName, t);
                } catch (Exception e) {
                    Log.e("Info", "Could not get typeface '" + assetName + "' because " + e.getMessage());
                    // Failed loads are not cached, so a later call tries again; a null or empty
                    // name returns null without any lookup.
                    return null;
                }
            }

            return (Typeface) cache.get(assetName);
        }
    }
 }
