/*
 * Runs the app's ad-driven flows end to end. Every test starts TestApp and rewrites the backend's
 * data so record r2 carries the ad units used here and r3 switches slot 1 on, then serves it and
 * opens SP and Home. Tests reach other screens by reading started intents from Robolectric's queue
 * and building the last matching one. Earned time is read from AppPrefs.getCounter in seconds, and
 * results are judged by toasts, dialogs, visible panels and started activities after idling the
 * main looper.
 */
package bing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config2.AdConfig;
import app.config2.AdEntry;
import app.format.LongFormatter;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VpnStatusMonitor;
import app.prefs.AppPrefs;
import app.testing.TestApp;
import backend.Backend;
import bing.core.uis.SP;
import bing.core.uis.VC;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solidvpn.app.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad jobs, from the app's start: more time, Home's ad step, banners, DS's native ad, AD. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {

    /** TestApp's backend, its records also holding the ad units used here and slot 1 on. */
    private static void startWithAds() throws IOException {
        // Starting first gives serve a backend to stop and a settings file to rewrite.
        TestApp.start();
        // Reads the default data file, so the added entries go on top of the normal records.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(Backend.DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Pairs of ad name and unit id: interstitial slots 5, 4 and 21, reward slot 1 and native
        // slot 1. Slot 21 gets an empty unit id, which the last test expects AD to treat as having
        // no unit.
        String[][] ads = {{AdConfig.keyInterstitial + 5, "unit-inter5"}, {AdConfig.keyReward + 1, "unit-reward1"},
                {AdConfig.keyNative + 1, "unit-native1"}, {AdConfig.keyInterstitial + 4, "unit-inter4"},
                {AdConfig.keyInterstitial + 21, ""}};
        // Only records r2 and r3 change: r2 receives the ad entries and r3 receives a setting.
        for (JsonElement record : data.getAsJsonObject("classes").getAsJsonArray("Record")) {
            String id = record.getAsJsonObject().get("objectId").getAsString();
            JsonElement items = record.getAsJsonObject().get("data");
            for (String[] ad : id.equals("r2") ? ads : new String[0][]) {
                items.getAsJsonArray().add(JsonParser.parseString(String.format(
                        "{name:'%s',unitId:'%s',label:'',priority:3}", ad[0], ad[1])));
            }
            if (id.equals("r3")) {
                items.getAsJsonArray().add(JsonParser.parseString(String.format(
                        "{name:'%s1',value:'1',priority:3}", LongFormatter.format(-57237139142L))));
            }
        }
        // Restarts the backend on the edited data and points the settings at its new port, before
        // SP loads any config.
        TestApp.serve(data);
    }

    /** Every start of that screen so far; starts of other screens are dropped. */
    private static List<Intent> starts(Class<?> screen) {
        List<Intent> found = new ArrayList<>();
        Intent intent;
        // Drains the whole queue, so starts of other screens are lost for later reads.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) found.add(intent);
        }
        return found;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        List<Intent> found = starts(screen);
        // Builds the most recent start; found must not be empty or get throws.
        return Robolectric.buildActivity(screen, found.get(found.size() - 1)).setup().get();
    }

    private static HomeActivity openHome() {
        AppPrefs.setTermsAccepted(true);
        SP sp = TestApp.launch().get();
        // Unlike DrawerScreens.openHome, here SP must finish within the wait or the test fails.
        assertTrue(TestApp.idleUntil(sp::isFinishing, 10000));
        return open(HomeActivity.class);
    }

    private static void idle() {
        // 300 ms of looper time (six 50 ms steps) with no early exit.
        TestApp.idleUntil(() -> false, 300);
    }

    private HomeActivity home;
    /**
     * Set by openMoreTime; text() reads from it, so that call must come first.
     */
    private MoreTimeActivity screen;

    @Before
    public void setUp() throws IOException {
        startWithAds();
        home = openHome();
        idle();
    }

    private void openMoreTime() {
        home.findViewById(R.id.buttonGetMoreTime).performClick();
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
        openMoreTime();
        // The amounts are multiples of the interval 15: 15 and 45 minutes, then 1, 9, 18 and 36
        // hours, that is 4, 36, 72 and 144 intervals.
        assertEquals(screen.getString(R.string.string_x_mins, 15), text(R.id.text10min));
        assertEquals(screen.getString(R.string.string_x_mins, 45), text(R.id.text30min));
        assertEquals(screen.getString(R.string.string_x_hr, 1), text(R.id.text1hr));
        assertEquals(screen.getString(R.string.string_x_hrs, 9), text(R.id.text6hr));
        assertEquals(screen.getString(R.string.string_x_hrs, 18), text(R.id.text12hr));
        assertEquals(screen.getString(R.string.string_x_hrs, 36), text(R.id.text24hr));
        assertBannerShown(screen);

        // The counter is in seconds, so 15 minutes adds 900.
        int before = AppPrefs.getCounter();
        screen.findViewById(R.id.button10min).performClick();
        idle();
        assertEquals(before + 15 * 60, AppPrefs.getCounter());
        assertEquals("15" + screen.getString(R.string.message_mins_added), ShadowToast.getTextOfLatestToast());
    }

    /** A chain credits its hours after its last ad only; cancelling in between credits nothing. */
    @Test
    public void chainCreditsAfterLastAdAndCancelStopsIt() {
        openMoreTime();
        int before = AppPrefs.getCounter();
        screen.findViewById(R.id.button1hr).performClick();
        idle();
        // The one-hour option credits 90 minutes, 5400 seconds, once its ads have finished.
        assertEquals(before + 90 * 60, AppPrefs.getCounter());

        screen.findViewById(R.id.button6hr).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Runs main-looper tasks one at a time, at most 50, until the first dialog is replaced, so
        // the chain is caught between ads instead of being idled to its end.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == first; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotSame(first, ShadowDialog.getLatestDialog());
        // Midway through the chain nothing more has been credited.
        assertEquals(before + 90 * 60, AppPrefs.getCounter());
        // Cancelling the second dialog stops the chain: the counter stays at the first credit and
        // the cancel toast shows.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(before + 90 * 60, AppPrefs.getCounter());
        assertEquals(screen.getString(R.string.message_canceled_progress), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Leaving while the ad loads means it is not watched; an ad that fails to load closes its
     * loading dialog; no reward unit means not allowed.
     */
    @Test
    public void unwatchedAdFailedLoadAndMissingUnitGiveTheirToasts() {
        openMoreTime();
        int before = AppPrefs.getCounter();
        screen.findViewById(R.id.button30min).performClick();
        // Back is pressed before the ad can load, which gives the failed-watch toast.
        screen.findViewById(R.id.buttonBack).performClick();
        idle();
        assertEquals(screen.getString(R.string.message_failed_watch), ShadowToast.getTextOfLatestToast());

        // With no active network the ad load fails, and its loading dialog must be dismissed.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.button1hr).performClick();
        idle();
        assertEquals(screen.getString(R.string.message_failed_load_ad), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Replaces the stored ads so reward slot 1 has an empty unit; the 24-hour option then
        // refuses at once, with no idling needed.
        AdConfig.saveAll(new ArrayList<>(Arrays.asList(new AdEntry(AdConfig.keyDefault, "unit-default", "", 3),
                new AdEntry(AdConfig.keyReward + 1, "", "", 3))));
        screen.findViewById(R.id.button24hr).performClick();
        assertEquals(screen.getString(R.string.message_not_allowed_option), ShadowToast.getTextOfLatestToast());
        // None of the three attempts credited any time.
        assertEquals(before, AppPrefs.getCounter());
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertBannerShown(Activity screen) {
        // A shown banner is an AdView that has gained exactly one child view.
        AdView banner = (AdView) ((LinearLayout) screen.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getChildCount());
    }

    /** With its ad slot on, the server-list step shows the ad and opens the list once. */
    @Test
    public void serverStepShowsAdThenOpensListOnceAndBothShowBanners() {
        assertBannerShown(home);
        // layoutCountry runs the server step; with slot 1 on, it shows the ad and then starts VC
        // exactly once.
        home.findViewById(R.id.layoutCountry).performClick();
        idle();
        List<Intent> lists = starts(VC.class);
        assertEquals(1, lists.size());
        VC vc = Robolectric.buildActivity(VC.class, lists.get(0)).setup().get();
        idle();
        assertBannerShown(vc);
    }

    /** DS keeps its loading panel until the native ad arrives, then shows it in ad_view. */
    @Test
    public void disconnectScreenShowsNativeAdAfterLoading() {
        DS.start(home, 1);
        // Only create runs, so the state right after creation can be checked before idling.
        DS ds = Robolectric.buildActivity(DS.class, started()).create().get();
        // Right after create, the loading panel shows and the controls are hidden.
        assertEquals(View.VISIBLE, ds.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.GONE, ds.findViewById(R.id.layoutControl).getVisibility());
        idle();
        assertEquals(View.GONE, ds.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.VISIBLE, ds.findViewById(R.id.layoutControl).getVisibility());
        assertEquals(View.VISIBLE, ds.findViewById(R.id.adContainer).getVisibility());
        // The headline equals the native slot-1 unit id as served by the backend, which ties the
        // shown ad to that unit.
        assertEquals("unit-native1", ((TextView) ds.findViewById(R.id.ad_headline)).getText().toString());
    }

    /** AD shows the interstitial of its type and finishes when it closes, or at once without a unit. */
    @Test
    public void adScreenFinishesWhenItsAdClosesOrNoUnitResolves() {
        // onStatusUpdate is overridden to do nothing, so only showAd is exercised.
        VpnStatusMonitor monitor = new VpnStatusMonitor(home, false) {
            @Override
            public void onStatusUpdate(OpenVpnService service) {
            }
        };
        // Type 4 resolves to unit-inter4, so AD stays open until the ad closes during idling.
        monitor.showAd(4);
        AD ad = Robolectric.buildActivity(AD.class, started()).create().get();
        assertFalse(ad.isFinishing());
        idle();
        assertTrue(ad.isFinishing());

        // Type 21's unit is empty, so AD finishes during create.
        monitor.showAd(21);
        assertTrue(Robolectric.buildActivity(AD.class, started()).create().get().isFinishing());
        // Stops the monitor so it does not outlive the test.
        monitor.shutdown();
    }
}
