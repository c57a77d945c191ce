/*
 * Wraps a supplied context as an Application backed by device-protected storage, and serves as its
 * own application context.
 */
package app.utils;

import android.app.Application;
import android.content.Context;

public final class DeviceProtectedApplication extends Application {
    public DeviceProtectedApplication(Context context) {
        super();
        // Storage calls on this Application resolve against device-protected storage.
        attachBaseContext(context.createDeviceProtectedStorageContext());
    }

    public DeviceProtectedApplication self() {
        return this;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
