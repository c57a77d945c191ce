/*
 * Drives a TickTimer under Robolectric and collects its two listener reports in blocking queues,
 * since they arrive on the timer's own threads. It checks the elapsed seconds and the
 * counter-based clock value on each tick. Then it checks that stop silences the timer and ends its
 * executor, and that start works again after a stop.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.prefs.AppPrefs;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TickTimerTest {

    @Test
    public void reportsElapsedSecondsAndCounterEachSecondUntilStopped() throws Exception {
        // The counter is 3 before start, so the first clock report is 2 and the next is 1, when
        // the stored counter also reads 1.
        AppPrefs.addToCounter(3);
        LinkedBlockingQueue<Long> seconds = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Long> clocks = new LinkedBlockingQueue<>();
        TickTimer timer = new TickTimer(60);
        timer.setListener(new TickTimer.TickListener() {
            @Override
            public void onSecondsElapsed(Long value) {
                seconds.add(value);
            }

            @Override
            public void onClockReported(Long clockValue) {
                clocks.add(clockValue);
            }
        });

        timer.start();
        assertEquals(Long.valueOf(0), seconds.poll(5, TimeUnit.SECONDS));
        assertEquals(Long.valueOf(2), clocks.poll(5, TimeUnit.SECONDS));

        // Elapsed seconds follow the system clock, so a two second jump reports 2 directly.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(Long.valueOf(2), seconds.poll(5, TimeUnit.SECONDS));
        assertEquals(Long.valueOf(1), clocks.poll(5, TimeUnit.SECONDS));
        assertEquals(1, AppPrefs.getCounter());

        timer.stop();
        // No report within 1.5 seconds shows the ticks have stopped.
        assertNull(seconds.poll(1500, TimeUnit.MILLISECONDS));
        assertTrue(timer.executor.awaitTermination(5, TimeUnit.SECONDS)); // its threads end

        timer.start(); // and a stopped timer starts again
        assertEquals(Long.valueOf(0), seconds.poll(5, TimeUnit.SECONDS));
        timer.stop();
    }
}
