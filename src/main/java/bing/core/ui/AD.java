/*
 * A full-screen activity that loads one interstitial ad and closes itself around it. onCreate maps
 * the "type" extra to an ad unit through AdConfig, and loadInterstitial requests the ad. The
 * listener shows the ad as soon as it loads, and finishes the activity when the ad is closed or
 * fails to load.
 */
package bing.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import app.config2.AdConfig;
import app.model.AdType;

public class AD extends Activity {
    private InterstitialAd interstitial;

    private void loadInterstitial(String adUnitId) {
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitId);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reports RESULT_CANCELED with an empty intent when the ad is closed.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                finish();
            }

            @Override
            public void onAdLoaded() {
                // Because the ad is shown from onAdLoaded, the activity stays blank until the ad
                // arrives.
                interstitial.show();
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load the interstitial.
        interstitial.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Type 21 is used when no extra is given; VpnStatusMonitor passes 4 or 21.
        int type = getIntent().getIntExtra("type",21);

        String adKey = AdConfig.resolveUnitId(AdType.INTER, type);

        // With no unit id configured, the activity ends at once without requesting anything.
        if(TextUtils.isEmpty(adKey)){
            finish();
        }else{
            loadInterstitial(adKey);
        }
    }
}
