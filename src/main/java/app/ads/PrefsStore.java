/*
 * Writes one non-negative long under a fixed key to a private SharedPreferences file; the file
 * name and key both come from LongFormatter.
 */
package app.ads;

import app.format.LongFormatter;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

  private static String prefsName = LongFormatter.format(-843216154310L);
  private static String keyName = LongFormatter.format(-907640663750L);

  public static void saveLong(Context context, long value) {
    // Negative input is stored as 0, so -5 becomes 0.
    if (value < 0) {
      value = 0;
    }

    Context appContext = context.getApplicationContext();
    SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    editor.putLong(keyName, value);
    // commit() writes synchronously, so the value is stored before saveLong returns.
    editor.commit();
  }
}
