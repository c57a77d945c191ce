/*
 * Builds and starts Android intents for sending feedback, opening links or email, and sharing
 * text. Every action string, URI, MIME type and extra key comes from LongFormatter. Each method
 * that starts an activity catches any exception and prints it, so a missing handler does not reach
 * the caller.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.format.LongFormatter;

import com.solidvpn.app.R;

public class IntentHelper {

    public static String getFeedbackAddress() {
        return LongFormatter.format(-80802622303942L);
    }

    public static void sendFeedback(Context context) {
        try {
            Intent emailIntent = new Intent(LongFormatter.format(-81983738310342L));
            emailIntent.setData(Uri.parse(LongFormatter.format(-82108292361926L)));

            // The intent is wrapped in a chooser titled from a string resource, so the user picks
            // the handling app.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.string_send_feedback)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openEmail(Context context, String address) {
        // The address is passed as openLink's url, so a non-empty address is parsed directly as
        // the URI, and an empty one leads to openLink's fallback.
        openLink(context, LongFormatter.format(-81395327790790L), address);
    }

    /**
     * The protocol is used only when url is empty. In that case a fixed prefix plus the protocol
     * is parsed; otherwise url is parsed as is.
     */
    public static void openLink(Context context, String protocol, String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                context.startActivity(new Intent(LongFormatter.format(-81073205243590L), Uri.parse(url)));
            } else {
                context.startActivity(new Intent(LongFormatter.format(-81189169360582L), Uri.parse(LongFormatter.format(-81305133477574L) + protocol)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareText(Context context, String subject, String text) {
        try {
            Intent sendIntent = new Intent(LongFormatter.format(-81468342234822L));
            // The type and the two extras below carry subject and body for apps that accept shared
            // text.
            sendIntent.setType(LongFormatter.format(-81584306351814L));
            sendIntent.putExtra(LongFormatter.format(-81631550992070L), subject);
            sendIntent.putExtra(LongFormatter.format(-81756105043654L), text);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
