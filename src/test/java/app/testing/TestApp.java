/*
 * Gives each Robolectric test the same starting point. start launches a Backend, writes its
 * settings to a temp properties file named by the jpegbridge.settings system property, nulls
 * cached static state in the app's preference and config classes, and resets Parse. stop shuts the
 * backend down, and serve swaps its data mid-test and rewrites the same file. idleUntil drives the
 * paused main looper in 50 ms steps, while launch, bindService and started let tests run the
 * splash screen and see which activity it opened.
 */
package app.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.config2.ConfigPayload;
import app.format.LongFormatter;
import app.openconnect.core.OpenVpnService;
import app.popup.PopupState;
import app.prefs.AppPrefs;
import app.util.PrefsHelper;
import backend.Backend;
import bing.core.uis.SP;

import com.google.gson.JsonObject;
import com.parse.ParseReset;
import com.solidvpn.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: a stand-in backend on a free 127.0.0.1 port that the app's settings point
 * at, app state cleared between tests, a time-bounded main-looper idle, and SP started the way
 * the launcher starts it.
 */
public final class TestApp {
    /**
     * Replaced by both start and serve; stop acts on whichever instance is current.
     */
    public static Backend backend;

    /** Call from @Before: fresh backend, settings pointing at it, no stored app state, no Parse. */
    public static Backend start() throws IOException {
        // Port 0 with the default data file Backend.DATA; serve later replaces both.
        backend = Backend.start(0, new File(Backend.DATA));
        File settings = File.createTempFile("bridge", ".properties");
        settings.deleteOnExit();
        backend.writeSettings(settings);
        // serve reads this property back to find the same file when the port changes.
        System.setProperty("jpegbridge.settings", settings.getAbsolutePath());
        // Only the classes named here are reflected over by clearStatics. A class that caches
        // state but is missing from this list would carry values from one test into the next.
        clearStatics("app.prefs.AppPrefs", "app.prefs.AppSettings", "app.prefs.ServerSelector",
                "app.prefs.UsageCounts", "app.config2.AdConfig", "app.config2.ListStore",
                "app.config2.SettingStore", "app.config2.TargetStore", "app.config2.SessionInfo",
                "app.parse.ConfigLoader");
        ParseReset.reset();
        // PopupState.shown falls outside clearStatics' filter, so it is reset by hand.
        PopupState.shown = false;
        // Robolectric's MediaDrm gives no device id: store one where DeviceInfo looks first.
        AppPrefs.getStore().putString(LongFormatter.format(-80291521195718L), "robolectric-device");
        return backend;
    }

    /** Call from @After. */
    public static void stop() {
        // The null check covers a stop without a successful start, for example when start threw.
        if (backend != null) backend.stop();
        ParseReset.reset();
    }

    /** Restarts the backend on this data; the settings file is pointed at the new port. */
    public static void serve(JsonObject data) throws IOException {
        // The old backend stops first and the new one gets a fresh port, so the settings file must
        // be rewritten or the app would keep pointing at the stopped server.
        backend.stop();
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        // Gson's toString gives compact JSON, written as UTF-8.
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(0, file);
        backend.writeSettings(new File(System.getProperty("jpegbridge.settings")));
    }

    /** The next started activity of that class, skipping others (ads), or null. */
    public static Intent started(Class<?> screen) {
        Intent intent;
        // getNextStartedActivity consumes each intent, so non-matching starts are discarded for
        // good and later calls will not see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        return null;
    }

    /** Idles the main looper (clock moves 50 ms a step) until done is true or about timeoutMs. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        // The loop runs timeoutMs / 50 steps: 5000 gives 100 steps of 50 ms looper time, and a
        // timeout under 50 runs none. Each step also sleeps 5 ms of real time so work on other
        // threads can finish and post back.
        for (long i = 0; i < timeoutMs / 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The final check reports whether the condition came true, so callers can assert on it or
        // ignore it to idle for a fixed time.
        return done.getAsBoolean();
    }

    /**
     * Starts SP as the launcher does, with OpenVpnService answering its bind, and idles until SP
     * is finishing or shows the terms (or 30 s of looper time have passed).
     */
    public static ActivityController<SP> launch() {
        // The binding is registered before SP is built, so any bind SP makes during setup is
        // answered.
        bindService();
        final ActivityController<SP> controller = Robolectric.buildActivity(SP.class).setup();
        // Either outcome ends the wait: finishing means SP moved on, and a visible agree button
        // means the terms still need accepting.
        idleUntil(() -> controller.get().isFinishing()
                || controller.get().findViewById(R.id.buttonAgree).getVisibility() == View.VISIBLE,
                30000);
        return controller;
    }

    /** Creates the real OpenVpnService and has it answer every bind from now on. */
    public static OpenVpnService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        OpenVpnService service = Robolectric.buildService(OpenVpnService.class).create().get();
        // The binder from onBind is returned for every bind to this component, so all clients
        // reach this one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
        return service;
    }

    /**
     * Nulls every static, non-final field in each named class whose type is PrefsHelper or
     * ConfigPayload, or whose name is cache. Static final fields are skipped because Field.set
     * cannot change them. A missing class or an inaccessible field fails the test with
     * IllegalStateException.
     */
    private static void clearStatics(String... classNames) {
        try {
            for (String name : classNames) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == PrefsHelper.class
                            || f.getType() == ConfigPayload.class || f.getName().equals("cache"))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
