/*
 * Binds to OpenVpnService, passes status broadcasts to the subclass's onStatusUpdate, and samples
 * traffic statistics every second. While the tunnel is connected, each tick also decrements a
 * counter kept by AppPrefs, disconnects when it runs low, raises a low-time notification and opens
 * the AD interstitial activity on configured schedules. The constructor starts the binding, the
 * receiver and the ticker at once; shutdown undoes them. The persistent flag decides the service
 * mode set on connect and on shutdown.
 */
package app.openconnect.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.config2.AdConfig;
import app.config2.AdEntry;
import app.notify.NotificationHelper;
import app.prefs.AppPrefs;
import app.util.AppVersion;

import bing.core.ui.AD;
import bing.core.ui.MoreTimeActivity;

import com.solidvpn.app.R;

import java.util.Date;

import org.infradead.libopenconnect.LibOpenConnect;

public abstract class VpnStatusMonitor {
    private Context context;
    private BroadcastReceiver statusReceiver;
    private Handler handler;
    private Runnable statsTicker;

    public OpenVpnService service;

    /**
     * These are swapped every tick: prevStats takes the old currStats object, currStats gets a
     * fresh one from the service, and deltaStats is reused and overwritten.
     */
    public LibOpenConnect.VPNStats prevStats = new LibOpenConnect.VPNStats();
    public LibOpenConnect.VPNStats currStats = new LibOpenConnect.VPNStats();
    public LibOpenConnect.VPNStats deltaStats = new LibOpenConnect.VPNStats();
    /**
     * Becomes true from the second tick that has a service, because the first delta is measured
     * against the initially constructed stats object rather than a real earlier sample.
     */
    public boolean statsReady;

    private int tickCount = 0;

    /**
     * Each part is nulled after release, so a second call does nothing.
     */
    public void stopMonitoring() {
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }

        if (handler != null) {
            handler.removeCallbacks(statsTicker);
            handler = null;
        }
    }

    public void shutdown() {
        stopMonitoring();

        if(service != null){
            // A persistent monitor leaves mode -1 on shutdown and any other leaves 0, pairing with
            // the 1 or 0 set in onServiceConnected.
            service.setServiceMode(persistent ? -1 : 0);
        }

        context.unbindService(serviceConnection);
    }

    public VpnStatusMonitor(Context context,boolean persistent){
        this.context = context;
        this.persistent = persistent;

        Intent intent = new Intent(this.context, OpenVpnService.class);
        intent.setAction("app.openconnect.START_SERVICE");
        // Binding is asynchronous, so service stays null until onServiceConnected runs; the
        // receiver and the ticker both check for null.
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Register broadcast receiver to hear status updates
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (service != null) {
                    onStatusUpdate(service);
                }
            }
        };

        this.context.registerReceiver(statusReceiver, new IntentFilter(OpenVpnService.ACTION_VPN_STATUS));

        handler = new Handler();
        statsTicker = new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    // Example: if the last sample had rxBytes 1000 and this one has 1500,
                    // deltaStats.rxBytes becomes 500 for this one-second interval.
                    prevStats = currStats;
                    currStats = service.getStats();

                    deltaStats.rxBytes = currStats.rxBytes - prevStats.rxBytes;
                    deltaStats.rxPkts = currStats.rxPkts - prevStats.rxPkts;
                    deltaStats.txBytes = currStats.txBytes - prevStats.txBytes;
                    deltaStats.txPkts = currStats.txPkts - prevStats.txPkts;

                    service.updateStats();
                    tickCount++;

                    if (tickCount >=2) statsReady = true;

                    // 5 is the connected state
                    if(service.getState() == 5){
                        timeLeft = AppPrefs.decrementCounter();

                        // Disconnects once the returned counter is 1 or below, or when
                        // AppVersion.isUpdateRequired returns false.
                        if(timeLeft <= 1 || !AppVersion.isUpdateRequired(context)){
                            service.disconnect();
                        }

                        try{
                            // Failures while recording the combined byte total are swallowed, so
                            // the tick still reschedules.
                            AppPrefs.updateMinTime(currStats.rxBytes + currStats.txBytes);
                        }catch (Exception e){

                        }

                        // Fires only on the tick where the counter equals exactly 300.
                        if(timeLeft == 300){
                            showTimeWarning();
                        }

                        if(service != null){
                            try{
                                if (service.connectedSince != null) {
                                    // Seconds since connect drive both ad schedules; e.g. 125000
                                    // ms becomes 125.
                                    long duration = new Date().getTime() - service.connectedSince.getTime();
                                    int sec = (int)(duration/1000);

                                    showIntervalAd(sec);
                                    showAdOnce(sec);
                                }
                            }catch (Exception ex){

                            }
                        }
                    }
                }
                // Reschedules itself on every run, giving a roughly one-second loop until
                // stopMonitoring removes the callback.
                handler.postDelayed(statsTicker, 1000);
            }
        };

        // The first run happens synchronously, usually before the service is bound, so it only
        // schedules the next tick.
        statsTicker.run();
    }

    private boolean persistent;
    public int timeLeft = 0;

    private void showTimeWarning() {
        Intent notificationIntent = new Intent(context, MoreTimeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current time truncated to int is the notification id, so each warning gets its own
        // notification.
        NotificationHelper.showNotification(context,notificationIntent,(int) System.currentTimeMillis(),context.getString(R.string.string_time_running_out),context.getString(R.string.string_click_get_more));
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OpenVpnService.LocalBinder binder = (OpenVpnService.LocalBinder) service;
            VpnStatusMonitor.this.service = binder.getService();

            // The mode is set before the first onStatusUpdate, so the subclass sees a service that
            // is already configured.
            VpnStatusMonitor.this.service.setServiceMode(persistent ? 1 : 0);
            onStatusUpdate(VpnStatusMonitor.this.service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VpnStatusMonitor.this.service = null;
        }
    };

    /**
     * On Android 10 and newer, nothing is shown unless AppPrefs.isEnabled is true. The label of
     * the interstitial entry ending in 4 is read as a period in seconds: with 60, the ad opens at
     * 59, 119, 179 seconds and so on. A zero, empty or non-numeric label shows nothing.
     */
    public void showIntervalAd(int seconds){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            if(!AppPrefs.isEnabled()){
                return;
            }
        }

        String key = AdConfig.keyInterstitial + "4";
        AdEntry adEntry = AdConfig.findByName(AdConfig.loadAll(),key);

        if(adEntry != null && adEntry.isEnabled()){
            String label = adEntry.getLabel();

            if(!TextUtils.isEmpty(label)){
                try{
                    int itv = Integer.parseInt(label);

                    if(itv == 0) return;

                    if(seconds % itv == (itv - 1)){
                        showAd(4);
                    }
                }catch (Exception ex){

                }
            }
        }
    }

    /**
     * Uses the entry ending in 21 and opens the ad only when the elapsed seconds equal its label
     * exactly; with label 30 it fires on the tick that computes 30.
     */
    public void showAdOnce(int seconds){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            if(!AppPrefs.isEnabled()){
                return;
            }
        }

        if(seconds < 1){
            return;
        }

        String key = AdConfig.keyInterstitial + "21";
        AdEntry adEntry = AdConfig.findByName(AdConfig.loadAll(),key);

        if(adEntry != null && adEntry.isEnabled()){
            String label = adEntry.getLabel();

            if(!TextUtils.isEmpty(label)){
                try{
                    int itv = Integer.parseInt(label);
                    if(seconds == itv){
                        showAd(21);
                    }
                }catch (Exception ex){

                }
            }
        }
    }

    /**
     * Starts the AD activity with the type extra it uses to pick an ad unit; returns false in
     * every case.
     */
    public boolean showAd(int type){
        Intent intent = new Intent(context, AD.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        context.startActivity(intent);
        return false;
    }

    /**
     * Called on each status broadcast while a service is bound, and once when the binding
     * connects.
     */
    public abstract void onStatusUpdate(OpenVpnService vpnService);
}
