/*
 * Wraps one private SharedPreferences file by name and stores strings only. Each getInstance call
 * builds a new wrapper over the same named file.
 */
package com.galtenix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private final SharedPreferences mSharedPreferences;

    private SPUtils(String spName) {
        mSharedPreferences = Utils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String spName) {
        return new SPUtils(spName);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    /**
     * @return the value, or "" when the key is absent
     */
    public String getString(String key) {
        // An absent key reads as "", so an empty stored value and a missing one look the same.
        return mSharedPreferences.getString(key, "");
    }
}
