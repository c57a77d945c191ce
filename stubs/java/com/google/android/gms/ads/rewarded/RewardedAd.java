// Stand-in for the Google Mobile Ads SDK: a rewarded ad. It loads for a non-empty unit id while the
// device is online and reports back on the main looper. Shown over a live activity it plays to its
// end, earns its reward and closes; over a finishing activity it fails to show. It can be shown once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    /** The SDK's codes for showing an ad twice and for showing it while the app is not in front. */
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The request is ignored and nothing is fetched: loading succeeds whenever the unit id is
     * non-empty, the ad was not shown before and a network is connected.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                loaded = !TextUtils.isEmpty(adUnitId) && !shown && network != null && network.isConnected();
                if (loaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "no unit id or no network"));
                }
            }
        });
    }

    /**
     * Shows without checking that the ad was loaded, unlike the SDK, and no ad plays: opened,
     * reward and closed are reported at once.
     */
    public void show(final Activity activity, final RewardedAdCallback callback) {
        final int error = shown ? ERROR_CODE_AD_REUSED
                : activity.isFinishing() ? ERROR_CODE_APP_NOT_FOREGROUND : -1;
        shown = true;
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    callback.onRewardedAdFailedToShow(error);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
