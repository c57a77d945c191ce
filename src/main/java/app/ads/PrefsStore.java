package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

  private static String prefsName = k.b.a.a.a(-843216154310L);
  private static String keyName = k.b.a.a.a(-907640663750L);

  /**
   * Negative values are stored as 0. commit writes synchronously and blocks until the write
   * finishes.
   */
  public static void saveLong(Context context, long value) {
    if (value < 0) {
      value = 0;
    }

    Context appContext = context.getApplicationContext();
    SharedPreferences.Editor gson = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    gson.putLong(keyName, value);
    gson.commit();
  }
}
