// Stand-in for the phone vendor's OAID service (MSA), which no registry serves. The stand-in device
// supports OAID: it makes one the first time and keeps it in its own preferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        SharedPreferences device = context.getSharedPreferences("stand_in_device", Context.MODE_PRIVATE);
        final String oaid;
        if (device.contains("oaid")) {
            oaid = device.getString("oaid", "");
        } else {
            oaid = UUID.randomUUID().toString();
            device.edit().putString("oaid", oaid).commit();
        }
        listener.OnSupport(isGetOAID, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
