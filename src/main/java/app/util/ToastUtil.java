package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * A null context, or any failure building or showing the toast, results in no toast and no
     * exception.
     */
    public static void showToast(final Context context, final CharSequence text) {
        if(context == null) return;

        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * An unknown resource id or a null context is caught here, and nothing is shown.
     */
    public static void showToast(Context context, int text) {
        try {
            CharSequence msg = context.getResources().getText(text);
            showToast(context, msg);
        } catch (Exception e) {
        }
    }
}
