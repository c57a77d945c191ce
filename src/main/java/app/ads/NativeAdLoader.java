/*
 * Loads one AdMob unified native ad and renders it into the view with id ad_view in a given
 * Activity. load() only builds the AdLoader; requestAd or requestAdWithCallback then starts a
 * request. Success stores the ad and sets loaded, and failure clears loaded; both report onEnabled
 * to the current callback. show(activity) binds and fills the layout's views, then clears loaded
 * so the next request fetches a fresh ad. The shown ad stays held until it is replaced or
 * destroyed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.listener.BooleanListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.solidvpn.app.R;

public class NativeAdLoader {

  private String adUnitId;
  private AdLoader adLoader = null;
  private UnifiedNativeAd nativeAd = null;
  BooleanListener callback;
  boolean loaded = false;
  Context context;
  private Activity activity;

  public NativeAdLoader(Context context, String adUnitId) {
    this.context = context;
    this.adUnitId = adUnitId;
  }


  /**
   * Expects inflateAdView to have registered every asset view. Missing optional assets are hidden:
   * body and icon become INVISIBLE and keep their space, while rating and advertiser become GONE
   * and collapse.
   */
  private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

    if (nativeAd.getBody() == null) {
      adView.getBodyView().setVisibility(View.INVISIBLE);
    } else {
      adView.getBodyView().setVisibility(View.VISIBLE);
      ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
    }

    NativeAd.Image icon = nativeAd.getIcon();
    if (icon == null) {
      adView.getIconView().setVisibility(View.INVISIBLE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.GONE);
    } else {
      ((RatingBar) adView.getStarRatingView())
          .setRating(nativeAd.getStarRating().floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getAdvertiser() == null) {
      adView.getAdvertiserView().setVisibility(View.GONE);
    } else {
      ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
      adView.getAdvertiserView().setVisibility(View.VISIBLE);
    }

    // Called last, so the SDK registers the ad against views that already show its content.
    adView.setNativeAd(nativeAd);
  }


  public void load() {
    // With an empty unit id, adLoader ends up null, which makes requestAdWithCallback report
    // failure and show() return early.
    AdLoader adLoader = TextUtils.isEmpty(adUnitId) ? null : new AdLoader.Builder(context, adUnitId)
        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
          @Override
          public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            // A newer ad replaces the old one, which is destroyed first so that only one is held.
            if (nativeAd != null) {
              nativeAd.destroy();
            }
            nativeAd = unifiedNativeAd;
            loaded = true;
            if (callback != null) {
              callback.onEnabled(true);
            }
          }
        })
        .withAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            loaded = false;
            if (callback != null) {
              callback.onEnabled(false);
            }
          }

          @Override
          public void onAdClicked() {
            super.onAdClicked();
          }
        })
        .build();

    this.adLoader = adLoader;
  }

  public void requestAd() {
    requestAdWithCallback(null);
  }

  /**
   * Reports onEnabled(false) when no loader exists or a request is already running; in that case
   * the earlier callback keeps waiting. Reports onEnabled(true) when an unshown ad is ready. Only
   * otherwise is the callback stored and a request made, so after show() clears loaded, the next
   * call fetches a new ad.
   */
  public void requestAdWithCallback(BooleanListener callback) {
    if (adLoader == null || adLoader.isLoading()) {
      if (callback != null) {
        callback.onEnabled(false);
      }
      return;
    }

    if (loaded) {
      if (callback != null) {
        callback.onEnabled(true);
      }
      return;
    }

    setCallback(callback);
    AdRequest adRequest = new AdRequest.Builder().build();
    adLoader.loadAd(adRequest);
  }


  /**
   * Releases the held ad and clears loaded. adLoader is kept, so a later request can load again.
   */
  public void destroy() {
    try {
      if (nativeAd != null) {
        nativeAd.destroy();
        nativeAd = null;
      }
      loaded = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void show(Activity activity) {
    if (adLoader == null) {
      return;
    }

    this.activity = activity;

    if (nativeAd != null && activity != null) {
      UnifiedNativeAdView adView = inflateAdView();
      populateAdView(nativeAd, adView);
      // Marking the ad as used makes the next requestAdWithCallback start a new request instead of
      // reporting the ad just shown.
      setLoaded(false);
    }
  }


  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public void setCallback(BooleanListener callback) {
    this.callback = callback;
  }

  /**
   * Looks up the view already present in the activity layout rather than inflating one. The
   * binding below assumes that view contains ad_media, ad_headline, ad_body, ad_call_to_action,
   * ad_icon, ad_stars and ad_advertiser.
   */
  private UnifiedNativeAdView inflateAdView() {
    UnifiedNativeAdView adView = activity.findViewById(R.id.ad_view);
    try {
          adView.findViewById(R.id.ad_media).setVisibility(View.VISIBLE);
          adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

          // Each image child the SDK adds to the media view is set to adjust its bounds and to
          // crop around its centre.
          adView.getMediaView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
              if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
              }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
          });




      adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
      adView.setBodyView(adView.findViewById(R.id.ad_body));
      adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
      adView.setIconView(adView.findViewById(R.id.ad_icon));
      adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
      adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return adView;
  }
}
