/*
 * Registers the device with Pushy on a background thread, stores the returned token in AppPrefs,
 * then subscribes to a topic built from a fixed prefix and the lower-cased country code.
 * Exceptions from any step are returned instead of thrown. On the main thread the optional
 * listener gets true only when no exception occurred. setListener returns the task, so it can be
 * chained before execute().
 */
package app.notify;

import android.content.Context;
import android.os.AsyncTask;

import app.format.LongFormatter;
import app.prefs.AppPrefs;

import me.pushy.sdk.Pushy;

public class PushyRegisterTask extends AsyncTask<String, Void, Exception> {

    private Context context;
    private String countryCode;
    private RegistrationListener listener;

    public PushyRegisterTask(Context context, String countryCode) {
        this.context = context;
        this.countryCode = countryCode;
    }

    @Override
    protected Exception doInBackground(String... v) {
        try {
            String deviceToken = Pushy.register(context);
            AppPrefs.setPushToken(deviceToken);

            // A null country code falls back to a fixed default before the topic name is built, so
            // toLowerCase below never sees null.
            if (countryCode == null) {
                countryCode = LongFormatter.format(-78032368398022L);
            }

            Pushy.subscribe(LongFormatter.format(-78045253299910L) +
                    countryCode.toLowerCase(), context);

            return null;
        }
        catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (this.listener == null) return;
        this.listener.onRegistered(error == null);
    }

    public PushyRegisterTask setListener(RegistrationListener listener) {
        this.listener = listener;
        return this;
    }
}
