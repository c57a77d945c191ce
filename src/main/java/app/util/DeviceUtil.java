/*
 * Small device helpers for country, time, random numbers, region checks and VPN detection.
 * getCountryCode first asks TelephonyManager for the network country, then falls back to the
 * country of the first configured locale. It returns the result upper-cased, or "" when neither
 * source gives a value. isRestrictedRegion reads the country held by SessionInfo instead.
 * hasVpnInterface gathers the names of interfaces that are up and tests them against a fixed list
 * of tunnel names.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.config2.SessionInfo;
import app.openconnect.AppContext;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class DeviceUtil {

    public static String getCountryCode()
    {
        Context context = AppContext.getContext();
        String countryCode = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Can be empty, for example without a mobile network, which triggers the locale
                // fallback below.
                countryCode = tm.getNetworkCountryIso();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (TextUtils.isEmpty(countryCode)) {
                // getLocales exists from API N onward, and older versions read the single locale
                // field.
                countryCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        context.getResources().getConfiguration().getLocales().get(0).getCountry() :
                        context.getResources().getConfiguration().locale.getCountry();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // A null or empty code becomes "" before toUpperCase, so "us" gives "US" and a missing
        // value gives "". toUpperCase uses the default locale.
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode).toUpperCase();
    }

    public static int randomInt(int max) {
        // Returns 0 to max-1 from a new Random each call; max must be positive or nextInt throws
        // IllegalArgumentException.
        return new Random().nextInt(max);
    }

    public static String getUtcTime() {
        try {
            SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = Calendar.getInstance().getTime();

            // Formatting in UTC makes the text independent of the device's time zone.
            dateForm.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateForm.format(date);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Same layout, with all zeros, returned only when formatting throws.
        return "0000-00-00 00:00:00";
    }

    public static boolean isRestrictedRegion()
    {
        // A country that is not yet known counts as not restricted.
        if(SessionInfo.getCountry() == null) {
            return false;
        }

        // The comparison is made on lower-cased text, so "CN" and "Cn" both match; only these two
        // codes return true.
        return TextUtils.equals("cn", SessionInfo.getCountry().toLowerCase()) ||
                TextUtils.equals("ir", SessionInfo.getCountry().toLowerCase());
    }

    public static boolean hasVpnInterface() {
        // If enumeration fails, the list stays empty or partial and the check below can return
        // false.
        List<String> ifaceList = new ArrayList<>();
        try {
            List<NetworkInterface> niList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : niList) {
                if (networkInterface.isUp())
                    ifaceList.add(networkInterface.getName());
            }
        } catch (Exception ignored) {
        }

        // Only exact names with index 0 to 3 count, so an interface named "tun4", or one that is
        // down, is not detected.
        return
                ifaceList.contains("tun0") || ifaceList.contains("tun1") ||
                        ifaceList.contains("tun2") || ifaceList.contains("tun3") ||
                        ifaceList.contains("ppp0") || ifaceList.contains("ppp1") ||
                        ifaceList.contains("ppp2") || ifaceList.contains("ppp3") ||
                        ifaceList.contains("pptp0") || ifaceList.contains("pptp1") ||
                        ifaceList.contains("pptp2") || ifaceList.contains("pptp3");
    }
}
