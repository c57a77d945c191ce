/*
 * An AlertDialog built entirely in its constructor, with a rate button and a later button, so
 * showing it needs no further setup.
 */
package client.core.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solidvpn.app.R;

import app.format.LongFormatter;
import app.prefs.AppPrefs;
import app.util.LinkOpener;

/**
 * Asks for a rating. Rate marks the app rated and opens the store link, as five stars on Home do;
 * Later only closes the dialog.
 */
public class RateDialog extends AlertDialog {

    public RateDialog(final Context context) {
        super(context);
        setTitle(R.string.drawer_rate_title);
        setMessage(context.getString(R.string.drawer_rate_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.drawer_rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mark is set before any link opens, so it holds even when neither link can be
                // opened.
                AppPrefs.markShown();
                // Both addresses come from LongFormatter; the second is used only when no app
                // opens the first.
                LinkOpener.open(context, LongFormatter.format(-80098247667398L), LongFormatter.format(-80171262111430L));
            }
        });
        // A null listener makes Later only close the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.drawer_rate_later), (DialogInterface.OnClickListener) null);
    }
}
