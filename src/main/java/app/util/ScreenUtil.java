/*
 * Converts the system display height from pixels to dp, using the context's density.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    public static float getScreenHeightDp(Activity activity) {
        return pxToDp(activity, getScreenHeightPx(activity));
    }

    public static float getScreenHeightPx(Activity activity) {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float pxToDp(Context context, float px) {
        // Divides by the density ratio to 160 dpi; for example, 1920 px at 480 dpi gives 640 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

}
