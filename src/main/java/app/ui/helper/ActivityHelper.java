/*
 * Sets the window's layout direction from the default locale read at call time, so it has to run
 * after that locale is applied.
 */
package app.ui.helper;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Locale;

/** Lays a screen out in the direction of the language that BaseActivity applied. */
public class ActivityHelper {
    public static void setup(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
