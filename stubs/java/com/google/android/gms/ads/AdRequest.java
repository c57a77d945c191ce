// Stand-in for the Google Mobile Ads SDK (not served by any registry): an ad request carries
// nothing here; the unit id of the ad object decides whether it loads.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
