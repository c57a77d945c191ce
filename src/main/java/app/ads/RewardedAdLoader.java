/*
 * Wraps one AdMob RewardedAd tied to an Activity. createAd() builds it, load() requests it and
 * reports onEnabled(true/false), and show() displays it. A rewarded flag records whether
 * onUserEarnedReward fired during the showing. On close, that flag is passed through onDisabled,
 * so the caller learns whether to grant the reward.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import app.listener.BooleanListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdLoader {

  private Activity activity;
  private String adUnitId;
  private RewardedAd rewardedAd;
  private BooleanListener callback;
  private boolean rewarded = false;

  public RewardedAdLoader(Activity activity, String codeId) {
    this.activity = activity;
    this.adUnitId = codeId;
  }

  /**
   * Must run before load or show. An empty unit id leaves the ad null, so load does nothing and
   * show reports onDisabled(false).
   */
  public void createAd() {
    if (TextUtils.isEmpty(adUnitId)) {
      rewardedAd = null;
    } else {
      rewardedAd = new RewardedAd(activity, adUnitId);
    }
  }

  public boolean isLoaded() {
    return rewardedAd != null && rewardedAd.isLoaded();
  }

  RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
    @Override
    public void onRewardedAdLoaded() {
      if (callback != null) {
        callback.onEnabled(true);
      }
    }
    @Override
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
      if (callback != null) {
        callback.onEnabled(false);
      }
    }
  };

  public void load() {
    if (rewardedAd == null) {
      return;
    }
    // Reset here and again after closing, so a reward from an earlier showing cannot carry over to
    // the next one.
    rewarded = false;
    AdRequest adRequest = new AdRequest.Builder().build();
    rewardedAd.loadAd(adRequest, loadCallback);
  }


  RewardedAdCallback showCallback = new RewardedAdCallback() {

    @Override
    public void onRewardedAdClosed() {
      if (callback != null) {
        // Passes true only if onUserEarnedReward ran before the close. A failed show or a missing
        // ad reports onDisabled(false) instead.
        callback.onDisabled(rewarded);
      }
      rewarded = false;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
      rewarded = true;
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
      if (callback != null) {
        callback.onDisabled(false);
      }
    }

  };

  public void setCallback(BooleanListener callback) {
    this.callback = callback;
  }

  public void show() {
    if (isLoaded()) {
      rewardedAd.show(activity, showCallback);
    } else {
      if (callback != null) {
        callback.onDisabled(false);
      }
    }
  }
}
