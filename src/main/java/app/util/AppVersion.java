/*
 * Static helpers that read the installed package and the network state, turning lookup failures
 * into empty, zero or false results. isUpdateRequired combines getVersionCode with the remote
 * setting stored under MIN_VERSION_SETTING to decide whether this build may still connect, and it
 * returns true when connecting is allowed.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.config2.Setting;
import app.config2.SettingStore;
import app.openconnect.AppContext;

/**
 * The installed version, the network check, and whether the remote settings still allow this
 * version.
 */
public class AppVersion {
    /** Remote setting holding the lowest version code that may still connect. */
    public static final String MIN_VERSION_SETTING = "min_version_code";

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager and no active network both count as offline.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Empty when the package cannot be read.
     */
    public static String getVersionName() {
        // Uses the app-wide context from AppContext, not one passed in by the caller.
        PackageInfo info = packageInfo(AppContext.getContext());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 on failure, so an active numeric minimum of 1 or more stops a build whose package
        // cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * True while this version may go on: no active, numeric minimum is set, or this version code
     * reaches it. For example, a minimum of 3 stops version 2 and lets 3 go on.
     */
    public static boolean isUpdateRequired(Context context) {
        Setting setting = SettingStore.findByName(MIN_VERSION_SETTING);
        // An absent, inactive or blank setting leaves every version allowed.
        if (setting == null || !setting.isActive() || TextUtils.isEmpty(setting.getValue())) return true;
        try {
            return getVersionCode(context) >= Integer.parseInt(setting.getValue().trim());
        } catch (NumberFormatException e) {
            // A value that is not a whole number is treated like no minimum.
            return true;
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
