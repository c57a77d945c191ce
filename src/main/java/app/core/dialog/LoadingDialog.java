/*
 * A cancelable progress dialog built in code with no layout resource: a spinner above a line of
 * text. The text is the "just a sec" string, followed by a step count only for a video in a chain
 * of more than one. The caller shows and dismisses it, and a back-press cancel is passed on
 * through the wrapping setOnCancelListener.
 */
package app.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solidvpn.app.R;

/**
 * Waiting dialog shown while an ad loads. For a chain of rewarded videos it also shows which ad
 * of how many is coming. The user may cancel it (back or outside); the listener then hears it.
 */
public class LoadingDialog extends Dialog {

    public interface OnCancelListener {
        void onCancel();
    }

    public LoadingDialog(Context context, boolean isVideo, int max, int step) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels; at a density of 2.0 this is 48 px on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // Example: isVideo true, max 3 and step 2 give the message plus " 2/3"; with max 1 the
        // plain message shows.
        text.setText(isVideo && max > 1
                ? context.getString(R.string.message_just_a_sec) + " " + step + "/" + max
                : context.getString(R.string.message_just_a_sec));
        layout.addView(text);
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setOnCancelListener(final OnCancelListener listener) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is captured when set and called without a null check, so it must
                // not be null.
                listener.onCancel();
            }
        });
    }
}
