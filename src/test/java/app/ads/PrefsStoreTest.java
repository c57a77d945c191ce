/*
 * Checks that PrefsStore.saveLong writes into a named preferences file and stores negatives as
 * zero.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import app.format.LongFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void storesValueAndNegativeAsZero() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name and key come from LongFormatter, so the test reads the same entry that
        // saveLong writes.
        SharedPreferences prefs = context.getSharedPreferences(
                LongFormatter.format(-843216154310L), Context.MODE_PRIVATE);
        String key = LongFormatter.format(-907640663750L);

        PrefsStore.saveLong(context, 42L);
        // The default of -1 tells a missing entry apart from a stored zero.
        assertEquals(42L, prefs.getLong(key, -1L));

        PrefsStore.saveLong(context, -7L);
        assertEquals(0L, prefs.getLong(key, -1L));
    }
}
