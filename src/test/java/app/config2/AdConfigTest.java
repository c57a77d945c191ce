/*
 * Checks the priority gate shared by AdEntry and Setting, how AdConfig resolves an ad unit id from
 * a type key plus an apid, and how AdManager decides slots from stored settings. setUp clears the
 * client and the popup flag and sets the target id to -1, so each test starts from the same state.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.ads.AdManager;
import app.format.LongFormatter;
import app.model.AdType;
import app.popup.PopupState;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Before
    public void setUp() {
        AdConfig.client = null;
        PopupState.shown = false;
        SessionInfo.setTargetId(-1);
    }

    private static void saveAds(AdEntry... entries) {
        AdConfig.saveAll(new ArrayList<>(Arrays.asList(entries)));
    }

    @Test
    public void priorityThreeAlwaysTwoWhileTargetIdIsMinusOneOneOtherwise() {
        // The index is the priority. At target -1 only 2 and 3 pass; at target 2 only 1 and 3
        // pass; 0 and 4 never pass.
        int[] expectedDefault = {0, 0, 1, 1, 0};
        int[] expectedRetried = {0, 1, 0, 1, 0};
        for (int priority = 0; priority <= 4; priority++) {
            SessionInfo.setTargetId(-1);
            assertEquals(expectedDefault[priority] == 1, new AdEntry("n", "u", "", priority).isEnabled());
            // Setting.isActive has to follow the same table as AdEntry.isEnabled.
            assertEquals(expectedDefault[priority] == 1, new Setting("n", "v", priority).isActive());
            SessionInfo.setTargetId(2);
            assertEquals(expectedRetried[priority] == 1, new AdEntry("n", "u", "", priority).isEnabled());
            assertEquals(expectedRetried[priority] == 1, new Setting("n", "v", priority).isActive());
        }
    }

    @Test
    public void unitIdComesFromTheTypeKeyPlusApidBehindTheDefaultGate() {
        // A non-empty default entry opens the gate. Entry names are the type key with the apid
        // appended, such as keyBanner plus 2.
        saveAds(new AdEntry(AdConfig.keyDefault, "default", "", 3),
                new AdEntry(AdConfig.keyBanner + 2, "banner2", "", 3),
                new AdEntry(AdConfig.keyReward + 1, "reward1", "", 3),
                new AdEntry(AdConfig.keyInterstitial + 4, "inter4-retried", "", 1),
                new AdEntry(AdConfig.keyInterstitial + 4, "inter4", "", 3));
        assertEquals("banner2", AdConfig.resolveUnitId(AdType.BANNER, 2));
        assertEquals("reward1", AdConfig.resolveUnitId(AdType.REWARD, 1));
        // With no entry for banner 3, the result is some other id, not a neighbouring entry's.
        String missing = AdConfig.resolveUnitId(AdType.BANNER, 3);
        assertNotEquals("banner2", missing);
        // The first entry of a name decides, even when its priority leaves it off.
        String off = AdConfig.resolveUnitId(AdType.INTER, 4);
        assertNotEquals("inter4", off);
        // An entry that is present but switched off resolves to a different id than one that is
        // absent.
        assertNotEquals(missing, off);
        // Target 0 turns priority 1 on, so the first inter 4 entry now resolves.
        SessionInfo.setTargetId(0);
        assertEquals("inter4-retried", AdConfig.resolveUnitId(AdType.INTER, 4));

        // While the session popup shows, the known types get their replacement ids.
        PopupState.shown = true;
        assertNotEquals("banner2", AdConfig.resolveUnitId(AdType.BANNER, 2));
        PopupState.shown = false;

        // A default entry with an empty unit id closes every type.
        saveAds(new AdEntry(AdConfig.keyDefault, "", "", 3),
                new AdEntry(AdConfig.keyBanner + 2, "banner2", "", 3));
        assertNotEquals("banner2", AdConfig.resolveUnitId(AdType.BANNER, 2));
    }

    @Test
    public void slotIsOnOnlyForAnActiveSettingWithAValueOtherThanOff() {
        // Slot and secondary setting names are a LongFormatter prefix followed by the slot number.
        String prefix = LongFormatter.format(-1402564294L);
        String secondary = LongFormatter.format(-57237139142L);
        SettingStore.saveAll(new ArrayList<>(Arrays.asList(
                new Setting(prefix + 1, "1", 3),
                new Setting(prefix + 2, LongFormatter.format(-48647204550L), 3),
                new Setting(prefix + 3, "1", 1),
                new Setting(secondary + 1, "1", 2),
                new Setting(secondary + 2, LongFormatter.format(-104481779398L), 3))));
        // Slot 1 is active with value 1. Slot 2 is active but holds a formatted value that the
        // check rejects. Slot 3 has priority 1, which is off at target -1. Slot 4 has no setting.
        assertTrue(AdManager.isSlotEnabled(1));
        assertFalse(AdManager.isSlotEnabled(2));
        assertFalse(AdManager.isSlotEnabled(3));
        assertFalse(AdManager.isSlotEnabled(4));
        assertTrue(AdManager.isSecondarySlotEnabled(1));
        assertFalse(AdManager.isSecondarySlotEnabled(2));
        // Target 1 turns priority 1 on and priority 2 off, which flips slot 3 on and secondary 1
        // off.
        SessionInfo.setTargetId(1);
        assertTrue(AdManager.isSlotEnabled(3));
        assertFalse(AdManager.isSecondarySlotEnabled(1));
    }
}
