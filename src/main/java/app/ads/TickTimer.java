package app.ads;

import android.os.SystemClock;

import app.prefs.AppPrefs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TickTimer {
  private long startTime = 0;
  private boolean running;
  private TickListener listener = null;

  ScheduledFuture<?> tickFuture;
  ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);

  public TickTimer(int limitInSeconds) {
    this.running = false;
  }


  public long getClockValue() {
    return AppPrefs.decrementCounter();
  }

  public interface TickListener {
    void onSecondsElapsed(Long value);

    void onClockReported(Long clockValue);
  }

  /**
   * Uptime does not advance in deep sleep, and integer division truncates. For example, a start at
   * 10,000 ms and a read at 12,999 ms gives 2.
   */
  public long elapsedSeconds() {
    return (SystemClock.uptimeMillis() - startTime) / 1000;
  }

  public void setListener(TickListener listener) {
    this.listener = listener;
  }

  /**
   * Stopping first ensures only one tick task runs at a time, and a stopped timer gets a new
   * executor. The first tick fires immediately and then once per second on an executor thread, so
   * the listener is called off the main thread.
   */
  public void start() {
    stop();
    if (executor.isShutdown()) {
      executor = Executors.newScheduledThreadPool(5);
    }

    this.startTime = SystemClock.uptimeMillis();

    this.running = true;

    tickFuture = executor.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {

        TickListener current = listener;
        if (current != null) {
          current.onSecondsElapsed(elapsedSeconds());
          current.onClockReported(getClockValue());
        }
      }

    }, 0, 1, TimeUnit.SECONDS);
  }

  /**
   * cancel(false) lets a tick that is already running finish, but no further ticks are scheduled.
   * The executor is shut down, so its threads end once that tick is done.
   */
  public void stop() {
    if (running) {
      try {
        tickFuture.cancel(false);
        executor.shutdown();
      } catch (Exception e) {
        e.printStackTrace();
      }
      running = false;
    }
  }
}
