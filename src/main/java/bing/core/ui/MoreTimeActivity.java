/*
 * Screen where the user earns extra time on a counter kept in AppPrefs by watching ads. setupViews
 * reads the base interval from SettingStore, derives six time labels from it and routes the six
 * buttons to onClick. The first option plays one interstitial. The others run a chain of rewarded
 * ads that passes from one ad to the next through a RewardStep event, and time is credited only
 * after the last ad in the chain is rewarded. dialogShowing is shared by the loading dialog and
 * the ad callbacks, so cancelling the dialog stops any chain in progress.
 */
package bing.core.ui;

import app.format.LongFormatter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.solidvpn.app.R;

import app.ads.BannerAd;
import app.ads.Interstitial;
import app.ads.RewardedAdLoader;
import app.ui.base.BaseActivity;
import app.config2.AdConfig;
import app.config2.SettingStore;
import app.core.dialog.LoadingDialog;
import app.listener.BooleanListener;
import app.locale.LanguageManager;
import app.model.AdType;
import app.prefs.AppPrefs;
import app.util.ToastUtil;

import app.ui.helper.ActivityHelper;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreTimeActivity extends BaseActivity implements View.OnClickListener {

    TextView label10min, label30min, label1hr;
    TextView label6hr, label12hr, label24hr;
    BannerAd bannerAd;
    LoadingDialog loadingDialog;
    /**
     * True from showLoadingDialog until the dialog is dismissed or cancelled. Ad callbacks check
     * it so that an ad the user has given up on is neither shown nor credited.
     */
    boolean dialogShowing = false;
    /**
     * Interval in minutes, replaced by SettingStore.getInterval() in setupViews. Every option's
     * label and reward is a multiple of it.
     */
    int baseMinutes = 10;

    /**
     * Clears the flag even when the cancel listener has already set loadingDialog to null, so
     * later ad callbacks stay ignored.
     */
    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dialogShowing = false;
    }

    private void loadBanner() {
        // Takes a medium-rectangle banner unit from AdConfig and puts it in the R.id.banner
        // layout.
        bannerAd = new BannerAd(context, AdConfig.resolveUnitId(AdType.BANNER, 3), AdSize.MEDIUM_RECTANGLE);
        bannerAd.setContainer((LinearLayout) findViewById(R.id.banner));
        bannerAd.load();
    }

    private void setupViews() {
        ((ImageView) findViewById(R.id.buttonBack)).setImageResource(
                LanguageManager.getLanguageIndex() < 2 ? R.drawable.ic_back : R.drawable.ic_forward
        );
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        label10min = findViewById(R.id.text10min);
        label30min = findViewById(R.id.text30min);
        label1hr = findViewById(R.id.text1hr);
        label6hr = findViewById(R.id.text6hr);
        label12hr = findViewById(R.id.text12hr);
        label24hr = findViewById(R.id.text24hr);
        findViewById(R.id.button10min).setOnClickListener(this);
        findViewById(R.id.button30min).setOnClickListener(this);
        findViewById(R.id.button1hr).setOnClickListener(this);
        findViewById(R.id.button6hr).setOnClickListener(this);
        findViewById(R.id.button12hr).setOnClickListener(this);
        findViewById(R.id.button24hr).setOnClickListener(this);
        // With baseMinutes 10, the labels read 10 and 30 mins, then 1, 6, 12 and 24 hrs.
        baseMinutes = SettingStore.getInterval();
        label10min.setText(String.format(getString(R.string.string_x_mins), baseMinutes));
        label30min.setText(String.format(getString(R.string.string_x_mins), baseMinutes * 3));
        // One hour is six intervals. Integer division truncates, so an interval of 5 gives 30/60 =
        // 0, which uses the singular format.
        int hrs = (baseMinutes * 6) / 60;
        String format;
        if (hrs > 1) {
            format = getString(R.string.string_x_hrs);
        } else {
            format = getString(R.string.string_x_hr);
        }
        label1hr.setText(String.format(format, hrs));
        label6hr.setText(String.format(getString(R.string.string_x_hrs), (baseMinutes * 6 * 6) / 60));
        label12hr.setText(String.format(getString(R.string.string_x_hrs), (baseMinutes * 6 * 12) / 60));
        label24hr.setText(String.format(getString(R.string.string_x_hrs), (baseMinutes * 6 * 24) / 60));
    }

    /**
     * isVideo, max and step are passed to LoadingDialog as they are. For a rewarded chain this is
     * the current ad number out of the total.
     */
    private void showLoadingDialog(boolean isVideo, int max, int step) {
        loadingDialog = new LoadingDialog(context, isVideo, max, step);
        loadingDialog.setOnCancelListener(new LoadingDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                ToastUtil.showToast(context, getString(R.string.message_canceled_progress));
                // Clearing the flag here makes any pending load or close callback for this ad do
                // nothing.
                dialogShowing = false;
                loadingDialog = null;
            }
        });
        loadingDialog.show();
        dialogShowing = true;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MoreTimeActivity.class);
        context.startActivity(starter);
    }

    /**
     * If AdConfig gives no interstitial unit, the option is refused with a toast and no dialog
     * opens. A success adds baseMinutes*60, which is the interval expressed in seconds.
     */
    private void showInterstitialAd() {
        String interId = AdConfig.resolveUnitId(AdType.INTER, 5);
        if (TextUtils.isEmpty(interId)) {
            ToastUtil.showToast(context, getString(R.string.message_not_allowed_option));
            return;
        }
        showLoadingDialog(false, 0, 0);
        Interstitial interstitial = new Interstitial(context, interId);
        interstitial.load();
        // The 6000 passed to setTimeout bounds how long showWhenReady waits for the ad.
        interstitial.setTimeout(6000);
        interstitial.showWhenReady(new BooleanListener() {
            @Override
            public void onEnabled(boolean isTimeout) {
                if (!isTimeout) {
                    ToastUtil.showToast(context, getString(R.string.message_failed_load_ad));
                    dismissDialog();
                }
            }

            @Override
            public void onDisabled(boolean isClosed) {
                // Time is credited only when the ad reports it was closed.
                if (isClosed) {
                    dismissDialog();
                    AppPrefs.addToCounter(baseMinutes * 60);
                    ToastUtil.showToast(context, baseMinutes + getString(R.string.message_mins_added));
                }
            }
        });
    }

    /**
     * hours is the total reward for the whole chain, and step counts from 1 up to maxSteps. Each
     * call loads one ad, and its close callback either credits the time or asks for the next ad.
     */
    private void showRewardedAd(final float hours, final int maxSteps, final int step) {
        final String rewardedId = AdConfig.resolveUnitId(AdType.REWARD, 1);
        if (TextUtils.isEmpty(rewardedId)) {
            ToastUtil.showToast(context, getString(R.string.message_not_allowed_option));
            return;
        }
        showLoadingDialog(true, maxSteps, step);
        final RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(this, rewardedId);
        rewardedAdLoader.setCallback(new BooleanListener() {
            @Override
            public void onEnabled(boolean isLoaded) {
                if (isLoaded) {
                    // If the user cancelled while the ad was loading, the loaded ad is not shown.
                    if (dialogShowing) {
                        rewardedAdLoader.show();
                    }
                } else {
                    ToastUtil.showToast(context, getString(R.string.message_failed_load_ad));
                    dismissDialog();
                }
            }

            @Override
            public void onDisabled(boolean isRewarded) {
                if (dialogShowing) {
                    dismissDialog();
                    if (isRewarded) {
                        // For the 1hr button with baseMinutes 10, step 1 of 2 posts step 2, and
                        // only step 2 credits 1.0*3600 = 3600 seconds.
                        if (step >= maxSteps) {
                            AppPrefs.addToCounter((int) (hours * 60f * 60f));
                            String message;
                            // The 30min option gives 0.5 hours, which lands here as 30 minutes.
                            if (hours < 1) {
                                message = (hours * 60) + getString(R.string.message_mins_added);
                            } else if (hours == 1) {
                                message = 1 + getString(R.string.string_hr_added);
                            } else {
                                // Whole-hour count formatted with Locale.ENGLISH, using
                                // LongFormatter's output joined with the hrs-added string as the
                                // pattern.
                                message = String.format(Locale.ENGLISH,
                                        LongFormatter.format(-78354490945222L) + getString(R.string.string_hrs_added),
                                        (int) hours
                                );
                            }
                            ToastUtil.showToast(context, message);
                        } else {
                            // More ads are required: request the next one in the chain
                            postEvent(new RewardStep(hours, maxSteps, step + 1));
                        }
                    } else {
                        // A skipped ad ends the chain, and no earlier step in it is credited.
                        ToastUtil.showToast(context, getString(R.string.message_failed_watch));
                    }
                }
            }
        });
        rewardedAdLoader.createAd();
        rewardedAdLoader.load();
    }

    @Override
    protected boolean usesLightStatusBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button10min:
                showInterstitialAd();
                break;
            case R.id.button30min:
                // Arguments are hours, ads required and starting step. With baseMinutes 10, this
                // is 0.5 hours for one ad.
                showRewardedAd(baseMinutes * 3f / 60f, 1, 1);
                break;
            case R.id.button1hr:
                // The later buttons give 6, 12 and 24 hours, needing 10, 15 and 20 ads.
                showRewardedAd(baseMinutes * 6f / 60f, 2, 1);
                break;
            case R.id.button6hr:
                showRewardedAd(baseMinutes * 6f * 6f / 60f, 10, 1);
                break;
            case R.id.button12hr:
                showRewardedAd(baseMinutes * 6f * 12f / 60f, 15, 1);
                break;
            case R.id.button24hr:
                showRewardedAd(baseMinutes * 6f * 24f / 60f, 20, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_time);
        // Registration must happen before any RewardStep is posted, or onMessageEvent would not
        // receive it.
        registerEventBus();
        setupViews();
        loadBanner();
        ActivityHelper.setup(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerAd.destroy();
    }

    /**
     * Runs on the main thread, so the next dialog and ad load start from the UI thread whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardStep event) {
        showRewardedAd(event.hours, event.total, event.step);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerAd.resume();
    }

    /**
     * Carries the chain state between ads: the total hours, how many ads are needed and which ad
     * comes next.
     */
    private static class RewardStep {
        float hours;
        int total;
        int step;

        public RewardStep(float hours, int total, int step) {
            this.hours = hours;
            this.total = total;
            this.step = step;
        }
    }
}
