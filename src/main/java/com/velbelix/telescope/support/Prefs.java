/*
 * Thin wrappers over one private SharedPreferences file named Telescope, with a save/load pair for
 * String and for each primitive type used. Each save opens an editor, writes a single key and
 * calls apply, which updates memory at once and writes to disk in the background. Each load
 * returns the supplied default when the key is absent.
 */
package com.velbelix.telescope.support;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static void saveString(Context context, String id, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // A null value writes nothing, so any string stored earlier under id stays in place and is
        // not removed.
        if (value != null) {
            editor.putString(id, value);
        }

        editor.apply();
    }

    /**
     * Returns defValue when id was never saved; CameraController passes an empty default, which it
     * reads as no white balance.
     */
    public static String loadString(Context context, String id, String defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        return sharedPref.getString(id, defValue);
    }

    public static void saveBoolean(Context context, String id, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(id, value);

        editor.apply();
    }

    public static boolean loadBoolean(Context context, String id, boolean defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(id, defValue);
    }

    public static void saveInt(Context context, String id, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(id, value);

        editor.apply();
    }

    /**
     * Like the other getters, this throws ClassCastException when id was stored with a different
     * type.
     */
    public static int loadInt(Context context, String id, int defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        return sharedPref.getInt(id, defValue);
    }

    public static void saveLong(Context context, String id, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(id, value);

        editor.apply();
    }

    public static long loadLong(Context context, String id, long defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        return sharedPref.getLong(id, defValue);
    }

    public static void saveFloat(Context context, String id, float value) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putFloat(id, value);

        editor.apply();
    }

    public static float loadFloat(Context context, String id, float defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE);
        return sharedPref.getFloat(id, defValue);
    }
}
