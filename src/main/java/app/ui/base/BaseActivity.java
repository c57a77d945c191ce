/*
 * Base for the app's activities. It applies the saved language before creation, sets a light
 * status bar when a subclass asks for one, adds a fade animation to starting and finishing, and
 * releases resources in onDestroy. Receivers added through addReceiver and the registration made
 * by registerEventBus are tracked, so onDestroy can unregister them. The home button finishes the
 * activity, and a SessionTracker can be started and stopped with its errors ignored.
 */
package app.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solidvpn.app.R;

import broadcast.callback.IntentCallback;
import app.locale.LanguageManager;
import client.core.session.SessionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Points at this activity from onCreate until onDestroy, and is null otherwise.
     */
    protected Context context;
    private SessionTracker tracker;
    /**
     * Every receiver added here is unregistered and the list cleared in onDestroy.
     */
    private List<BroadcastReceiver> receivers = new ArrayList<>();
    public Toolbar toolbar;

    /**
     * Set by registerEventBus, so onDestroy unregisters only an activity that was registered.
     */
    boolean eventBusRegistered = false;

    protected abstract boolean usesLightStatusBar();

    protected void applyFadeTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    protected void registerEventBus() {
        EventBus.getDefault().register(this);
        eventBusRegistered = true;
    }

    /**
     * The receiver ignores intents with any other action. A null action makes requireNonNull
     * throw, and that exception, like any callback error, is caught and printed, so nothing
     * escapes onReceive.
     */
    public void addReceiver(final String action, final IntentCallback callback) {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if ((intent != null) && Objects.requireNonNull(intent.getAction()).equals(action)) {
                        callback.onIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        receivers.add(br);

        registerReceiver(br, new IntentFilter(action));
    }

    /**
     * The language code comes from LanguageManager. The locale becomes the JVM default and is
     * applied to the base context's resources.
     */
    public void applyLocale() {
        String localeCode = LanguageManager.getLanguageCode();
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Apply the selected language to the base context before onCreate
        applyLocale();
        super.onCreate(savedInstanceState);

        // The flag is applied only on API 23 (M) and later.
        if (usesLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        applyFadeTransition();

        context = this;
    }

    @Override
    protected void onDestroy() {
        context = null;

        if (eventBusRegistered) EventBus.getDefault().unregister(this);

        if (receivers != null) {
            for (BroadcastReceiver br : receivers) {
                try {
                    unregisterReceiver(br);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            receivers.clear();
        }

        // super.onDestroy runs last, after the receivers and EventBus are released.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void stopTracking() {
        try {
            if (tracker != null)
                tracker.stop();
        } catch (Exception e) {
        }
    }

    /**
     * The tracker is fetched once and reused. Any exception from fetching or starting it is
     * swallowed.
     */
    protected void startTracking() {
        try {
            if (tracker == null) {
                tracker = SessionTracker.Companion.getInstance(this);
            }

            tracker.start();
        } catch (Exception e) {
        }
    }
}
