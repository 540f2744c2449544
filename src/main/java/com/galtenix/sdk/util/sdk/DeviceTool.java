/*
 * Gathers device identifiers and environment facts: the device ID (IMEI), MEID, ICCID, ANDROID_ID,
 * OAID, phone number, WebView user agent and an emulator flag. It also derives a device UUID from
 * them. Most getters use three lookup levels: a static in-memory field, then a private
 * SharedPreferences store through readCache and writeCache, then the platform API, with isInvalid
 * deciding at each level whether a value counts. getDeviceUUID builds on the other getters and
 * persists its result both in the preferences and in a file on external storage. The OAID only
 * appears once the listener that loadOAID registers has stored it.
 */
package com.galtenix.sdk.util.sdk;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.galtenix.sdk.util.FileIOUtils;
import com.galtenix.sdk.util.FileUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.other.EmulatorDetect;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceTool {
    /**
     * Each s_ field holds the in-memory copy of one identifier. It starts as "", which isInvalid
     * rejects, so the first call falls through to the preferences and then the platform API.
     */
    private static String s_MEID = "";
    private static String s_androidId = "";
    private static String s_deviceId = "";
    private static String s_deviceUUID = "";
    private static String s_oaid = "";
    private static String s_simSerialNumber = "";
    /**
     * Relative path appended to the external storage root by the UUID file helpers, so the file
     * sits outside the app's private directories.
     */
    private static String uuidFilePath = File.separator + "lotosdk" + File.separator + "data" + File.separator + "uuid";
    private static String sIsVM = "";
    private static String userAgent = "";

    /**
     * Both steps catch and log their own failures, so a failed JLibrary.InitEntry still lets
     * InitSdk run. Catching Throwable also absorbs errors such as a missing class or native
     * library, which Exception would not catch.
     */
    public static void loadOAID(final Application application) {
        try {
            JLibrary.InitEntry(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int code = MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // The OAID is stored only when the supplier is non-null and reports support.
                    // Until this runs, getOaid can answer only from the preferences, so it returns
                    // "" on a first launch.
                    if (idSupplier != null && b) {
                        String oaid = idSupplier.getOAID();
                        writeCache(application, "s_oaid", oaid);
                        s_oaid = oaid;
                        LogUtils.i("listener#OAID: " + oaid);
                    } else {
                        LogUtils.i("listener null");
                    }
                }
            });
            // The init return code is only logged. Success or failure shows up solely through the
            // listener having stored a value.
            LogUtils.i("initMSASDK#code: " + code);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    static String getOaid(Context context) {
        // Uses isInvalid rather than isInvalidOAID, so an all-zero OAID that contains dashes
        // passes here. getDeviceUUID applies the stricter isInvalidOAID check.
        if (isInvalid(s_oaid)) {
            try {
                s_oaid = readCache(context, "s_oaid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isInvalid(s_oaid) ? "" : s_oaid;
    }

    /**
     * These no-argument variants forward the application context from Utils.getApp() to the
     * context-taking getters, so they share the same static fields and cache.
     */
    public static String getDeviceId() {
        return getDeviceId(Utils.getApp().getApplicationContext());
    }

    public static String getAndroidId() {
        return getAndroidId(Utils.getApp().getApplicationContext());
    }

    public static String getICCID() {
        return getICCID(Utils.getApp().getApplicationContext());
    }

    public static String getDeviceUUID() {
        return getDeviceUUID(Utils.getApp().getApplicationContext());
    }

    public static String getMEID() {
        return getMEID(Utils.getApp().getApplicationContext());
    }

    public static String getOaid() {
        return getOaid(Utils.getApp().getApplicationContext());
    }

    public static String getUserAgent() {
        // The user agent is computed once and then held only in memory. From API 17 the static
        // WebSettings call avoids constructing a WebView; older versions need a WebView instance
        // to read the string.
        if (Utils.isSpace(userAgent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(Utils.getApp());
            } else {
                userAgent = new WebView(Utils.getApp()).getSettings().getUserAgentString();
            }
        }
        return userAgent;
    }
    public static String getLine1Number() {
        return getLine1Number(Utils.getApp().getApplicationContext());
    }

    public static String isEmulator() {
        return isEmulator(Utils.getApp());
    }

    /**
     * 写入缓存
     */
    public static void writeCache(Context context, String key, String value) {
        // commit() writes synchronously before returning, so a value is on disk by the time the
        // caller updates its static field. Its boolean result is ignored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("XuanYou", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 读取缓存
     */
    public static String readCache(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("XuanYou", Context.MODE_PRIVATE);
        // A missing key yields "", which isInvalid treats as absent, so callers go on to query the
        // platform.
        return sharedPreferences.getString(key, "");
    }

    public static String getConfig(Context context, String paramName) {
        try {
            String packageName = context.getPackageName();
            // Reads a manifest meta-data entry. toString() turns non-string values into text, so
            // an integer entry of 123 comes back as "123". A missing key or package gives "".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaBundle = appInfo.metaData;
            if (metaBundle != null && metaBundle.containsKey(paramName)) {
                return metaBundle.get(paramName).toString();
            } else {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isInvalid(String str) {
        // A value is rejected when it is null, blank, "unknown", "null", the listed zero literal,
        // or one character repeated. For example, "1111" is rejected, while "1112" is accepted.
        return (str == null) || (str.trim().length() == 0) ||
                str.equals("unknown") || str.equals("null") || str.equals("00000000000000") || isSameStr(str);
    }

    /**
     * Same as isInvalid except for the last test: rejects strings made only of '-' and '0'.
     * "00000000-0000-0000" fails here but passes isInvalid, because '-' differs from '0'.
     */
    public static boolean isInvalidOAID(String str) {
        return (str == null) || (str.trim().length() == 0) ||
                str.equals("unknown") || str.equals("null") || str.equals("00000000000000") || isNoAvailOAID(str);
    }

    public static boolean isNoAvailOAID(String str) {
        // Scans from the end and returns false at the first character that is neither '-' nor '0'.
        // An empty string never enters the loop and counts as unavailable.
        int index = str.length();
        while (--index >= 0) {
            char a = str.charAt(index);
            if (a != '-' && a != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Precondition: str must be non-empty, since charAt(0) throws on "". isInvalid only reaches
     * this after its blank check. Any one-character string counts as "all the same", so "a" or
     * "0000" is treated as no value.
     */
    public static boolean isSameStr(String str) {
        boolean b = false;
        char cStart = str.charAt(0);
        // b is set true on each matching character and reset to false at the first mismatch. For
        // "aab", it becomes true at index 0 and 1, then false at index 2.
        for (int i = 0; i < str.length(); i++) {
            if (cStart != str.charAt(i)) {
                b = false;
                break;
            } else {
                b = true;
            }
        }
        return b;
    }

    /**
     * IMEI 设备 ID
     */
    /*
     * return
     * 若imei或meid有有效值返回有效值
     * 若获取不到任何值，则返回"unknown",
     * 当imei和meid的返回值为空时，请以uuid作为device_id上报
     * */
    public static String getDeviceId(Context context) {
        // Order: memory, then cache, then three platform attempts (reflective getImei on slot 0,
        // then getDeviceId(0) on API 23+, then the no-argument getDeviceId()). Each later attempt
        // runs only if the earlier result is invalid.
        if (!isInvalid(s_deviceId)) return s_deviceId;
        try {
            s_deviceId = readCache(context, "s_deviceId");
            if (isInvalid(s_deviceId)) {//没有缓存
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        s_deviceId = getOperatorBySlot(context, "getImei", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            s_deviceId = getOperatorBySlot(context, "getDeviceId", 0);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                if (isInvalid(s_deviceId)) {//获取不到，再次获取
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//sdk23
                        try {
                            s_deviceId = tm.getDeviceId(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (isInvalid(s_deviceId)) {//获取不到，再次获取
                    // This call is outside any inner try. A SecurityException or a null
                    // TelephonyManager here goes to the outer catch.
                    s_deviceId = tm.getDeviceId();
                }
                // Only a valid value is cached. When every attempt fails, "unknown" is returned
                // while s_deviceId keeps the invalid result, so the next call queries again.
                if (!isInvalid(s_deviceId)) {
                    writeCache(context, "s_deviceId", s_deviceId);
                    return s_deviceId;
                } else {
                    return "unknown";
                }
            } else {
                return s_deviceId;
            }
        } catch (Exception e) {
            // This covers cases such as a missing phone-state permission. isInvalid treats
            // "unknown" as absent, so this is retried next time.
            s_deviceId = "unknown";
            e.printStackTrace();
            return s_deviceId;
        }
    }

    // 通过反射调用 TelephonyManager 中按卡槽取值的方法
    private static String getOperatorBySlot(Context context, String predictedMethodName,
                                            int slotID) {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String value = null;
        try {
            // Resolving the class from the runtime instance finds public methods that a
            // device-specific subclass adds. getMethod only looks up public methods taking one
            // int.
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Method method = telephonyClass.getMethod(predictedMethodName, int.class);
            // Any reflection failure, or a null result, leaves value null. isInvalid in the caller
            // treats null as absent.
            Object result = method.invoke(telephony, slotID);
            if (result != null) {
                value = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Meid 获取手机的 meid码
     */
    static String getMEID(Context context) {
        if (!isInvalid(s_MEID)) return s_MEID;
        try {
            s_MEID = readCache(context, "s_MEID");
            if (isInvalid(s_MEID)) {//有缓存读缓存，没有缓存且sdk版本>=26时读取meid
                // getMeid exists only from API 26. On older versions s_MEID stays as the invalid
                // cache result and "unknown" is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    s_MEID = tm.getMeid();
                    if (!isInvalid(s_MEID)) {
                        writeCache(context, "s_MEID", s_MEID);
                    }
                }
                return !isInvalid(s_MEID) ? s_MEID : "unknown";
            } else {
                return s_MEID;
            }
        } catch (Exception e) {
            s_MEID = "unknown";
            e.printStackTrace();
        }
        return s_MEID;
    }

    /**
     * android_id 获取设备的 ANDROID_ID
     */
    static String getAndroidId(Context context) {
        if (!isInvalid(s_androidId)) return s_androidId;
        try {
            s_androidId = readCache(context, "s_androidId");
            if (isInvalid(s_androidId)) {
                ContentResolver cr = context.getContentResolver();
                s_androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                // This caches the value even when it is invalid. Callers re-check with isInvalid,
                // so an invalid entry causes a fresh read on the next call.
                writeCache(context, "s_androidId", s_androidId);
                return !isInvalid(s_androidId) ? s_androidId : "unknown";
            } else {
                return s_androidId;
            }
        } catch (Exception e) {
            s_androidId = "unknown";
            e.printStackTrace();
            return s_androidId;
        }
    }

    /**
     * ICCID 获取iccid（Integrate circuit card identity ）集成电路卡识别码（ 固化在手机的SIM 卡中）
     */
    static String getICCID(Context context) {
        if (!isInvalid(s_simSerialNumber)) return s_simSerialNumber;
        try {
            s_simSerialNumber = readCache(context, "s_simSerialNumber");
            if (isInvalid(s_simSerialNumber)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Like the MEID, the serial is cached only when valid, so an absent SIM leads to a
                // fresh query on every call.
                s_simSerialNumber = telephonyManager.getSimSerialNumber();
                if (!isInvalid(s_simSerialNumber)) {
                    writeCache(context, "s_simSerialNumber", s_simSerialNumber);
                }
                return !isInvalid(s_simSerialNumber) ? s_simSerialNumber : "unknown";
            } else {
                return s_simSerialNumber;
            }
        } catch (Exception e) {
            s_simSerialNumber = "unknown";
            e.printStackTrace();
            return s_simSerialNumber;
        }
    }

    /**
     * UUID 获取设备 uuid(概率性相同)
     * 1.先找缓存值   SharedPreferences
     * 2.再读外部存储中的 uuid 文件
     * 3.再由 deviceId / oaid / meid / androidId 生成 UUID.nameUUIDFromBytes(...)
     * 4.最后生成随机数 UUID.randomUUID().toString();
     */
    static String getDeviceUUID(Context context) {
        // Each getter called below may itself query the platform. It is called twice per branch,
        // once to test and once to hash, though the second call normally hits its static field.
        if (!isInvalid(s_deviceUUID)) return s_deviceUUID;
        try {//1.缓存值
            s_deviceUUID = readCache(context, "s_deviceUUID");
            if (isInvalid(s_deviceUUID)) {
                // Step 2. A UUID file left from earlier use is found here even when the
                // preferences are empty. isInvalid also covers a null or blank read.
                s_deviceUUID = readUUIDFromFile();
                if (!isInvalid(s_deviceUUID)) {
                    //2.文件中的值
                } else if (!isInvalid(getDeviceId(context))) {
                    // nameUUIDFromBytes gives a version-3 (MD5) UUID, so the same identifier text
                    // always maps to the same UUID. For example, device ID "abc" yields the same
                    // UUID on every derivation.
                    s_deviceUUID = UUID.nameUUIDFromBytes(getDeviceId(context).getBytes("utf8")).toString();
                } else if (!isInvalidOAID(getOaid(context))) {
                    s_deviceUUID = UUID.nameUUIDFromBytes(getOaid(context).getBytes("utf8")).toString();
                } else if (!isInvalid(getMEID(context))) {
                    s_deviceUUID = UUID.nameUUIDFromBytes(getMEID(context).getBytes("utf8")).toString();
                } else if (!isInvalid(getAndroidId(context))) {
                    s_deviceUUID = UUID.nameUUIDFromBytes(getAndroidId(context).getBytes("utf8")).toString();
                } else {
                    //4.自动生成
                    s_deviceUUID = UUID.randomUUID().toString();
                }
                // The file is written only if absent, so an existing file's UUID is never
                // replaced. The preferences are overwritten with the current value.
                checkExistOrWriteUUID2File(s_deviceUUID);
                writeCache(context, "s_deviceUUID", s_deviceUUID);
                return isInvalid(s_deviceUUID) ? "unknown" : s_deviceUUID;
            } else {
                // Even on a cache hit the file is recreated if it has been deleted, so both stores
                // are kept in step.
                checkExistOrWriteUUID2File(s_deviceUUID);
                return s_deviceUUID;
            }
        } catch (Exception e) {
            // Any failure above falls back to a random UUID, persisted the same way. Later calls
            // therefore reuse it rather than generate a new one.
            s_deviceUUID = UUID.randomUUID().toString();
            e.printStackTrace();
            checkExistOrWriteUUID2File(s_deviceUUID);
            writeCache(context, "s_deviceUUID", s_deviceUUID);
            return s_deviceUUID;
        }
    }

    /**
     * Not cached anywhere. Whatever TelephonyManager returns, including null, is passed through,
     * and "" comes back only when an exception is thrown.
     */
    static String getLine1Number(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String isEmulator(Context context) {
        // Uses isSpace rather than isInvalid, so any non-blank stored value, "0" included, is
        // returned as is.
        if (!Utils.isSpace(sIsVM)) {
            return sIsVM;
        }
        try {
            sIsVM = readCache(context, "sIsVM");
            if (!Utils.isSpace(sIsVM)) {
                return sIsVM;
            }
            // detectVM must run before getVM, which only reads the result that detection produced.
            EmulatorDetect.getInstance().detectVM(context);
            sIsVM = EmulatorDetect.getInstance().getVM();
            if (!Utils.isSpace(sIsVM)) {
                writeCache(context, "sIsVM", sIsVM);
                return sIsVM;
            } else {
                // "0" is neither stored in memory nor cached, so detection runs again on the next
                // call when the detector returned nothing.
                return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static void writeUUID2File(String uuid) {
        FileIOUtils.writeFileFromString(Environment.getExternalStorageDirectory().getAbsolutePath() + uuidFilePath, uuid, false);
    }

    public static String readUUIDFromFile() {
        return FileIOUtils.readFile2String(Environment.getExternalStorageDirectory().getAbsolutePath() + uuidFilePath);
    }

    public static void checkExistOrWriteUUID2File(String uuid) {
        // Existence is checked first so that the first UUID written is the one later read back by
        // readUUIDFromFile.
        if (FileUtils.isFileExists(Environment.getExternalStorageDirectory().getAbsolutePath() + uuidFilePath)) {
            return;
        }
        writeUUID2File(uuid);
    }
}
