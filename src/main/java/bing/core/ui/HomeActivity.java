/*
 * Drives the main screen of a VPN client: it loads and selects servers, starts a connection, and
 * follows the connection state to update the UI and schedule ads. Status comes from two sources,
 * and both end in setConnectionState, which owns connectionState. For protocols 0 and 1, broadcast
 * receivers feed handleVpnLevel, the session timer and traffic. For protocol 2, vpnMonitor's
 * onStatusUpdate feeds handleServiceStatus. UI taps arrive as ActionInfo events on the main thread
 * and pass through an interstitial before startConnect loads the server list and calls launchVpn,
 * while results go out through postEvent as StateInfo, ServerDetails, ConnectionTimer and
 * TrafficSpeed events.
 */
package bing.core.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;

import app.ads.AdManager;
import app.ads.BannerAd;
import app.ads.Interstitial;
import broadcast.callback.IntentCallback;
import app.config2.AdConfig;
import app.config2.AdEntry;
import app.config2.ConfigPayload;
import app.config2.SessionInfo;
import app.config2.SettingStore;
import app.config2.TargetStore;
import app.format.LongFormatter;
import app.ui.helper.ActivityHelper;
import app.keys.ServerKeys;
import app.locale.LocalizedStrings;
import app.listener.BooleanListenerAdapter;
import app.listener.BooleanListenerBase;
import app.model.ActionType;
import app.model.AdType;
import app.model.Scope;
import app.model.VpnState;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VpnStatusMonitor;
import app.parse.ConfigLoader;
import app.parse.ParseQueries;
import app.parse.RemoteRecord;
import app.parse.ResponseParser;
import app.parse.ResultCallback;
import app.popup.PopupLauncher;
import app.popup.UpdateChecker;
import app.prefs.AppPrefs;
import app.prefs.AppSettings;
import app.prefs.ServerSelector;
import app.server.ServerInfoCallback;
import app.state.ActionInfo;
import app.state.ConnectionStub;
import app.state.ConnectionTimer;
import app.state.ProfileStub;
import app.state.ServerDetails;
import app.state.StateInfo;
import app.state.Toggle;
import app.state.TrafficSpeed;
import app.ui.CountryScreen;
import app.ui.HomeScreen;
import app.ui.RatingScreen;
import app.ui.SettingScreen;
import app.ui.SpeedScreen;
import app.ui.TimeScreen;
import app.ui.base.DrawerActivity;
import bing.core.uis.SV;
import bing.core.uis.VC;
import app.util.AppVersion;
import app.util.DeviceUtil;
import app.util.ScreenUtil;
import app.util.ToastUtil;
import app.model.ServerInfo;
import app.openconnect.AppContext;

import com.solidvpn.app.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.VpnStatus;

import com.google.android.gms.ads.AdSize;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.infradead.libopenconnect.LibOpenConnect;

public class HomeActivity extends DrawerActivity {
    /**
     * Set by Toggle events, then read and cleared in onStart, so one Toggle leads to at most one
     * start-up ad attempt.
     */
    private boolean showAdOnStart = false;
    /**
     * Guards against repeated connect taps: set in startConnect and cleared by both loadServerList
     * callbacks and by launchVpn.
     */
    private boolean connectInProgress = false;
    /**
     * Starts null. syncConnectionState sets it in onCreate unless the saved server uses protocol
     * 2, in which case it stays null until the first status update.
     */
    private VpnState connectionState;
    private BannerAd bannerAd;
    /**
     * Becomes true once the exit interstitial's listener fires, after which back finishes the
     * activity.
     */
    private boolean exitAdShown = false;
    private VpnStatusMonitor vpnMonitor;

    /**
     * Every delayed ad runnable goes through this handler, so onDestroy can cancel all of them
     * with a single call.
     */
    private Handler adHandler = new Handler();

    private SettingScreen settingScreen;
    private CountryScreen countryScreen;
    private HomeScreen connectionEventHandler;
    private SpeedScreen trafficHandler;
    private TimeScreen expiryHandler;
    private RatingScreen ratingScreen;
    /**
     * Holds the OpenVPN service interface while vpnConnection is bound (bound in onResume, unbound
     * in onPause); it is null otherwise.
     */
    private IOpenVPNServiceInternal vpnServiceBinder;

    // Create the screen event handlers
    private void initHandlers() {
        // Must run before syncConnectionState, which calls connectionEventHandler directly;
        // unregisterReceivers releases the same six handlers in onDestroy.
        settingScreen = new SettingScreen(this);
        countryScreen = new CountryScreen(this);
        connectionEventHandler = new HomeScreen(this);
        trafficHandler = new SpeedScreen(this);
        expiryHandler = new TimeScreen(this);
        ratingScreen = new RatingScreen(this);
    }

    // Sync the connection state with the OpenVPN status
    private void syncConnectionState() {
        // Only protocols 0 and 1 are synced here. Protocol 2 updates arrive through vpnMonitor's onStatusUpdate
        // instead.
        if (ServerSelector.getSavedServer().getProtocol() > 1) return;

        // CONNECTED and DISCONNECTED are written straight to the field, skipping the ad, banner
        // and popup side effects that setConnectionState would trigger.
        if (VpnStatus.isConnected()) {
            connectionState = VpnState.CONNECTED;
            connectionEventHandler.onMessageEvent(new StateInfo(connectionState, null));
        } else if (VpnStatus.isVPNActive()) {
            setConnectionState(VpnState.CONNECTING);
            connectionEventHandler.onMessageEvent(new StateInfo(VpnState.CONNECTING, null));
        } else {
            connectionState = VpnState.DISCONNECTED;
            connectionEventHandler.onMessageEvent(new StateInfo(connectionState, null));
        }
    }

    // Restore app state and load saved server
    private void restoreState() {
        // The bus is registered first so that this activity's @Subscribe methods receive the
        // events posted from here on.
        registerEventBus();
        registerReceivers();

        ServerInfo saved = ServerSelector.getSavedServer();
        // An id of 0 counts as no saved server, so nothing is posted.
        if (saved.getId() != 0) {
            postEvent(new ServerDetails(saved.getName(), saved.getCountry()));
        }
    }

    // Refresh the server list when online and no VPN is running
    private void checkAutoConnect() {
        // The list is refreshed only when the device is online and both
        // DeviceUtil.hasVpnInterface() and VpnStatus.isRunning() are false. refreshServers(false) never launches a
        // connection.
        if (AppVersion.isOnline(this) && !DeviceUtil.hasVpnInterface() && !VpnStatus.isRunning()) {
            refreshServers(false);
        }
    }

    // Fetch the server list and store it
    private void loadServerList(final boolean connect) {
        // When the stored data stamp equals ServerKeys.getTimestamp(), the saved server list is
        // cleared before the fetch from that stamp.
        if (AppSettings.getLastUpdate(Scope.DATA) == ServerKeys.getTimestamp()) {
            ServerSelector.clearServerList();
        }
        // Fetches the records after the stored stamp for the current target id. Both callbacks end
        // the same way: select a server, post the stub event, clear connectInProgress, and launch
        // if asked.
        ConfigLoader.fetchItemsInRange(AppSettings.getLastUpdate(Scope.DATA),
                SessionInfo.getTargetId(), new ResultCallback() {
                    @Override
                    public void onItems(List<RemoteRecord> result) {
                        for (RemoteRecord entry : result) {
                            String objectId = entry.getKey();
                            // The stamp is advanced for each record, so after the loop it holds
                            // the P1 value of the last record, and the next call fetches from
                            // there.
                            AppSettings.setLastUpdate(Scope.DATA, entry.getLong(ServerKeys.getP1Key()));
                            // The record keyed by the PP3 key is parsed as a server list and saved
                            // in TargetStore, and its ids for the current target reorder the
                            // selector. Every other record is parsed as one profile and dropped
                            // when parseProfile returns null.
                            if (TextUtils.equals(objectId, ServerKeys.getPP3Key())) {
                                TargetStore.saveAll(ResponseParser.parseServers(entry));
                                ServerSelector.reorderServers(TargetStore.getIds(SessionInfo.getTargetId()));
                            } else {
                                ServerInfo server = ResponseParser.parseProfile(entry);
                                if (server != null) ServerSelector.saveItem(server);
                            }
                        }
                        // Cleared before launching so that taps are accepted again once the load
                        // has finished.
                        connectInProgress = false;
                        ServerSelector.selectServer();

                        // A target id of -1 routes to the ConnectionStub handler and any other
                        // value to ProfileStub. The same split chooses SV or VC.
                        if (SessionInfo.getTargetId() == -1)
                            postEvent(new ConnectionStub());
                        else
                            postEvent(new ProfileStub());
                        if (connect) launchVpn();
                    }

                    @Override
                    public void onError(String message) {
                        // A failed fetch still selects from the stored list and still connects if
                        // asked, so a pending tap is not left without a result.
                        ServerSelector.selectServer();
                        if (SessionInfo.getTargetId() == -1)
                            postEvent(new ConnectionStub());
                        else
                            postEvent(new ProfileStub());
                        connectInProgress = false;
                        if (connect) launchVpn();
                    }
                });
    }

    // Register OpenVPN status receivers
    private void registerReceivers() {
        // Each of the three broadcast handlers returns early while the saved server uses a
        // protocol above 1, because that protocol reports through vpnMonitor.
        addReceiver(LongFormatter.format(-78586419179206L), new IntentCallback() {
            @Override
            public void onIntent(Intent intent) {
                if (intent != null) {
                    if (ServerSelector.getSavedServer().getProtocol() > 1) return;

                    // The extra holds a ConnectionStatus constant name. Enum.valueOf throws if the
                    // name is null or unknown.
                    ConnectionStatus status = ConnectionStatus.valueOf(intent.getStringExtra(LongFormatter.format(-78401735585478L)));
                    handleVpnLevel(status);
                }
            }
        });

        addReceiver(LongFormatter.format(-78706678263494L), new IntentCallback() {
            @Override
            public void onIntent(Intent intent) {
                if (ServerSelector.getSavedServer().getProtocol() > 1) return;

                if (intent != null) {
                    // The long extra defaults to 0 when absent and is posted unchanged as a
                    // ConnectionTimer.
                    long sessionTime = intent.getLongExtra(LongFormatter.format(-78431800356550L), 0);
                    postEvent(new ConnectionTimer(sessionTime));
                }
            }
        });

        addReceiver(LongFormatter.format(-78835527282374L), new IntentCallback() {
            @Override
            public void onIntent(Intent intent) {
                if (ServerSelector.getSavedServer().getProtocol() > 1) return;

                if (intent != null) {
                    long uploadValue = intent.getLongExtra(LongFormatter.format(-78367375847110L), 0);
                    long downloadValue = intent.getLongExtra(LongFormatter.format(-78380260748998L), 0);
                    // TrafficSpeed takes download first and upload second, the reverse of the
                    // order in which the extras are read.
                    postEvent(new TrafficSpeed(downloadValue, uploadValue));
                }
            }
        });
    }

    // Launch HomeActivity from another activity
    public static void openHome(Context ctx) {
        ctx.startActivity(new Intent(ctx, HomeActivity.class));
    }

    // Start connecting via saved server
    private void launchVpn() {
        // When the counter is 0, the value is the interval times 60; for example, an interval of 5
        // stores 300.
        if (AppPrefs.getCounter() == 0)
            AppPrefs.setLastVersion(SettingStore.getInterval() * 60);

        // Cleared here as well, so every path into a launch leaves taps accepted again.
        connectInProgress = false;
        AppPrefs.saveVersion(this.context);

        ServerInfo saved = ServerSelector.getSavedServer();
        // Protocol 2 starts the service held by vpnMonitor. Other protocols open the LaunchVPN
        // activity with the server's config, address, port and protocol as extras.
        if (saved.getProtocol() == 2) {
            vpnMonitor.service.start(this.context);
        } else {
            // An empty address means the server data is not ready yet, so the user gets a toast
            // and no launch happens.
            if (TextUtils.isEmpty(saved.getAddress())) {
                ToastUtil.showToast(this.context, R.string.message_loading_server);
                // The tap left PRECONNECTING, which setConnectionState would only move to
                // CONNECTING, so the state is set and posted here.
                connectionState = VpnState.DISCONNECTED;
                postEvent(new StateInfo(connectionState, null));
                return;
            }

            Intent vpnIntent = new Intent(AppContext.getContext(), LaunchVPN.class);
            vpnIntent.putExtra(LongFormatter.format(-78964376301254L), saved.getConfig());
            vpnIntent.putExtra(LongFormatter.format(-79127585058502L), saved.getAddress());
            vpnIntent.putExtra(LongFormatter.format(-79179124666054L), saved.getPort());
            // The cast stores the protocol as an int extra.
            vpnIntent.putExtra(LongFormatter.format(-79222074339014L), (int) saved.getProtocol());
            vpnIntent.setAction(LongFormatter.format(-79269318979270L));
            startActivity(vpnIntent);
        }
    }

    // Update connection state and trigger events
    private void setConnectionState(VpnState newState) {
        // A PRECONNECTING state is first collapsed to CONNECTING, and the posted event always says
        // CONNECTING. For example, from DISCONNECTED a tap posts CONNECTING and stores
        // PRECONNECTING; a later CONNECTING report then only turns PRECONNECTING into CONNECTING,
        // which equals newState, so nothing more is posted.
        if (newState == VpnState.CONNECTING || newState == VpnState.PRECONNECTING) {
            if (connectionState == VpnState.PRECONNECTING)
                connectionState = VpnState.CONNECTING;

            if (connectionState != newState) {
                postEvent(new StateInfo(VpnState.CONNECTING, null));
                connectionState = newState;
            }
        } else if (newState == VpnState.CONNECTED) {
            // This runs on every CONNECTED report. The ad scheduling below runs only when the
            // stored state differs, and the state is stored as soon as it is scheduled, so reports
            // that arrive during the delay schedule nothing more.
            AppPrefs.updateMinTime(0);
            if (connectionState != newState) {
                connectionState = newState;
                // The delay is the label of the interstitial entry named keyInterstitial plus "2",
                // read as seconds; for example, a label of "3" gives 3000 ms. A missing, disabled,
                // empty or non-numeric entry leaves the delay at 0.
                AdEntry adInfo = AdConfig.findByName(AdConfig.loadAll(), AdConfig.keyInterstitial + "2");
                int delay = 0;
                if (adInfo != null && adInfo.isEnabled()) {
                    String label = adInfo.getLabel();
                    if (!TextUtils.isEmpty(label)) {
                        try {
                            delay = Integer.parseInt(label) * 1000;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // With slot 1 enabled, mode 1 loads and shows the ad before onConnected runs.
                // Otherwise mode 0 runs onConnected at once and offers the ad after the delay.
                if (AdManager.isSlotEnabled(1))
                    scheduleConnectedAction(1, delay);
                else
                    scheduleConnectedAction(0, delay);
            }
        } else {
            // Any other report that arrives while PRECONNECTING only moves the state to CONNECTING
            // and posts nothing, so the CONNECTING shown after a tap stays in place.
            if (connectionState == VpnState.PRECONNECTING) {
                connectionState = VpnState.CONNECTING;
            } else if (connectionState != newState) {
                connectionState = newState;
                bannerAd.reload();
                // The session time from AppPrefs is added to SessionInfo's timestamp, and a value
                // above 100 also opens the popup. Exceptions are swallowed so that the preload and
                // the state event below still run.
                try {
                    long time = AppPrefs.getLastTime();
                    SessionInfo.setTimestamp(SessionInfo.getTimestamp() + time);
                    ParseQueries.init();

                    if (time > 100) PopupLauncher.showPopup(this.context);
                } catch (Exception ignored) {
                }

                AdManager.interstitialSlot20.preload();
                postEvent(new StateInfo(newState, null));
            }
        }
    }

    // Handle OpenVPN-specific connection levels
    private void handleVpnLevel(ConnectionStatus level) {
        // Stays null for any level that is not mapped below, and null means no state change.
        VpnState newState = null;

        if (level == ConnectionStatus.LEVEL_DISCONNECTING)
            newState = VpnState.DISCONNECTED;
        else if (level == ConnectionStatus.LEVEL_STARTING)
            newState = VpnState.CONNECTING;
        else if (level == ConnectionStatus.LEVEL_CONNECTED)
            newState = VpnState.CONNECTED;

        // These levels map to a state only while VpnStatus.isVPNActive() is true. Otherwise they are ignored.
        if (VpnStatus.isVPNActive()) {
            switch (level) {
                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                    newState = VpnState.CONNECTING;
                    break;
                case LEVEL_AUTH_FAILED:
                case LEVEL_VPNPAUSED:
                    newState = VpnState.DISCONNECTED;
                    break;
            }
        }

        if (newState != null)
            setConnectionState(newState);
    }

    // Handle OpenConnect service connection status
    private void handleServiceStatus(OpenVpnService service) {
        // On each CONNECTED update, the timer and traffic from vpnMonitor are posted before the
        // state call; received bytes go in as download and transmitted bytes as upload. States
        // other than the three checked are ignored.
        int state = service.getState();

        if (state == OpenVpnService.CONNECTED) {
            postEvent(new ConnectionTimer(vpnMonitor.timeLeft));
            LibOpenConnect.VPNStats stats = vpnMonitor.deltaStats;
            postEvent(new TrafficSpeed(stats.rxBytes, stats.txBytes));

            setConnectionState(VpnState.CONNECTED);
        } else if (state == OpenVpnService.DISCONNECTED) {
            setConnectionState(VpnState.DISCONNECTED);
        } else if (state == OpenVpnService.CONNECTING) {
            setConnectionState(VpnState.CONNECTING);
        }
    }

    // Refresh server list and optionally connect
    private void refreshServers(final boolean connect) {
        // loadServerList runs on both success and error, with the same connect flag.
        ConfigLoader.login(AppSettings.getBackupHost(), AppSettings.getHost(), new ServerInfoCallback() {
            @Override
            public void onSuccess(ConfigPayload result) {
                loadServerList(connect);
            }

            @Override
            public void onError(String msg) {
                loadServerList(connect);
            }
        });
    }

    // Start connecting; refresh the config first when the app version changed
    private void startConnect() {
        String currentVersion = AppVersion.getVersionName();
        int code = AppVersion.getVersionCode(this.context);

        // A tap while a load is pending shows a toast and returns without changing any state.
        if (connectInProgress) {
            ToastUtil.showToast(this.context, getString(R.string.message_just_a_sec));
            return;
        }

        connectInProgress = true;
        // PRECONNECTING posts CONNECTING at once, so the UI reacts before the server data arrives.
        setConnectionState(VpnState.PRECONNECTING);

        String savedVersion = AppPrefs.getSavedVersionName();
        int savedCode = AppPrefs.getSavedVersionCode();

        // If the version name and code match the saved ones, the login is skipped. Any difference
        // goes through refreshServers first.
        if (TextUtils.equals(currentVersion, savedVersion) && code == savedCode)
            loadServerList(true);
        else
            refreshServers(true);
    }

    // Check update
    private void checkUpdate() {
        new UpdateChecker(this).checkUpdate();
    }

    // Run when connection is established
    private void onConnected() {
        // Reached from scheduleConnectedAction after setConnectionState has already stored
        // CONNECTED. It refreshes the ads, then posts CONNECTED with the connected label.
        AdManager.interstitialSlot3.preload();
        if (AdManager.nativeAd != null) {
            AdManager.nativeAd.destroy();
            AdManager.nativeAd.load();
        }

        bannerAd.reload();

        connectionState = VpnState.CONNECTED;
        postEvent(new StateInfo(connectionState, getString(R.string.string_connected)));
    }

    // Release the screen event handlers
    private void unregisterReceivers() {
        // Called from onDestroy to release the six handlers created in initHandlers.
        settingScreen.unregister();
        countryScreen.unregister();
        connectionEventHandler.unregister();
        trafficHandler.unregister();
        expiryHandler.unregister();
        ratingScreen.unregister();
    }

    // Schedule an action to be run when connected
    @SuppressWarnings("Convert2Lambda")
    private void scheduleConnectedAction(int mode, int delay) {
        // Mode 0 shows the connected UI at once and passes the interstitial to showWhenReady after
        // delay ms. Any other mode waits for the delay, loads the ad, and only in the load
        // callback shows it and runs onConnected, so the connected UI appears after that callback.
        switch (mode) {
            case 0:
                onConnected();

                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.interstitialSlot2.showWhenReady(new BooleanListenerAdapter() {
                            @Override
                            public void onEnabled(boolean status) {

                            }
                        });
                    }
                }, delay);
                break;

            default:
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.interstitialSlot2.loadAd(new BooleanListenerBase() {
                            @Override
                            public void onEnabled(boolean status) {
                                AdManager.interstitialSlot2.show();
                                onConnected();
                            }
                        });
                    }
                }, delay);
                break;
        }
    }

    // Setup and load the banner ad
    private void setupBanner() {
        // The space left is the screen height in dp less 494. For example, 800 dp leaves 306,
        // which is above 250, giving a medium rectangle; 640 dp leaves 146, giving a large banner;
        // 560 dp leaves 66, giving a smart banner.
        int leftoverSpace = (int) ScreenUtil.getScreenHeightDp(this) - 490 - 4;
        AdSize bannerSize;

        if (leftoverSpace > 250)
            bannerSize = AdSize.MEDIUM_RECTANGLE;
        else if (leftoverSpace > 100)
            bannerSize = AdSize.LARGE_BANNER;
        else
            bannerSize = AdSize.SMART_BANNER;

        String adKey = AdConfig.resolveUnitId(AdType.BANNER, 1);
        bannerAd = new BannerAd(this.context, adKey, bannerSize);
        // The banner container is looked up by id, so this must run after setContentView.
        bannerAd.setContainer((LinearLayout) findViewById(R.id.banner));
        bannerAd.load();
        AdManager.interstitialSlot20.preload();
    }

    // Called when back button is pressed
    @Override
    public void onBackPressed() {
        // When secondary slot 6 is enabled, the first back press shows the exit interstitial
        // instead of finishing. Its listener only sets exitAdShown, so the next press is the one
        // that finishes.
        boolean showFinalAd = AdManager.isSecondarySlotEnabled(6) && !exitAdShown;

        if (showFinalAd) {
            AdManager.interstitialSlot9.showIf(true, new BooleanListenerAdapter() {
                @Override
                public void onEnabled(boolean status) {
                    exitAdShown = true;
                }
            });
        } else
            finish();
    }

    // Called when activity is created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Order matters: setupBanner creates the bannerAd that setConnectionState reloads,
        // initHandlers must come before syncConnectionState, and restoreState registers the bus
        // before anything is posted.
        checkAutoConnect();
        setupBanner();
        initHandlers();
        restoreState();
        syncConnectionState();
        checkUpdate();
        ActivityHelper.setup(this);

        // Created last; updates are acted on only while the saved server uses protocol 2.
        vpnMonitor = new VpnStatusMonitor(this, true) {
            @Override
            public void onStatusUpdate(OpenVpnService service) {
                if (ServerSelector.getSavedServer().getProtocol() == 2)
                    handleServiceStatus(service);
            }
        };
    }

    // Called when activity is destroyed
    @Override
    protected void onDestroy() {
        // Pending ad runnables are cancelled first, so none of them shows an ad or calls
        // onConnected after teardown.
        adHandler.removeCallbacksAndMessages(null);
        bannerAd.destroy();
        vpnMonitor.shutdown();
        unregisterReceivers();
        super.onDestroy();
    }

    // Called on receiving ActionInfo event
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionInfo event) {
        BooleanListenerAdapter listener;
        Interstitial chosenAd;

        if (event.getAction() == ActionType.CONNECT) {
            // Being offline only adds a toast; the connect flow below still runs.
            if (!AppVersion.isOnline(this))
                ToastUtil.showToast(this, getString(R.string.message_offline));

            // If vpnMonitor.service.getState() is not DISCONNECTED, the tap opens DS with mode 1. If it is,
            // VpnStatus.isVPNActive() chooses between DS with mode 0 and a new connect. Tracking stops
            // before the ad and restarts in each callback.
            if (vpnMonitor.service.getState() != OpenVpnService.DISCONNECTED) {
                stopTracking();
                chosenAd = AdManager.interstitialSlot3;
                listener = new BooleanListenerAdapter() {
                    @Override
                    public void onEnabled(boolean status) {
                        startTracking();
                        DS.start(HomeActivity.this.context, 1);
                    }
                };
            } else {
                boolean isDisconnect = VpnStatus.isVPNActive();
                stopTracking();
                if (isDisconnect) {
                    chosenAd = AdManager.interstitialSlot3;
                    listener = new BooleanListenerAdapter() {
                        @Override
                        public void onEnabled(boolean status) {
                            startTracking();
                            DS.start(HomeActivity.this.context, 0);
                        }
                    };
                } else {
                    chosenAd = AdManager.interstitialSlot20;
                    listener = new BooleanListenerAdapter() {
                        @Override
                        public void onEnabled(boolean status) {
                            startTracking();
                            startConnect();
                        }
                    };
                }
            }

            // Whichever branch ran, the next step lives in the listener, so nothing happens until
            // showWhenReady calls it.
            chosenAd.showWhenReady(listener);
        } else if (event.getAction() == ActionType.SERVER) {
            stopTracking();
            // Slot 9 is shown only when secondary slot 1 is enabled. The listener preloads it for
            // its next use, then opens SV for a target id of -1, and VC otherwise.
            AdManager.interstitialSlot9.showIf(AdManager.isSecondarySlotEnabled(1), new BooleanListenerAdapter() {
                @Override
                public void onEnabled(boolean status) {
                    startTracking();
                    AdManager.interstitialSlot9.preload();

                    if (SessionInfo.getTargetId() == -1)
                        SV.start(HomeActivity.this.context);
                    else
                        VC.start(HomeActivity.this.context);
                }
            });
        } else if (event.getAction() == ActionType.GET_MORE_TIME)
            MoreTimeActivity.start(this.context);
        else if (event.getAction() == ActionType.SETTING)
            drawerLayout.openDrawer(GravityCompat.START);
    }

    // Triggered when ad is toggled
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Toggle event) {
        // Read and cleared by onStart.
        showAdOnStart = event.getEnabled();
    }

    // Triggered on ConnectionStub event
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectionStub event) {
        // When a server is saved (id not 0), its name and country are posted, and the session's
        // server id is updated if it differs.
        ServerInfo saved = ServerSelector.getSavedServer();
        if (saved.getId() != 0) {
            postEvent(new ServerDetails(saved.getName(), saved.getCountry()));

            // The id is narrowed to int when it is stored as the session's server id.
            if (SessionInfo.getServerId() != saved.getId())
                SessionInfo.setServerId((int) saved.getId());
        }
    }

    // Triggered on ProfileStub event
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileStub event) {
        // An empty saved string posts nothing and leaves the session's server id unchanged.
        String region = AppPrefs.getChosenRegion();

        // The server label comes from ServerInfo.parser and the country from LocalizedStrings,
        // both keyed by the saved region string.
        if (!TextUtils.isEmpty(region)) {
            String server = ServerInfo.parser.fromString(region);
            String country = LocalizedStrings.lookup(region);
            postEvent(new ServerDetails(server, country));

            ServerInfo saved = ServerSelector.getSavedServer();
            if (SessionInfo.getServerId() != saved.getId())
                SessionInfo.setServerId((int) saved.getId());
        }
    }

    // Called when activity is paused
    @Override
    protected void onPause() {
        // Pairs with the bind in onResume, so the service connection is held only while the
        // activity is resumed.
        bannerAd.pause();
        unbindService(vpnConnection);
        super.onPause();
    }

    // Called when activity is resumed
    @Override
    protected void onResume() {
        super.onResume();
        bannerAd.resume();

        // The action string comes from LongFormatter. BIND_AUTO_CREATE creates the service if it
        // is not already running.
        Intent vpnIntent = new Intent(this, OpenVPNService.class);
        vpnIntent.setAction(LongFormatter.format(-78453275193030L));
        bindService(vpnIntent, vpnConnection, Context.BIND_AUTO_CREATE);
    }

    // Called when activity is started
    @Override
    protected void onStart() {
        super.onStart();
        // The ad is attempted only after a Toggle event has enabled it, and shown only when
        // secondary slot 0 is enabled; the flag is cleared in either case.
        if (showAdOnStart) {
            AdManager.interstitialSlot9.showIf(AdManager.isSecondarySlotEnabled(0), new BooleanListenerAdapter() {
                @Override
                public void onEnabled(boolean status) {
                    if (AdManager.isSecondarySlotEnabled(0))
                        AdManager.interstitialSlot9.preload();
                }
            });
        }

        showAdOnStart = false;
    }

    // Handles connection with OpenVPN background service
    private ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the raw binder in the AIDL interface; onServiceDisconnected clears it.
            vpnServiceBinder = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            vpnServiceBinder = null;
        }
    };
}
