/*
 * Runs the startup screen: a Lottie splash plays while the app checks VPN state, logs in for
 * configuration unless a VPN is already up, sets up Parse and push messaging, pulls newer remote
 * records, and then tries a banner ad. Control passes through callbacks in this order: the VPN
 * status monitor, loadConfig, ConfigLoader.login, initServices, initParse, subscribeNotifications,
 * fetchServerList, onConfigReady and loadBannerAd. The splash, onConfigReady and the ad step each
 * set one of three flags that gate tryFinish, which also waits for terms acceptance stored in
 * AppPrefs by the agree button. A first acceptance leads to the language screen; a returning user
 * sees the slot 1 interstitial and then home.
 */
package bing.core.uis;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.BannerAd;
import app.config2.AdConfig;
import app.config2.ConfigPayload;
import app.config2.SessionInfo;
import app.config2.Setting;
import app.config2.SettingStore;
import app.config2.TargetStore;
import app.config2.UserState;
import app.format.LongFormatter;
import app.keys.ServerKeys;
import app.listener.BooleanListenerAdapter;
import app.listener.BooleanListenerBase;
import app.model.AdType;
import app.model.Scope;
import app.notify.PushyRegisterTask;
import app.notify.RegistrationListener;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VpnStatusMonitor;
import app.parse.ConfigLoader;
import app.parse.RemoteRecord;
import app.parse.ResponseParser;
import app.parse.ResultCallback;
import app.prefs.AppPrefs;
import app.prefs.AppSettings;
import app.prefs.ServerSelector;
import app.server.ServerInfoCallback;
import app.server.StringCallback;
import app.ui.base.BaseActivity;
import app.ui.dialog.MessageDialog;
import app.ui.helper.ActivityHelper;
import app.util.AppVersion;
import app.util.DeviceUtil;
import app.util.ToastUtil;
import bing.core.ui.HomeActivity;
import bing.core.ui.LanguageActivity;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.github.loadingview.LoadingView;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.Parse;
import com.solidvpn.app.R;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;

import me.pushy.sdk.Pushy;

public class SP extends BaseActivity implements View.OnClickListener {

    private ImageView logoImage;
    private LinearLayout termsLayout;
    private TextView termsText;
    private Button agreeButton;

    /**
     * Holds the splash composition; the repeat listener stops it after its first pass.
     */
    private LottieDrawable splashDrawable;
    /**
     * Created in onCreate; its status update drives the rest of startup and it is shut down right
     * before loadConfig.
     */
    private VpnStatusMonitor vpnCallback;
    private LoadingView loadingView;
    /**
     * Created only by loadBannerAd when terms are accepted and a unit id resolves, so the
     * lifecycle methods check it for null.
     */
    BannerAd bannerAd;
    /**
     * Starts as the device country code from onCreate and is replaced by the login response's
     * region on success; subscribeNotifications builds the Firebase topic name from it.
     */
    String region;

    /**
     * Set when the splash reaches its first repeat.
     */
    private boolean animationDone = false;
    /**
     * Set by onConfigReady, whichever path reached it.
     */
    private boolean configReady = false;
    /**
     * Set only by the agree button in this activity instance, unlike AppPrefs.isTermsAccepted(),
     * which persists across launches; tryFinish uses it to tell a first acceptance from a
     * returning user.
     */
    private boolean termsAccepted = false;
    /**
     * Set by the 3000 ms timeout, by the banner's delayed success runnable, or at once when no
     * banner is tried; both runnables check it first, so only the earlier of them calls tryFinish.
     */
    private boolean adFinished = false;
    /**
     * Set by the VPN status update when the service reports CONNECTED or VpnStatus.isRunning() is
     * true; loadConfig then skips login and the server fetch.
     */
    private boolean vpnConnected = false;

    /**
     * Fallback for a banner that has not reported success within 3000 ms: hides the loading view
     * and ends the ad step.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adFinished) {
                return;
            }
            setLoading(false);
            adFinished = true;
            tryFinish();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so the timeout runs on the UI thread.
     */
    private Handler handler=new Handler();

    // Decoded once when the class loads
    static {
        LongFormatter.format(-79780420087494L);
    }

    // ===================== Flow =====================

    private void tryFinish() {
        // tryFinish is called from every completion path and may run several times. It acts only
        // once all three flags are set and AppPrefs.isTermsAccepted() is true.
        if (animationDone && configReady && adFinished) {
            // Returns until acceptance is stored; the agree button's click calls tryFinish again
            // after storing it.
            if (!AppPrefs.isTermsAccepted()) return;
            if (termsAccepted) {
                finish();
                // A first acceptance in this instance opens the language screen's first-run intent
                // instead of home.
                startActivity(LanguageActivity.createFirstRunIntent(context));
            } else {
                // Without accepted terms the activity stays open until the interstitial's listener
                // fires. Home is opened only from that callback.
                AdManager.interstitialSlot1.showIfLoaded(new BooleanListenerAdapter() {
                    @Override
                    public void onDisabled(boolean success) {
                        finish();
                        HomeActivity.openHome(SP.this.context);
                    }
                });
            }
        }
    }

    // ===================== Splash Animation =====================

    private void startSplashAnimation() {
        splashDrawable = new LottieDrawable();
        LottieResult<LottieComposition> task =
                LottieCompositionFactory.fromRawResSync(this, R.raw.splash);
        splashDrawable.setComposition(task.getValue());
        // Repeat count 1 would play the composition twice, but the listener ends it at the first
        // repeat, so one pass is seen and onAnimationRepeat serves as the completion signal.
        splashDrawable.setRepeatCount(1);
        splashDrawable.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {
                animationDone = true;
                splashDrawable.endAnimation();
                splashDrawable.stop();
                // The loading view appears once the splash is over, and only for accepted terms,
                // until the ad step hides it.
                setLoading(true);
                tryFinish();
            }
        });
        logoImage.setImageDrawable(splashDrawable);
        splashDrawable.start();
    }

    // ===================== Config Loading =====================

    /** Applies the stored settings */
    private void applyCachedSettings() {
        Setting s;
        // Each of the three settings is applied only when present, so a missing one leaves the
        // current AppSettings value in place.
        s = SettingStore.getBackupHostSetting();
        if (s != null) AppSettings.setBackupHost(s.getValue());

        s = SettingStore.getHostSetting();
        if (s != null) AppSettings.setHost(s.getValue());

        s = SettingStore.getPortSetting();
        if (s != null) AppSettings.setSavedPort(s.getValue());
    }

    private void loadConfig() {
        // With a VPN already up, login, Parse setup, push registration and the server fetch are
        // all skipped, and configuration counts as ready at once.
        if (vpnConnected) {
            onConfigReady();
        } else {
            AppPrefs.setLastVersion(0);
            // Both the backup and the main host go to login; success and error both continue to
            // initServices, and only success replaces region with the server's value.
            ConfigLoader.login(
                    AppSettings.getBackupHost(),
                    AppSettings.getHost(),
                    new ServerInfoCallback() {
                        @Override
                        public void onSuccess(ConfigPayload config) {
                            region = config.getRegion();
                            initServices();
                        }

                        @Override
                        public void onError(String error) {
                            initServices();
                        }
                    });
        }
    }

    /**
     * Reached from loadConfig or from either outcome of fetchServerList, so startup goes on even
     * when the fetch fails.
     */
    private void onConfigReady() {
        SessionInfo.initDefaults();
        loadBannerAd();
        configReady = true;
        // The terms UI appears only for users who have not accepted; tryFinish keeps returning
        // until they tap agree.
        if (!AppPrefs.isTermsAccepted()) {
            termsLayout.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.VISIBLE);
        }
        tryFinish();
    }

    // ===================== Ads =====================

    private void loadBannerAd() {
        // The slot 9 interstitial is preloaded in every case. A banner is tried only when
        // isTermsAccepted() is true and a unit id resolves; otherwise the ad step ends at once.
        AdManager.init();
        AdManager.interstitialSlot9.preload();

        if (!AppPrefs.isTermsAccepted()) {
            adFinished = true;
            tryFinish();
            return;
        }

        String unitId = AdConfig.resolveUnitId(AdType.BANNER, 0);
        if (TextUtils.isEmpty(unitId)) {
            adFinished = true;
            tryFinish();
            return;
        }

        bannerAd = new BannerAd(context, unitId, AdSize.MEDIUM_RECTANGLE);
        bannerAd.setContainer((LinearLayout) findViewById(R.id.banner));
        bannerAd.onVisibilityChanged(View.VISIBLE);
        // On success the loading view hides at once and the ad step ends 1500 ms later, cancelling
        // the timeout; for example, a load at 1000 ms ends the step at 2500 ms, before the 3000 ms
        // timeout fires.
        bannerAd.setCallback(new BooleanListenerBase() {
            @Override
            public void onEnabled(boolean success) {
                setLoading(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adFinished) {
                            return;
                        }
                        handler.removeCallbacks(adTimeoutRunnable);
                        adFinished = true;
                        tryFinish();
                    }
                }, 1500);
            }
        });
        // The timeout is posted before load, so a banner that never reports still lets startup
        // finish after 3000 ms.
        handler.postDelayed(adTimeoutRunnable, 3000);
        bannerAd.load();
    }

    // ===================== Init Parse =====================

    private void initParse() {
        // The server address is read from AppSettings here, so this must run after fetchPrimaryUrl
        // has had a chance to store the primary URL.
        Parse.Configuration.Builder builder =
                new Parse.Configuration.Builder(this);
        builder.applicationId(ServerKeys.getPaKey());
        builder.clientKey(ServerKeys.getPbKey());
        // When fetchPrimaryUrl fails, whatever primary URL AppSettings already holds is used.
        builder.server(AppSettings.getPrimaryUrl());
        Parse.initialize(builder.build());
    }

    // ===================== View Setup =====================

    private void bindViews() {
        logoImage      = findViewById(R.id.imageLogo);
        termsLayout    = findViewById(R.id.layoutTerms);
        termsText      = findViewById(R.id.textTerms);
        agreeButton    = findViewById(R.id.buttonAgree);
        loadingView    = findViewById(R.id.loading_view);

        // One listener, this activity, handles both clicks and tells them apart by view id in
        // onClick.
        agreeButton.setOnClickListener(this);
        termsText.setOnClickListener(this);
        // Hidden until onConfigReady finds that terms still need accepting.
        agreeButton.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);

        // The splash starts as soon as the views are bound, alongside the VPN check and the config
        // work.
        startSplashAnimation();
        ActivityHelper.setup(this);
    }

    // ===================== Topic Subscription =====================

    private void subscribeNotifications() {
        // In restricted regions Pushy takes the place of Firebase: without a stored push token a
        // registration task runs and fetchServerList waits for its callback, whatever its result;
        // with a token Pushy only starts listening.
        if (DeviceUtil.isRestrictedRegion()) {
            if (TextUtils.isEmpty(AppPrefs.getPushToken())) {
                PushyRegisterTask registerTask = new PushyRegisterTask(
                        this, SessionInfo.getCountry());
                registerTask.setListener(new RegistrationListener() {
                    @Override
                    public void onRegistered(boolean success) {
                        fetchServerList();
                    }
                });
                registerTask.execute();
                return;
            } else {
                Pushy.listen(context);
            }
        } else {
            // Outside those regions the topic is a fixed prefix plus the lowercased region; an
            // empty region skips the subscription.
            if (!TextUtils.isEmpty(region)) {
                FirebaseMessaging.getInstance()
                        .subscribeToTopic(LongFormatter.format(-79715995578054L)
                                + region.toLowerCase());
            }
        }
        // Reached on every path except a fresh Pushy registration, whose callback calls
        // fetchServerList itself.
        fetchServerList();
    }

    // ===================== Server List =====================

    private void fetchServerList() {
        // Requests records newer than the stored ROOT timestamp.
        ConfigLoader.fetchLatestItems(AppSettings.getLastUpdate(Scope.ROOT), new ResultCallback() {
            @Override
            public void onItems(List<RemoteRecord> items) {
                for (RemoteRecord item : items) {
                    String key = item.getKey();
                    // The timestamp is overwritten for each record, so the last record in the list
                    // sets the starting point of the next fetch.
                    AppSettings.setLastUpdate(Scope.ROOT, item.getLong(ServerKeys.getP1Key()));

                    // Each known key sends its record to its own parser and store; a record with
                    // any other key only advances the timestamp.
                    if (TextUtils.equals(key, ServerKeys.getPP0Key())) {
                        UserState info = ResponseParser.parseInfo(item);
                        if (info != null) AppSettings.saveConfig(info);

                    } else if (TextUtils.equals(key, ServerKeys.getPP1Key())) {
                        AdConfig.saveAll(ResponseParser.parseAnnouncements(item));

                    } else if (TextUtils.equals(key, ServerKeys.getPP2Key())) {
                        SettingStore.saveAll(ResponseParser.parseNotices(item));
                        // The host, backup host and port from the settings just saved take effect
                        // at once.
                        applyCachedSettings();

                    } else if (TextUtils.equals(key, ServerKeys.getPP5Key())) {
                        AppSettings.setHistory(ResponseParser.parseStringList(item));

                    } else if (TextUtils.equals(key, ServerKeys.getPP3Key())) {
                        TargetStore.saveAll(ResponseParser.parseServers(item));
                        ConfigLoader.syncServerData();
                        // Reordering uses the ids TargetStore now holds for the current target id
                        // value, so it must follow saveAll.
                        ServerSelector.reorderServers(
                                TargetStore.getIds(SessionInfo.getTargetId()));
                    }
                }
                // Runs after the loop even when the list is empty.
                onConfigReady();
            }

            @Override
            public void onError(String error) {
                onConfigReady();
            }
        });
    }

    // ===================== Init Services =====================

    private void initServices() {
        // Parse and push setup run on both outcomes; only success stores the new primary URL
        // first, and initParse then reads it.
        ConfigLoader.fetchPrimaryUrl(new StringCallback() {
            @Override
            public void onSuccess(String url) {
                AppSettings.setPrimaryUrl(url);
                initParse();
                subscribeNotifications();
            }

            @Override
            public void onError(String error) {
                initParse();
                subscribeNotifications();
            }
        });
    }

    // ===================== Helpers =====================

    public static Intent createIntent(Context context, String title, String message, int notificationId) {
        // Extra keys come from LongFormatter, and readers must use the same values. The id is
        // stored as an int extra.
        Intent intent = new Intent(context, SP.class);
        intent.putExtra(LongFormatter.format(-79569966689990L), title);
        intent.putExtra(LongFormatter.format(-79595736493766L), message);
        intent.putExtra(LongFormatter.format(-79625801264838L), notificationId);
        return intent;
    }

    /**
     * Does nothing unless isTermsAccepted() is true, which is also the only case in which a banner is
     * tried.
     */
    private void setLoading(boolean visible) {
        if (!AppPrefs.isTermsAccepted())
            return;
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        } else {
            loadingView.setVisibility(View.GONE);
            loadingView.stop();
        }
    }

    @Override protected boolean usesLightStatusBar() {
        return true;
    }

    // ===================== Lifecycle =====================

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonAgree) {
            // Acceptance is stored before tryFinish, whose isTermsAccepted check would otherwise
            // return early.
            AppPrefs.setTermsAccepted(true);
            termsAccepted = true;
            tryFinish();
        } else if (v.getId() == R.id.textTerms) {
            // Opens WB with isTerms false, which selects the second of its two addresses.
            startActivity(WB.createIntent(this, false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // setup come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        bindViews();

        // Every launch subscribes to this fixed topic, whatever the region.
        FirebaseMessaging.getInstance().subscribeToTopic(LongFormatter.format(-79655866035910L));
        region = DeviceUtil.getCountryCode();

        // Being offline only triggers a toast; startup continues either way.
        if (!AppVersion.isOnline(this)) {
            ToastUtil.showToast(
                    context,
                    getString(R.string.message_offline)
            );
        }

        // When service.getState() is not CONNECTED, a VPN interface exists and VpnStatus.isRunning() is false, a non-closable
        // dialog is shown. Confirming it finishes the activity, and loadConfig is never reached on
        // that path. Every other path calls vpnCallback.shutdown() and then loadConfig.
        vpnCallback = new VpnStatusMonitor(this, true) {
            @Override public void onStatusUpdate(OpenVpnService service) {
                if (service.getState() != OpenVpnService.CONNECTED) {
                    if (DeviceUtil.hasVpnInterface() && !VpnStatus.isRunning()) {
                        MessageDialog msgDialog = new MessageDialog(SP.this.context,
                                new MessageDialog.DialogContent(getString(R.string.string_notice),
                                        getString(R.string.message_another_vpn),
                                        getString(R.string.string_ok)));
                        msgDialog.setClosable(false);
                        msgDialog.setCallback(new MessageDialog.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                        msgDialog.show();
                        return;
                    }
                } else {
                    vpnConnected = true;
                }
                // A running VpnStatus also counts as connected, even when the service state was
                // not CONNECTED.
                if (VpnStatus.isRunning()) vpnConnected = true;
                // vpnConnected is final by this point, and loadConfig reads it to choose between
                // the direct path and login.
                vpnCallback.shutdown();
                loadConfig();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot call tryFinish after the activity is destroyed.
        handler.removeCallbacks(adTimeoutRunnable);
        if (bannerAd != null) bannerAd.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) bannerAd.resume();
    }
}
