/*
 * A confirmation screen for disconnecting the VPN, opened through start with a mode. Mode 0
 * controls the OpenVPN engine through an IOpenVPNServiceInternal binding held between onStart and
 * onStop. Mode 1 controls the OpenConnect service through a VpnStatusMonitor created in onCreate
 * and shut down in onDestroy. While opening, it tries the shared native ad from AdManager and
 * hides the buttons until the ad answers or a four-second timeout fires.
 */
package bing.core.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import app.ads.AdManager;
import app.ads.NativeAdLoader;
import app.listener.BooleanListenerBase;
import app.ui.base.BaseActivity;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VpnStatusMonitor;
import app.format.LongFormatter;

import com.github.loadingview.LoadingView;
import com.solidvpn.app.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;

public class DS extends BaseActivity implements View.OnClickListener {
    private View controlPanel, loadingPanel;

    private NativeAdLoader nativeAd;
    /**
     * Read from the intent in onCreate: 0 selects the OpenVPN binding and 1 selects the
     * VpnStatusMonitor.
     */
    private int mode = 0;

    private IOpenVPNServiceInternal vpnService;

    private VpnStatusMonitor vpnMonitor;
    LoadingView loadingIndicator;

    private ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stays null until binding completes; disconnectAndFinish skips stopVPN while it is
            // null.
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    @Override
    protected boolean usesLightStatusBar() {
        return true;
    }

    private void disconnectAndFinish() {
        // Waits 400 ms before stopping the tunnel and closing the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 0) {
                    if (vpnService != null) {
                        try {
                            vpnService.stopVPN(false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    vpnMonitor.service.disconnect();
                }

                finish();
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOK:
                disconnectAndFinish();
                break;

            case R.id.buttonNo:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bound in onStart and unbound in onStop, so each visible period has one balanced pair of
        // calls.
        if (mode == 0) {
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.setAction(LongFormatter.format(-78221346959046L));
            bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mode == 0) {
            unbindService(vpnConnection);
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        // Releases the monitor's receiver, ticker and binding, and sets the service mode to -1
        // because the monitor is persistent.
        if (mode == 1) {
            vpnMonitor.shutdown();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect);

        bindViews();
        readMode();

        if (mode == 1) {
            // Created as persistent, so onServiceConnected sets service mode 1; status updates are
            // ignored on this screen.
            vpnMonitor = new VpnStatusMonitor(this, true) {
                @Override
                public void onStatusUpdate(OpenVpnService vpnService) {
                }
            };
        }

        loadAdThenShow();
    }

    private Handler timeoutHandler = new Handler();
    /**
     * A fallback that reveals the buttons if the ad callback has not arrived within the delay
     * posted in loadAdThenShow.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            controlPanel.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
        }
    };

    private void readMode() {
        mode = getIntent().getIntExtra(LongFormatter.format(-78169807351494L), 0);
    }

    private void loadAdThenShow() {
        nativeAd = AdManager.nativeAd;

        // With no loader, the buttons show at once and no timeout is posted.
        if (nativeAd == null) {
            controlPanel.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            return;
        }

        controlPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);

        loadingIndicator.start();
        nativeAd.requestAdWithCallback(new BooleanListenerBase() {
            @Override
            public void onEnabled(boolean enabled) {
                controlPanel.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);

                loadingIndicator.stop();
                // Cancels the pending timeout so it does not run after the callback has already
                // revealed the buttons.
                timeoutHandler.removeCallbacks(timeoutTask);

                // The ad container is made visible only when the loader reports success.
                if (enabled) {
                    View container = findViewById(R.id.adContainer);
                    container.setVisibility(View.VISIBLE);
                    nativeAd.show(DS.this);
                }
            }
        });

        // If the four-second timeout fires first, the buttons appear, and the callback can still
        // show the ad later when it reports success.
        timeoutHandler.postDelayed(timeoutTask, 4000);
    }

    private void bindViews() {
        controlPanel = findViewById(R.id.layoutControl);
        loadingPanel = findViewById(R.id.layoutLoading);
        loadingIndicator = findViewById(R.id.loading_view);

        findViewById(R.id.buttonOK).setOnClickListener(this);
        findViewById(R.id.buttonNo).setOnClickListener(this);

        app.ui.helper.ActivityHelper.setup(this);
    }

    /**
     * Writes the mode under the same formatted key that readMode reads, so the two must stay in
     * step.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, DS.class);
        intent.putExtra(LongFormatter.format(-78169807351494L), mode);
        context.startActivity(intent);
    }
}
