/*
 * Single-method listener that is handed each received broadcast intent.
 */
package broadcast.callback;

import android.content.Intent;

/** Receives the intent of a broadcast registered through BaseActivity.addReceiver. */
public interface IntentCallback {
    void onIntent(Intent intent);
}
