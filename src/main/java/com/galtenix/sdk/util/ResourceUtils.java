package com.galtenix.sdk.util;

/**
 * Looks resources up by name, so the SDK works whatever package merges its resources.
 */
public class ResourceUtils {

    private static int getIdentifier(String name, String type) {
        return Utils.getApp().getResources().getIdentifier(name, type, Utils.getApp().getPackageName());
    }

    public static int getLayoutIdByName(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdByName(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringIdByName(String name) {
        return getIdentifier(name, "string");
    }

    public static int getDrawableIdByName(String name) {
        return getIdentifier(name, "drawable");
    }
}
