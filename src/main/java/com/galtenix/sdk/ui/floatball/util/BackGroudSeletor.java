/*
 * Loads a drawable from the app's package by resource name, with no theme; an unknown name gives
 * id 0, which getDrawable rejects.
 */
package com.galtenix.sdk.ui.floatball.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The SDK's drawables by name.
 */
public class BackGroudSeletor {

    public static Drawable getdrawble(String name, Context context) {
        return context.getResources().getDrawable(
                context.getResources().getIdentifier(name, "drawable", context.getPackageName()), null);
    }
}
