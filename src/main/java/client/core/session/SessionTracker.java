/*
 * Counts started activities through application lifecycle callbacks to tell when the whole app
 * goes to the background and when it returns. Companion.getInstance creates one shared tracker and
 * registers it with the application on first use. start arms tracking, and each return is reported
 * once on the event bus. Only the started and stopped callbacks do any work; the others are empty.
 */
package client.core.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import app.state.Toggle;

/**
 * Watches the app's activities and posts Toggle(true) when the app comes back to the foreground
 * while tracking is on. Screens stop tracking while their own ads run, so an ad does not count as
 * leaving the app.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {
    public static final Companion Companion = new Companion();
    /**
     * Shared by every screen; it is registered once, on the application, so it sees every
     * activity.
     */
    private static SessionTracker instance;

    // The tracker is first asked for from a screen that is on view, so one activity is started.
    private int startedCount = 1;
    private boolean tracking = false;
    private boolean leftApp = false;

    public static final class Companion {
        public SessionTracker getInstance(Context context) {
            if (instance == null) {
                instance = new SessionTracker();
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
            }
            return instance;
        }
    }

    public void start() {
        tracking = true;
        // Drops any earlier leaving, so only a return after this start posts.
        leftApp = false;
    }

    public void stop() {
        tracking = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Trace: one screen on view gives 1. Leaving stops it, which gives 0 and sets leftApp.
        // Returning starts it, which gives 1 and posts.
        startedCount++;
        if (startedCount == 1 && tracking && leftApp) {
            // Cleared before posting, so one return posts only one event.
            leftApp = false;
            EventBus.getDefault().post(new Toggle(true));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Never goes below zero, even for a stop that has no matching start.
        if (startedCount > 0) startedCount--;
        if (startedCount == 0 && tracking) leftApp = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
