/*
 * Holds an activity and, on checkUpdate, builds and shows a notice dialog. The dialog's only
 * button opens this app's store listing through a market URI built from the package name.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solidvpn.app.R;

import app.ui.dialog.MessageDialog;
import app.util.AppVersion;

/**
 * Asks for an update when the remote settings no longer allow this version. The dialog cannot be
 * closed; its button opens the store page of this app.
 */
public class UpdateChecker {
    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        if (AppVersion.isUpdateRequired(activity)) return;

        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.DialogContent(
                activity.getString(R.string.string_notice),
                activity.getString(R.string.home_update_message),
                activity.getString(R.string.string_ok)));
        dialog.setClosable(false);
        dialog.setCallback(new MessageDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                // startActivity throws ActivityNotFoundException when no app handles market URIs;
                // any exception is swallowed, so the tap then does nothing.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (Exception ignored) {
                }
            }
        });
        dialog.show();
    }
}
