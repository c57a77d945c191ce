// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): the activity that launches a
// connection. It reads the server address and port the home screen puts in its intent and hands
// them to OpenVPNService. The stand-in engine speaks plain TCP and has no config parser, so the
// protocol and config extras are not read.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.format.LongFormatter;
import de.blinkt.openvpn.core.OpenVPNService;

public class LaunchVPN extends Activity {
    public static String extraAddress() {
        return LongFormatter.format(-79127585058502L);
    }

    public static String extraPort() {
        return LongFormatter.format(-79179124666054L);
    }

    /**
     * No VPN permission is asked for and no profile is loaded; the engine's activity prepares the
     * VpnService and starts a saved profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent start = new Intent(this, OpenVPNService.class);
        start.putExtra(extraAddress(), in.getStringExtra(extraAddress()));
        start.putExtra(extraPort(), readPort(in.getExtras()));
        startService(start);
        finish();
    }

    // The port may come as a number or as its text; anything else gives 0, which cannot connect.
    private static int readPort(Bundle extras) {
        try {
            return Integer.parseInt(String.valueOf(extras.get(extraPort())).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
