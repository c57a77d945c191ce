// Stand-in for the Google Mobile Ads SDK: a loaded native ad. The stand-in's ad has a headline
// (its unit id) and a call to action; it has no body, icon, rating or advertiser.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd extends NativeAd {
    private String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        // A fixed text here; the SDK returns the call to action the ad was served with.
        return headline == null ? null : "Open";
    }

    public String getBody() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
