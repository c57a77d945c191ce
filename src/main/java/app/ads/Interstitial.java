/*
 * Wraps one AdMob InterstitialAd with a request timeout. load() only builds the ad object; loadAd
 * and preload start a request, and showWhenReady or showIf chain loading and showing. A single
 * callback field receives every outcome, so a later setCallback replaces whoever was waiting. A
 * Handler-posted timeoutTask reports onEnabled(false) after timeoutMillis unless onAdLoaded or
 * onAdFailedToLoad cancels it first. The Handler is created on the constructing thread, so that
 * thread needs a Looper.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.listener.BooleanListener;
import app.listener.BooleanListenerBase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class Interstitial {

  private Context context;
  private String adUnitId;
  private InterstitialAd interstitialAd;
  private BooleanListener callback;
  /**
   * Waits 4000 ms by default before a pending request is reported as failed; call setTimeout
   * before starting a load to change it.
   */
  private int timeoutMillis = 4000;
  /**
   * True while a timeout is posted, which stops setTimeoutActive from posting a second one.
   */
  private boolean loading = false;
  private Handler handler = new Handler();

  public Interstitial(Context context, String adUnitId) {
    this.context = context;
    this.adUnitId = adUnitId;
  }

  /**
   * Must run before loadAd, preload or show. With an empty unit id the ad stays null, and those
   * methods then report failure or do nothing.
   */
  public void load() {
    if (TextUtils.isEmpty(adUnitId)) {
      interstitialAd = null;
      return;
    }
    interstitialAd = new InterstitialAd(context);
    interstitialAd.setAdUnitId(adUnitId);
    interstitialAd.setAdListener(adListener);
  }


  public boolean isLoaded() {
    return interstitialAd != null && interstitialAd.isLoaded();
  }

  public void setSlotIndex(int slotIndex) {

  }

  /**
   * There are three cases. If the ad is already loaded, it reports onEnabled(true) at once. If a
   * request is in flight, it just adopts the new callback. Otherwise it starts a new request. The
   * last two cases arm the timeout, which does nothing if one is already posted.
   */
  public void loadAd(BooleanListener callback) {
    if (interstitialAd == null) {
      if (callback != null) {
        callback.onEnabled(false);
      }
      return;
    }

    if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
      if (interstitialAd.isLoading()) {
        setCallback(callback);
        } else {
        if (callback != null) {
          callback.onEnabled(true);
        }
        return;
      }
    } else {
      setCallback(callback);
      AdRequest adRequest = new AdRequest.Builder().build();
      interstitialAd.loadAd(adRequest);
    }

    setTimeoutActive(true);
  }


  public void preload() {
    if (interstitialAd == null) {
      return;
    }

    if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
      return;
    }

    setCallback(null);

    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);

    setTimeoutActive(true);
  }

  public void showWhenReady(BooleanListener callback) {
    loadAd(new BooleanListenerBase() {
      @Override
      public void onEnabled(boolean result) {
        if (result) {
          showIfLoaded(callback);
        } else {
          // On failure only onEnabled(false) fires, so an adapter's action runs once.
          callback.onEnabled(false);
        }
      }
    });
  }

  public void showIf(boolean pass, BooleanListener callback) {
    if (pass) {
      showWhenReady(callback);
    } else {
      // A skipped show is reported as onDisabled(false), the same signal as an ad that could not
      // be shown.
      callback.onDisabled(false);
    }
  }


  public void setCallback(BooleanListener callback) {
    this.callback = callback;
  }

  public void setTimeout(int timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

  private void setTimeoutActive(boolean active) {
    if (active && !loading) { // pripinaj run
      handler.postDelayed(timeoutTask, timeoutMillis);
      loading = true;
    } else if (!active && loading) { // zakona vykonavanie
      handler.removeCallbacks(timeoutTask);
      loading = false;
    } else {
      return;
    }
  }


  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      // Clearing the callback means a late onAdLoaded or onAdFailedToLoad after the timeout
      // reaches no one, so the waiting caller gets a single result.
      loading = false;

      if (callback != null) {
        callback.onEnabled(false);
        callback = null;
      }
    }
  };


  AdListener adListener = new AdListener() {

    @Override
    public void onAdClosed() {
      super.onAdClosed();
      if (callback != null) {
        callback.onDisabled(true);
      }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
      super.onAdFailedToLoad(adError);
      setTimeoutActive(false);
      if (callback != null) {
        callback.onEnabled(false);
      }
    }

    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      setTimeoutActive(false);
      if (callback != null) {
         callback.onEnabled(true);
      }
    }
  };





  public void show() {
    if (isLoaded()) {
      // The callback is dropped first, so closing this ad notifies nobody; use showIfLoaded to be
      // told when it closes.
      setCallback(null);
      interstitialAd.show();
    } else {
      if (callback != null) {
        callback.onDisabled(false);
      }
    }
  }

  public void showIfLoaded(BooleanListener callback) {
    if (interstitialAd == null) {
      if (callback != null) {
        callback.onDisabled(false);
      }
      return;
    }

    if(interstitialAd.isLoaded()) {
      // The callback stays set so that onAdClosed can report onDisabled(true) when the user
      // dismisses the ad.
      setCallback(callback);
      interstitialAd.show();
    } else {
      if (callback != null) {
        callback.onDisabled(false);
      }
    }
  }
}
