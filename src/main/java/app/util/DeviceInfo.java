/*
 * Produces a device identifier that is cached in AppPrefs, and reads the hardware address of one
 * named network interface. getDeviceId returns the stored value when present. Otherwise it reads a
 * byte-array property from MediaDrm, Base64-encodes it, and falls back to a Settings.Secure value
 * when the scheme is unsupported. The result goes through a chain of replacements, is cut to 15
 * characters, stored under the same key and returned. getMacAddress formats the matching
 * interface's address byte by byte, or returns fixed strings when that is not possible.
 */
package app.util;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import app.format.LongFormatter;
import app.openconnect.AppContext;
import app.prefs.AppPrefs;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    public static String getDeviceId() {
        String deviceId = AppPrefs.getStore().getString(LongFormatter.format(-80291521195718L));
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // Constructing MediaDrm with this scheme UUID throws UnsupportedSchemeException when the
        // device lacks the scheme, which selects the Settings.Secure path; no other exception is
        // caught here.
        final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        try {
            MediaDrm wvDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] wideVineId = wvDrm.getPropertyByteArray(LongFormatter.format(-80351650737862L));
            wvDrm.release();
            // Base64.DEFAULT output wraps long lines and ends with a newline; the replace chain
            // below runs on this raw encoded text.
            deviceId = Base64.encodeToString(wideVineId, Base64.DEFAULT);
        } catch (UnsupportedSchemeException e) {
            deviceId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), LongFormatter.format(-80416075247302L));
        }

        if (!TextUtils.isEmpty(deviceId)) {
            // The seven replace calls run in order, so each later call also sees any text produced
            // by the earlier ones.
            deviceId = deviceId.replace(LongFormatter.format(-80463319887558L), LongFormatter.format(-80471909822150L))
                    .replace(LongFormatter.format(-80476204789446L), LongFormatter.format(-80484794724038L))
                    .replace(LongFormatter.format(-80489089691334L), LongFormatter.format(-80497679625926L))
                    .replace(LongFormatter.format(-80501974593222L), LongFormatter.format(-80510564527814L))
                    .replace(LongFormatter.format(-80514859495110L), LongFormatter.format(-80523449429702L))
                    .replace(LongFormatter.format(-80527744396998L), LongFormatter.format(-80536334331590L))
                    .replace(LongFormatter.format(-80540629298886L), LongFormatter.format(-80549219233478L));

            // Example: a 24-character value keeps its first 15 characters, while values of 15
            // characters or fewer are left whole.
            if (deviceId.length() > 15) {
                deviceId = deviceId.substring(0, 15);
            }

            // The value is stored after trimming, so later calls return it at the early check
            // without touching MediaDrm again.
            AppPrefs.getStore().putString(LongFormatter.format(-80291521195718L), deviceId);
            return deviceId;
        } else {
            // This fallback is not stored, so the next call repeats the lookup.
            return LongFormatter.format(-80613643742918L);
        }
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> nifaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : nifaces) {
                // Only an interface whose name matches the formatted string, ignoring case, is
                // examined; all others are skipped.
                if (!networkInterface.getName().equalsIgnoreCase(LongFormatter.format(-80669478317766L))) {
                    continue;
                }

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    // A matching interface with no hardware address ends the search at once with a
                    // fixed string.
                    return LongFormatter.format(-80695248121542L);
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format(LongFormatter.format(-80699543088838L), b));
                }

                if (mac.length() > 0) {
                    // Drops the last character of the built text; the length check avoids deleting
                    // from an empty builder when the address has zero bytes.
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ignored) {
        }

        // Reached when no interface matches, or when enumeration throws.
        return LongFormatter.format(-80725312892614L);
    }
}
