/*
 * Stores and reads app settings in one private SharedPreferences file, picking the typed put or
 * get from the Java type of the value passed in.
 */
package com.dorrara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings store over SharedPreferences that keeps the type of each value.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            // Any other type, e.g. a Long or a Float, is stored as its text, and null is stored as
            // the text "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply returns at once and writes in the background, and a get made right afterwards
        // already sees the new value.
        editor.apply();
    }

    /**
     * Returns the stored value of the same type as defaultObject, or defaultObject when absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // A key stored under another type makes the typed getter throw ClassCastException.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
