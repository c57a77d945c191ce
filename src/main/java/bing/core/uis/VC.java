/*
 * Shows the stored history list from AppSettings and lets the user choose an entry as the region
 * kept in AppPrefs. It shares the server list layout, the banner setup and the fetch: on create it
 * shows the stored list, fetches records newer than the stored DATA timestamp for the current
 * target id, saves targets and server profiles, selects a server and redraws. A tap on a different
 * entry stores it, posts a ProfileStub event and closes with a slide-down transition; the reload
 * button spins and runs the fetch again.
 */
package bing.core.uis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAd;
import app.adapter.RegionAdapter;
import app.adapter.listener.OnItemClickListener;
import app.config2.AdConfig;
import app.config2.SessionInfo;
import app.config2.TargetStore;
import app.keys.ServerKeys;
import app.locale.LanguageManager;
import app.model.AdType;
import app.model.Scope;
import app.model.ServerInfo;
import app.parse.ConfigLoader;
import app.parse.RemoteRecord;
import app.parse.ResponseParser;
import app.parse.ResultCallback;
import app.prefs.AppPrefs;
import app.prefs.AppSettings;
import app.prefs.ServerSelector;
import app.state.ProfileStub;
import app.ui.base.BaseActivity;
import app.ui.helper.ActivityHelper;

import com.google.android.gms.ads.AdSize;
import com.solidvpn.app.R;

import java.util.ArrayList;
import java.util.List;

public class VC extends BaseActivity implements View.OnClickListener {
    protected RecyclerView regionRecyclerView;
    private RegionAdapter regionAdapter;
    /**
     * Created in onCreate before any other lifecycle callback, so the resume, pause and destroy
     * methods use it without a null check.
     */
    private BannerAd bannerAd;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VC.class));
    }

    /**
     * Redraws from AppSettings' history; called before the fetch, after it and on its error, so
     * the list shows even when the fetch fails.
     */
    private void refreshSelection() {
        regionAdapter.setItems(AppSettings.getHistory());
    }

    @Override protected boolean usesLightStatusBar() {
        return true;
    }

    /**
     * Slides in from the top; the closing paths below use bottom_out to match.
     */
    @Override protected void applyFadeTransition() {
        overridePendingTransition(R.anim.top_in, R.anim.anim_null);
    }

    /**
     * Back, the toolbar home item and a new choice close with bottom_out; the back button and a
     * repeat tap on the stored entry close with the default transition.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_null, R.anim.bottom_out);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.anim_null, R.anim.bottom_out);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_server_list);
        initBanner();
        initViews();
        ActivityHelper.setup(this);
    }

    @Override protected void onResume() {
        super.onResume();
        bannerAd.resume();
    }

    @Override protected void onPause() {
        super.onPause();
        bannerAd.pause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        bannerAd.destroy();
    }

    private void initBanner() {
        bannerAd = new BannerAd(context,
                AdConfig.resolveUnitId(AdType.BANNER, 2), AdSize.SMART_BANNER);
        bannerAd.setContainer((LinearLayout) findViewById(R.id.banner));
        bannerAd.load();
    }

    /**
     * The back icon is ic_back for a language index below 2 and ic_forward otherwise; for example,
     * index 2 gets ic_forward.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.buttonBack))
                .setImageResource(LanguageManager.getLanguageIndex() < 2
                        ? R.drawable.ic_back : R.drawable.ic_forward);

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.buttonReloadServer).setOnClickListener(this);

        regionRecyclerView = findViewById(R.id.recyclerView);
        regionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        regionAdapter = new RegionAdapter(this, new ArrayList());
        regionRecyclerView.setAdapter(regionAdapter);
        // Stored entries appear before the network fetch starts.
        refreshSelection();
        loadRegions(true);

        regionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Any exception from the lookup or the save ends the tap with nothing further
                // done.
                try {
                    String regionName = regionAdapter.getItem(index);
                    // TextUtils.equals treats two nulls as equal, so a tap matching the stored
                    // value, null included, only closes the screen.
                    if (TextUtils.equals(AppPrefs.getChosenRegion(), regionName)) {
                        finish();
                        return;
                    }
                    AppPrefs.setChosenRegion(regionName);
                    // Posted after the new region is stored, so receivers of the event read the
                    // new value.
                    postEvent(new ProfileStub());
                    finish();
                    overridePendingTransition(R.anim.anim_null, R.anim.bottom_out);
                } catch (Exception ex) {
                }
            }
        });
    }

    public void loadRegions(boolean allowFetch) {
        // A DATA timestamp equal to ServerKeys.getTimestamp() clears the stored server list before
        // fetching from that point.
        if (AppSettings.getLastUpdate(Scope.DATA) == ServerKeys.getTimestamp()) {
            ServerSelector.clearServerList();
        }
        ConfigLoader.fetchItemsInRange(AppSettings.getLastUpdate(Scope.DATA),
                SessionInfo.getTargetId(),
                new ResultCallback() {
                    @Override
                    public void onItems(List<RemoteRecord> list) {
                        for (RemoteRecord entry : list) {
                            String key = entry.getKey();
                            // Each record overwrites the DATA timestamp, so the last record
                            // decides where the next fetch begins.
                            AppSettings.setLastUpdate(Scope.DATA,
                                    entry.getLong(ServerKeys.getP1Key()));
                            // Target records replace TargetStore and reorder the servers for the
                            // current target id; other keys are parsed as server profiles and
                            // saved when not null.
                            if (TextUtils.equals(key, ServerKeys.getPP3Key())) {
                                TargetStore.saveAll(ResponseParser.parseServers(entry));
                                ServerSelector.reorderServers(
                                        TargetStore.getIds(SessionInfo.getTargetId()));
                            } else {
                                ServerInfo item = ResponseParser.parseProfile(entry);
                                if (item != null) {
                                    ServerSelector.saveItem(item);
                                }
                            }
                        }
                        // Unlike the server screen, no event is posted after selecting; the list
                        // is only redrawn from history.
                        ServerSelector.selectServer();
                        refreshSelection();
                    }

                    @Override
                    public void onError(String error) {
                        refreshSelection();
                    }
                });
    }

    public void reloadRegions() {
        // Turns the reload button 540 degrees counterclockwise about its centre in 2500 ms, one
        // and a half turns at a steady rate.
        RotateAnimation rotation = new RotateAnimation(0.0F, -540F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotation.setDuration(2500L);
        rotation.setInterpolator(new LinearInterpolator());
        findViewById(R.id.buttonReloadServer).startAnimation(rotation);
        // The fetch runs alongside the spin; the animation does not track its outcome.
        loadRegions(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonReloadServer) {
            reloadRegions();
        }
    }
}
