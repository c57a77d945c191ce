/*
 * Wraps the start-up network calls in static methods. Login goes to the config API through
 * ServerFetcher, with a second host as fallback; the record fetches go to ParseQueries, and the
 * primary URL to ServerFetcher.fetchConfig. A successful login fills SessionInfo and keeps its
 * payload, which syncServerData reads later. So syncServerData should run after a login has
 * succeeded if the provider is to take part.
 */
package app.parse;

import app.config2.ConfigPayload;
import app.config2.SessionInfo;
import app.config2.TargetStore;
import app.server.ServerFetcher;
import app.server.ServerInfoCallback;
import app.server.StringCallback;
import app.util.DeviceInfo;

/**
 * Start-up requests: login to the config API, the Parse record queries and the Parse server URL.
 */
public class ConfigLoader {
    /** The last login answer, kept for syncServerData. Null until a login succeeds. */
    private static ConfigPayload payload;

    /**
     * Tries host first and backupHost only when that fails. A success keeps the country, user id
     * and device id in SessionInfo before the callback runs; when both fail only onError runs.
     */
    public static void login(final String backupHost, String host, final ServerInfoCallback callback) {
        // The same device id is sent to both hosts.
        final String uuid = DeviceInfo.getDeviceId();
        ServerFetcher.fetchServerInfo(host, uuid, new ServerInfoCallback() {
            @Override
            public void onSuccess(ConfigPayload result) {
                keep(result, callback);
            }

            @Override
            public void onError(String error) {
                // Any error from the first host triggers the backup; only the backup's error
                // message reaches the callback, and the first one is dropped.
                ServerFetcher.fetchServerInfo(backupHost, uuid, new ServerInfoCallback() {
                    @Override
                    public void onSuccess(ConfigPayload result) {
                        keep(result, callback);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                });
            }
        });
    }

    /**
     * Shared by both success paths. The session is filled before the callback runs, so the
     * callback can already read SessionInfo.
     */
    private static void keep(ConfigPayload result, ServerInfoCallback callback) {
        payload = result;
        SessionInfo.setCountry(result.getRegion());
        SessionInfo.setUserId(result.getUserId());
        SessionInfo.setDeviceId(result.getDeviceId());
        callback.onSuccess(result);
    }

    /** Records for everyone (owner 0) or for the given owner, newer than timestamp. */
    public static void fetchItemsInRange(long timestamp, int owner, ResultCallback callback) {
        ParseQueries.findCreatedAfterForUser(timestamp, owner, callback);
    }

    /** All records newer than timestamp. */
    public static void fetchLatestItems(long timestamp, ResultCallback callback) {
        ParseQueries.findCreatedAfter(timestamp, callback);
    }

    public static void fetchPrimaryUrl(StringCallback callback) {
        ServerFetcher.fetchConfig(callback);
    }

    /**
     * Resolves the session's target id from the stored targets, by country and the provider of the
     * last login (none when no login succeeded, so only the fallback line can match).
     */
    public static void syncServerData() {
        // Uses the country SessionInfo holds at this moment, which keep set from the last
        // successful login.
        SessionInfo.setTargetId(TargetStore.resolveId(SessionInfo.getCountry(),
                payload != null ? payload.getProvider() : null));
    }
}
