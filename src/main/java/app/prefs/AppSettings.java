/*
 * Stores connection settings in one lazily created PrefsHelper: host, backup host, primary URL,
 * port, per-scope update times, a history list and a serialized UserState. Host, backup host and
 * primary URL fall back to AppKeys and ServerKeys values when nothing non-empty is stored.
 * Per-scope update times default to ServerKeys.getTimestamp(). The primary URL is stored already
 * formatted, because setPrimaryUrl and the fallback in getPrimaryUrl both apply the getPcKey
 * format pattern.
 */
package app.prefs;

import android.text.TextUtils;

import java.util.ArrayList;

import app.openconnect.AppContext;
import app.config2.UserState;
import app.keys.AppKeys;
import app.keys.ServerKeys;
import app.model.Scope;
import app.util.PrefsHelper;
import app.format.LongFormatter;

public class AppSettings {
    static {
        // Runs once when the class loads, and every return value is discarded.
        LongFormatter.format(-2668577255110L);
        LongFormatter.format(-2694347058886L);
        LongFormatter.format(-2724411829958L);
        LongFormatter.format(-2754476601030L);
        LongFormatter.format(-2784541372102L);
        LongFormatter.format(-2810311175878L);
    }

    private static PrefsHelper store = null;
    public static String getHost() {
        String host = getStore().getString(LongFormatter.format(-2496778563270L));
        // TextUtils.isEmpty treats both null and "" as missing, so either one triggers the
        // fallback.
        if (TextUtils.isEmpty(host)) {
            host = AppKeys.getKeyK();
        }

        return host;
    }
    public static String getBackupHost() {
        String backupHost = getStore().getString(LongFormatter.format(-2436649021126L));
        if (TextUtils.isEmpty(backupHost)) {
            backupHost = AppKeys.getKeyU();
        }

        return backupHost;
    }

    public static PrefsHelper getStore() {
        if (store == null) {
            store = new PrefsHelper(AppContext.getInstance());
        }

        return store;
    }

    /**
     * Only NullPointerException is caught, and in that case the fresh UserState is returned.
     * Otherwise the result of getObject is returned as it comes.
     */
    public static UserState getSettings() {
        UserState state = new UserState();

        try {
            state = (UserState) getStore().getObject(LongFormatter.format(-2174656016070L), UserState.class);
        } catch (NullPointerException e) {
        }

        return state;
    }
    public static String getPrimaryUrl() {
        //If empty, return default access URL.
        String primary = getStore().getString(LongFormatter.format(-2638512484038L));

        if (TextUtils.isEmpty(primary)) {
            // getPcKey is the pattern and getPuKey(0) fills it. setPrimaryUrl applies the same
            // pattern to its argument.
            primary = String.format(ServerKeys.getPcKey(), AppKeys.getPuKey(0));
        }

        return primary;
    }

    /**
     * The port is stored as text. "443" gives 443, while null, "" or "abc" give 0.
     */
    public static int getSavedPort() {
        String strPort = getStore().getString(LongFormatter.format(-2552613138118L));

        int portValue = 0;

        try {
            portValue = TextUtils.isEmpty(strPort) ? 0 : Integer.parseInt(strPort);
        } catch (NumberFormatException e) {
        }

        return portValue;
    }

    public static long getLastUpdate(Scope scope) {
        // The key is the base key plus the enum constant name, so each Scope has its own entry.
        return getStore().getLong(LongFormatter.format(-2329274838726L) + scope.name(), ServerKeys.getTimestamp());
    }

    public static ArrayList<String> getHistory() {
        ArrayList<String> history = getStore().getStringList(LongFormatter.format(-2226195623622L));

        return history;
    }

    public static void setHost(String host) {
        getStore().putString(LongFormatter.format(-2496778563270L), host);
    }

    public static void setBackupHost(String host) {
        getStore().putString(LongFormatter.format(-2436649021126L), host);
    }

    public static void saveConfig(UserState state) {
        getStore().putObject(LongFormatter.format(-2174656016070L), state);
    }

    public static void setPrimaryUrl(String url) {
        getStore().putString(LongFormatter.format(-2638512484038L), String.format(ServerKeys.getPcKey(), url));
    }

    public static void setSavedPort(String value) {
        getStore().putString(LongFormatter.format(-2552613138118L), value);
    }

    public static void setLastUpdate(Scope scope, long lastUpdate) {
        // Example: with 500 stored, 600 is written, and 400 is skipped unless it equals the
        // default timestamp. When nothing is stored, the comparison is made against that default.
        long lastLocUpdate = getLastUpdate(scope);

        // Only store the value if it is newer, or if it is the default one.
        if (lastLocUpdate < lastUpdate
            || (lastUpdate == ServerKeys.getTimestamp())
            ) {
            getStore().putLong(LongFormatter.format(-2329274838726L) + scope.name(), lastUpdate);
        }
    }

    public static void setHistory(ArrayList<String> history) {
        getStore().putStringList(LongFormatter.format(-2226195623622L), history);
    }
}
