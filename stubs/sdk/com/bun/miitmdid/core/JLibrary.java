// Stand-in for the phone vendor's OAID service (MSA), which no registry serves: its native library loader.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /**
     * The real service loads its native library here; the stand-in has none to load.
     */
    public static void InitEntry(Context context) {
    }
}
