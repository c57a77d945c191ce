/*
 * Sets a static reference to itself in onCreate. Until then getInstance and getContext return
 * null, so callers must run after the application has been created.
 */
package app.openconnect;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps itself so that code without a context of its own can reach one.
 */
public class AppContext extends Application {
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
