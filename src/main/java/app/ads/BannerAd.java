/*
 * Wraps one AdMob banner. The caller supplies a container through setContainer, then load()
 * creates an AdView, attaches it and starts a request. Load results go to an optional
 * BooleanListener as onEnabled(true/false), and closing goes to it as onDisabled(true). pause,
 * resume, reload and destroy act on the view from the last successful load() and do nothing before
 * it.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import app.listener.BooleanListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAd {

  private String adUnitId;
  private Context context;
  private AdSize adSize;
  private AdView adView;
  private LinearLayout container;
  private BooleanListener callback;

  public BannerAd(Context context, String adUnitId, AdSize adSize) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.adSize = adSize;
  }

  /**
   * Returns false without creating a view when no container is set, the context is null or the
   * unit id is empty. A true result only means a request was started, not that an ad arrived.
   */
  public boolean load() {

    if (container == null) {
      return false;
    }
    if (context == null) {
      return false;
    }

    if (TextUtils.isEmpty(adUnitId)) {
      return  false;

    }

    final AdView adView = new AdView(context);
    adView.setAdUnitId(adUnitId);
    // Each successful call adds another AdView to the container, and only the newest is kept for
    // pause, resume, reload and destroy.
    container.addView(adView);
    adView.setAdSize(adSize);
    adView.setAdListener(adListener);

    // Start loading the ad in the background.
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);

    this.adView = adView;

    return true;
  }

  public BannerAd setContainer(LinearLayout container) {
    this.container = container;
    return this;
  }

  public void destroy() {
    try {
      if (adView != null) {
        adView.destroy();
      }

      if (container != null) {
        container.removeAllViews();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }

  public void onVisibilityChanged(int visibility) {

  }

  /**
   * The field initializer runs before the constructor body, so this listener already exists when
   * load() attaches it.
   */
  private AdListener adListener = new AdListener() {

    @Override
    public void onAdLoaded() {
      if (callback != null) {
        callback.onEnabled(true);
      }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
      if (callback != null) {
        callback.onEnabled(false);
      }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
      if (callback != null) {
        callback.onDisabled(true);
      }
    }
  };

  public void reload() {
    if (adView != null) {
      AdRequest.Builder builder = new AdRequest.Builder();
      AdRequest request = builder.build();
      adView.loadAd(request);
    }
  }

  public void setCallback(BooleanListener callback) {
    this.callback = callback;
  }
}
