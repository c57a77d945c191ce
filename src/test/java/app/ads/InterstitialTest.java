/*
 * Checks under Robolectric that an interstitial step runs its follow-up action exactly once,
 * whatever happens to the ad.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.listener.BooleanListenerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * One-element holder that the listener increments; runsAfterAdStep resets it before each step.
     */
    private final int[] runs = new int[1];
    private final BooleanListenerAdapter action = new BooleanListenerAdapter() {
        @Override
        public void onEnabled(boolean status) {
            runs[0]++;
        }
    };

    private int runsAfterAdStep(String unitId, boolean slotOn) {
        runs[0] = 0;
        Interstitial interstitial = new Interstitial(RuntimeEnvironment.getApplication(), unitId);
        interstitial.load();
        interstitial.showIf(slotOn, action);
        // Ten one-second steps of the main looper let delayed load, show and close callbacks fire
        // before the count is read.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        return runs[0];
    }

    /** The action behind an ad step runs once: the ad shows and closes, fails, or its slot is off. */
    @Test
    public void actionRunsOnceWhetherTheAdClosesFailsOrItsSlotIsOff() {
        assertEquals(1, runsAfterAdStep("unit-inter", true));
        assertEquals(1, runsAfterAdStep("", true));
        // With the slot off, the action still has to run exactly once.
        assertEquals(1, runsAfterAdStep("unit-inter", false));
    }
}
