package bing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config2.AdConfig;
import app.config2.AdEntry;
import app.format.LongFormatter;
import app.prefs.AppPrefs;
import app.testing.TestApp;
import backend.Backend;
import bing.core.uis.SP;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solidvpn.app.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTimeActivityTest {

    /**
     * TestApp's backend, its ads and settings records holding the units these screens use and the
     * server-list ad slot switched on.
     */
    static void startWithAds() throws IOException {
        TestApp.start().stop();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(Backend.DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement record : data.getAsJsonObject("classes").getAsJsonArray("Record")) {
            String id = record.getAsJsonObject().get("objectId").getAsString();
            JsonElement items = record.getAsJsonObject().get("data");
            if (id.equals("r2")) {
                String[][] units = {{AdConfig.keyInterstitial + 5, "unit-inter5"},
                        {AdConfig.keyReward + 1, "unit-reward1"}, {AdConfig.keyNative + 1, "unit-native1"},
                        {AdConfig.keyInterstitial + 22, ""}};
                for (String[] unit : units) {
                    items.getAsJsonArray().add(JsonParser.parseString("{\"name\":\"" + unit[0] + "\",\"unitId\":\""
                            + unit[1] + "\",\"label\":\"\",\"priority\":3}"));
                }
            } else if (id.equals("r3")) {
                items.getAsJsonArray().add(JsonParser.parseString("{\"name\":\"" + LongFormatter.format(-57237139142L)
                        + "1\",\"value\":\"1\",\"priority\":3}"));
            }
        }
        File file = File.createTempFile("ads", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        TestApp.backend = Backend.start(0, file);
        File settings = new File(System.getProperty("jpegbridge.settings"));
        TestApp.backend.writeSettings(settings);
    }

    /** The latest start of that screen, built and set up; every start before it is dropped. */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent, found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) found = intent;
        }
        assertNotNull(screen.getSimpleName() + " not started", found);
        return Robolectric.buildActivity(screen, found).setup().get();
    }

    static HomeActivity openHome() {
        AppPrefs.setEnabled(true);
        SP sp = TestApp.launch().get();
        assertTrue(TestApp.idleUntil(sp::isFinishing, 10000));
        return open(HomeActivity.class);
    }

    static void idle() {
        TestApp.idleUntil(() -> false, 300);
    }

    private MoreTimeActivity screen;

    @Before
    public void setUp() throws IOException {
        startWithAds();
        openHome().findViewById(R.id.buttonGetMoreTime).performClick();
        screen = open(MoreTimeActivity.class);
        idle();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Interval 15 (the backend's setting): the interstitial adds 15 minutes once it closes. */
    @Test
    public void showsAmountsFromIntervalAndInterstitialAddsIntervalOnClose() {
        assertEquals(screen.getString(R.string.string_x_mins, 15), text(R.id.text10min));
        assertEquals(screen.getString(R.string.string_x_mins, 45), text(R.id.text30min));
        assertEquals(screen.getString(R.string.string_x_hr, 1), text(R.id.text1hr));
        assertEquals(screen.getString(R.string.string_x_hrs, 9), text(R.id.text6hr));
        assertEquals(screen.getString(R.string.string_x_hrs, 18), text(R.id.text12hr));
        assertEquals(screen.getString(R.string.string_x_hrs, 36), text(R.id.text24hr));
        AdView banner = (AdView) ((LinearLayout) screen.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getChildCount());

        int before = AppPrefs.getCounter();
        screen.findViewById(R.id.button10min).performClick();
        idle();
        assertEquals(before + 15 * 60, AppPrefs.getCounter());
        assertEquals("15" + screen.getString(R.string.message_mins_added), ShadowToast.getTextOfLatestToast());
    }

    /** A chain credits its hours after its last ad only; cancelling in between credits nothing. */
    @Test
    public void chainCreditsAfterLastAdAndCancelStopsIt() {
        int before = AppPrefs.getCounter();
        screen.findViewById(R.id.button1hr).performClick();
        idle();
        assertEquals(before + 90 * 60, AppPrefs.getCounter());

        screen.findViewById(R.id.button6hr).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == first; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(before + 90 * 60, AppPrefs.getCounter());
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(before + 90 * 60, AppPrefs.getCounter());
        assertEquals(screen.getString(R.string.message_canceled_progress), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving while the ad loads means it is not watched; no reward unit means not allowed. */
    @Test
    public void unwatchedAdAndMissingUnitGiveTheirToasts() {
        int before = AppPrefs.getCounter();
        screen.findViewById(R.id.button30min).performClick();
        screen.findViewById(R.id.buttonBack).performClick();
        idle();
        assertEquals(screen.getString(R.string.message_failed_watch), ShadowToast.getTextOfLatestToast());

        AdConfig.saveAll(new ArrayList<>(Arrays.asList(new AdEntry(AdConfig.keyDefault, "unit-default", "", 3),
                new AdEntry(AdConfig.keyReward + 1, "", "", 3))));
        screen.findViewById(R.id.button24hr).performClick();
        assertEquals(screen.getString(R.string.message_not_allowed_option), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppPrefs.getCounter());
    }
}
