/*
 * Stores and reads app-level values through one lazily created PrefsHelper: a counter, version
 * code and name, region, push token, flags and a time. Every key is produced by
 * LongFormatter.format from a fixed long. Several methods share keys. getCounter, addToCounter,
 * decrementCounter and setLastVersion all use one key. getSavedInt reads what setLaunchCount
 * writes, and hasEntry reads what markShown writes.
 */
package app.prefs;

import android.content.Context;

import app.openconnect.AppContext;
import app.util.AppVersion;
import app.util.PrefsHelper;
import app.format.LongFormatter;

public class AppPrefs {
    static {
        // Runs once when the class loads, and every return value is discarded.
        LongFormatter.format(-1629195169478L);
        LongFormatter.format(-1672144842438L);
        LongFormatter.format(-1689324711622L);
        LongFormatter.format(-1710799548102L);
        LongFormatter.format(-1736569351878L);
        LongFormatter.format(-1758044188358L);
        LongFormatter.format(-1779519024838L);
        LongFormatter.format(-1805288828614L);
        LongFormatter.format(-1831058632390L);
        LongFormatter.format(-1861123403462L);
        LongFormatter.format(-1891188174534L);
        LongFormatter.format(-1921252945606L);
        LongFormatter.format(-1938432814790L);
        LongFormatter.format(-1964202618566L);
    }

    /**
     * Built from AppContext.getInstance() on first use and then shared by every method here.
     */
    private static PrefsHelper store = null;

    /**
     * Reads with a default of 0, so the first call stores value itself. Example: stored 3 and
     * value 2 gives 5. The int sum wraps past Integer.MAX_VALUE.
     */
    public static int addToCounter(int value) {
        int count = getCounter();
        getStore().putInt(LongFormatter.format(-1551885758150L), (count + value));

        return (count + value);
    }

    /**
     * Floored at 0: a stored 0 stays 0, and a stored 4 becomes 3.
     */
    public static int decrementCounter() {
        int count = getCounter();
        count = count - 1;
        if (count < 0) count = 0;
        getStore().putInt(LongFormatter.format(-1551885758150L), count);

        return count;
    }

    /**
     * No default is passed, so the result for a missing key is whatever PrefsHelper.getInt
     * returns.
     */
    public static int getSavedVersionCode() {
        return getStore().getInt(LongFormatter.format(-984950075078L));
    }

    public static PrefsHelper getStore() {
        if (store == null) {
            store = new PrefsHelper(AppContext.getInstance());
        }

        return store;
    }

    public static String getChosenRegion() {
        return getStore().getString(LongFormatter.format(-950590336710L));
    }

    public static String getPushToken() {
        return getStore().getString(LongFormatter.format(-1599130398406L));
    }

    public static int getSavedInt() {
        return getStore().getInt(LongFormatter.format(-1191108505286L));
    }

    public static int getCounter() {
        return getStore().getInt(LongFormatter.format(-1551885758150L), 0);
    }

    public static String getSavedVersionName() {
        return getStore().getString(LongFormatter.format(-1027899748038L));
    }

    /**
     * Returns 0 until updateMinTime has stored a value.
     */
    public static long getLastTime() {
        return getStore().getLong(LongFormatter.format(-1302777654982L), 0L);
    }

    public static boolean isTermsAccepted() {
        return getStore().getBoolean(LongFormatter.format(-1281302818502L), false);
    }

    public static boolean isEnabled() {
        return getStore().getBoolean(LongFormatter.format(-1440216608454L), false);
    }

    /**
     * No default is passed, so a missing key yields PrefsHelper's own default.
     */
    public static boolean hasEntry() {
        return getStore().getBoolean(LongFormatter.format(-1122389028550L));
    }

    /**
     * The version code is stored through setSavedVersionCode and the version name through
     * setSavedVersionName.
     */
    public static void saveVersion(Context context) {
        // The version code is read through the context, while the name is read without it.
        int versionCode = AppVersion.getVersionCode(context);
        setSavedVersionName(AppVersion.getVersionName());
        setSavedVersionCode(versionCode);
    }

    public static void setPushToken(String token) {
        getStore().putString(LongFormatter.format(-1599130398406L), token);
    }

    public static void setTermsAccepted(boolean accepted) {
        getStore().putBoolean(LongFormatter.format(-1281302818502L), accepted);
    }

    public static void setNotified(boolean value) {
        getStore().putBoolean(LongFormatter.format(-1470281379526L), value);
    }

    public static void setSavedVersionCode(int versionCode) {
        getStore().putInt(LongFormatter.format(-984950075078L), versionCode);
    }

    public static void setSavedVersionName(String versionName) {
        getStore().putString(LongFormatter.format(-1027899748038L), versionName);
    }

    public static void markShown() {
        getStore().putBoolean(LongFormatter.format(-1122389028550L), true);
    }

    public static void setLaunchCount(int count) {
        getStore().putInt(LongFormatter.format(-1191108505286L), count);
    }

    /**
     * Writes the counter key, so it replaces the value that getCounter, addToCounter and
     * decrementCounter work from.
     */
    public static void setLastVersion(int lastVersion) {
        getStore().putInt(LongFormatter.format(-1551885758150L), lastVersion);
    }

    public static void setChosenRegion(String region) {
        getStore().putString(LongFormatter.format(-950590336710L), region);
    }

    /**
     * Keeps the larger time. With 100 stored, a value of 50 leaves 100, while 100 or 150 is
     * written.
     */
    public static void updateMinTime(long value) {
        long lastTime = getLastTime();

        // Do not change if the older time will be saved.
        if (lastTime > value) return;

        getStore().putLong(LongFormatter.format(-1302777654982L), value);
    }
}
