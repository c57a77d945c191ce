/*
 * Launches a view intent for an address, with one fallback address used when no app handles the
 * first.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {

    /**
     * Opens the first address; when no app can open it, opens the fallback address instead.
     */
    public static void open(Context context, String link, String fallbackLink) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // Only a missing handler leads here; any other failure of the first launch reaches the
            // caller.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackLink)));
            } catch (Exception ex) {
                // A failure of the fallback is printed and dropped, so the caller never sees it.
                ex.printStackTrace();
            }
        }
    }
}
