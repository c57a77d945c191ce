/*
 * Shows the server list and lets the user pick a server. On create it first shows the stored
 * servers, then fetches records newer than the stored DATA timestamp for the current target id,
 * saves them, selects a server and redraws. A tap on a different server stores it as current,
 * posts a ConnectionStub event and closes with a slide-down transition; the reload button spins
 * and runs the fetch again. A banner is created in onCreate and follows the activity's resume,
 * pause and destroy.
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
import app.adapter.ServerAdapter;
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
import app.prefs.AppSettings;
import app.prefs.ServerSelector;
import app.state.ConnectionStub;
import app.ui.base.BaseActivity;
import app.ui.helper.ActivityHelper;

import com.google.android.gms.ads.AdSize;
import com.solidvpn.app.R;

import java.util.ArrayList;
import java.util.List;

public class SV extends BaseActivity implements View.OnClickListener {
    protected RecyclerView serverRecyclerView;
    private ServerAdapter serverAdapter;
    /**
     * Created in onCreate before any other lifecycle callback, so onResume, onPause and onDestroy
     * use it without a null check.
     */
    private BannerAd bannerAd;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SV.class));
    }

    /**
     * Redraws from ServerSelector's stored list; called before the fetch, after it and on its
     * error, so a list shows even when the fetch fails.
     */
    private void refreshSelection() {
        serverAdapter.setItems(ServerSelector.loadServers());
    }

    @Override protected boolean usesLightStatusBar() {
        return true;
    }

    /**
     * The screen slides in from the top; the closing paths below use bottom_out to match.
     */
    @Override protected void applyFadeTransition() {
        overridePendingTransition(R.anim.top_in, R.anim.anim_null);
    }

    /**
     * Back, the toolbar home item and a new server choice close with bottom_out; the back button
     * and a repeat tap on the saved server close with the default transition.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
     * The back icon is ic_back when the language index is below 2 and ic_forward otherwise; for
     * example, index 3 gets ic_forward.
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

        serverRecyclerView = findViewById(R.id.recyclerView);
        serverRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        serverAdapter = new ServerAdapter(this, new ArrayList());
        serverRecyclerView.setAdapter(serverAdapter);
        // Stored servers appear before the network fetch starts.
        refreshSelection();
        loadServers(true);

        serverAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Any exception from the lookup or the selection ends the tap with nothing further
                // done.
                try {
                    ServerInfo selection = serverAdapter.getItem(index);
                    // Picking the saved server again only closes, with no event posted.
                    if (selection.isSameAs(ServerSelector.getSavedServer())) {
                        finish();
                        return;
                    }
                    ServerSelector.setCurrent(selection);
                    // Posted after setCurrent, so receivers of the event see the new choice.
                    postEvent(new ConnectionStub());
                    finish();
                    overridePendingTransition(R.anim.anim_null, R.anim.bottom_out);
                } catch (Exception ex) {
                }
            }
        });
    }

    public void loadServers(boolean allowFetch) {
        // When the stored DATA timestamp equals ServerKeys.getTimestamp(), the stored list is
        // cleared before fetching from that point.
        if (AppSettings.getLastUpdate(Scope.DATA) == ServerKeys.getTimestamp()) {
            ServerSelector.clearServerList();
        }
        ConfigLoader.fetchItemsInRange(AppSettings.getLastUpdate(Scope.DATA),
                SessionInfo.getTargetId(), new ResultCallback() {
                    @Override
                    public void onItems(List<RemoteRecord> items) {
                        for (RemoteRecord record : items) {
                            String identifier = record.getKey();
                            // The timestamp advances with each record, so the last one in the list
                            // sets where the next fetch starts.
                            AppSettings.setLastUpdate(Scope.DATA,
                                    record.getLong(ServerKeys.getP1Key()));
                            // Target records replace TargetStore and reorder the servers by the
                            // current target id's ids; any other key is parsed as a server profile
                            // and saved only when parsing returns non-null.
                            if (TextUtils.equals(identifier, ServerKeys.getPP3Key())) {
                                TargetStore.saveAll(ResponseParser.parseServers(record));
                                ServerSelector.reorderServers(
                                        TargetStore.getIds(SessionInfo.getTargetId()));
                            } else {
                                ServerInfo entry = ResponseParser.parseProfile(record);
                                if (entry != null) {
                                    ServerSelector.saveItem(entry);
                                }
                            }
                        }
                        // Runs even for an empty list, so a server is always selected, the event
                        // posted and the list redrawn after a successful fetch.
                        ServerSelector.selectServer();
                        postEvent(new ConnectionStub());
                        refreshSelection();
                    }

                    @Override
                    public void onError(String message) {
                        // On error the stored list is shown unchanged.
                        refreshSelection();
                    }
                });
    }

    public void reloadServers() {
        // Spins the reload button 540 degrees counterclockwise about its centre over 2500 ms,
        // which is one and a half turns at constant speed.
        RotateAnimation spin = new RotateAnimation(0.0F, -540F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spin.setDuration(2500L);
        spin.setInterpolator(new LinearInterpolator());
        findViewById(R.id.buttonReloadServer).startAnimation(spin);
        // The fetch starts together with the spin; the animation neither waits for it nor stops
        // when it ends.
        loadServers(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonReloadServer) {
            reloadServers();
        }
    }
}
