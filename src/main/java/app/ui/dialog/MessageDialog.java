/*
 * Builds and shows a platform AlertDialog from a title, a message and a button text, and wires the
 * single positive button to an optional confirm callback. closable is read while the dialog is
 * built, so setClosable has to come before show. The callback field is read only when the button
 * is tapped, so a callback set after show still runs. Each show call builds a fresh dialog and
 * returns it so the caller can dismiss it.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A one-button message dialog. The callback runs when the button is tapped; a closable dialog can
 * also be dismissed with back or an outside tap, and then the callback does not run.
 */
public class MessageDialog {
    private final Context context;
    private final DialogContent content;
    private boolean closable = true;
    private DialogCallback callback;

    public MessageDialog(Context context, DialogContent content) {
        this.context = context;
        this.content = content;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(content.title)
                .setMessage(content.message)
                .setCancelable(closable)
                .setPositiveButton(content.button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With no callback set, the button only closes the dialog.
                        if (callback != null) callback.onConfirm();
                    }
                })
                .create();
        // Matches setCancelable, so back and outside taps are allowed or refused together.
        dialog.setCanceledOnTouchOutside(closable);
        dialog.show();
        return dialog;
    }

    public static class DialogContent {
        final String title;
        final String message;
        final String button;

        public DialogContent(String title, String message, String button) {
            this.title = title;
            this.message = message;
            this.button = button;
        }
    }

    public interface DialogCallback {
        void onConfirm();
    }
}
