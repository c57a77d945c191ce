/*
 * Builds a one-button MessageDialog from string resources and guards it with the static
 * PopupState.shown flag.
 */
package app.popup;

import android.content.Context;
import android.content.DialogInterface;

import com.solidvpn.app.R;

import app.ui.dialog.MessageDialog;

/**
 * The popup shown after a session that moved data. PopupState.shown is set while it is open, so a
 * second call meanwhile shows nothing.
 */
public class PopupLauncher {
    public static void showPopup(Context context) {
        // A null context returns quietly without touching the flag.
        if (context == null || PopupState.shown) return;

        MessageDialog dialog = new MessageDialog(context, new MessageDialog.DialogContent(
                context.getString(R.string.home_popup_title),
                context.getString(R.string.home_popup_message),
                context.getString(R.string.string_ok)));
        // Set before show and cleared only in the dismiss listener, so every way of closing the
        // dialog allows the popup again.
        PopupState.shown = true;
        dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                PopupState.shown = false;
            }
        });
    }
}
