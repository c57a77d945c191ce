/*
 * Builds the navigation drawer whenever a layout is set. It binds the toolbar, a drawer toggle
 * with a language-dependent icon, the item listener, rounded menu corners and a version label in
 * the header. Tapping an item closes the drawer and runs the item's action 300 ms later through a
 * Handler, and onDestroy removes any pending task. The notification, terms, about and language
 * items go first through AdManager.interstitialSlot9.showIf with a slot check and continue in its
 * listener. The rate, feedback and share items act directly.
 */
package app.ui.base;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import bing.core.ui.LanguageActivity;
import bing.core.ui.NotificationActivity;
import bing.core.uis.WB;

import com.google.android.material.navigation.NavigationView;
import com.solidvpn.app.R;

import app.ads.AdManager;
import client.core.dialog.RateDialog;
import app.listener.BooleanListenerAdapter;
import app.locale.LanguageManager;
import app.util.IntentHelper;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    protected DrawerLayout drawerLayout;
    protected View headerView;

    /**
     * Created on the thread that builds the activity, so posted tasks run on that thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected boolean usesLightStatusBar() {
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemId == R.id.nav_rate) {
                    // context is the field set in onCreate. onDestroy removes this task, so it
                    // does not run on a destroyed activity.
                    new RateDialog(context).show();
                } else if (itemId == R.id.nav_feedback) {
                    IntentHelper.sendFeedback(context);
                } else if (itemId == R.id.nav_notification) {
                    // The action runs in onEnabled. When the slot check passes, the interstitial
                    // is preloaded again before the next screen opens.
                    AdManager.interstitialSlot9.showIf(AdManager.isSecondarySlotEnabled(3), new BooleanListenerAdapter() {
                        @Override
                        public void onEnabled(boolean completed) {
                            if (AdManager.isSecondarySlotEnabled(3))
                                AdManager.interstitialSlot9.preload();
                            NotificationActivity.openNotifications(context);
                        }
                    });

                } else if (itemId == R.id.nav_share) {
                    // The share text is a resource pattern, filled with the app name twice and
                    // then the feedback address.
                    String appName = getString(R.string.app_name);
                    String message = String.format(getString(R.string.string_format_share), appName, appName, IntentHelper.getFeedbackAddress());
                    IntentHelper.shareText(context, getString(R.string.app_name), message);
                } else if (itemId == R.id.nav_terms) {
                    AdManager.interstitialSlot9.showIf(AdManager.isSecondarySlotEnabled(4), new BooleanListenerAdapter() {
                        @Override
                        public void onEnabled(boolean completed) {
                            if (AdManager.isSecondarySlotEnabled(5))
                                AdManager.interstitialSlot9.preload();
                            startActivity(WB.createIntent(context, true));
                        }

                    });

                } else if (itemId == R.id.nav_about) {
                    AdManager.interstitialSlot9.showIf(AdManager.isSecondarySlotEnabled(5), new BooleanListenerAdapter() {
                        @Override
                        public void onEnabled(boolean completed) {
                            if (AdManager.isSecondarySlotEnabled(4))
                                AdManager.interstitialSlot9.preload();
                            startActivity(WB.createIntent(context, false));
                        }

                    });

                } else if (itemId == R.id.nav_language) {
                    AdManager.interstitialSlot9.showIf(AdManager.isSecondarySlotEnabled(3), new BooleanListenerAdapter() {
                        @Override
                        public void onEnabled(boolean completed) {
                            if (AdManager.isSecondarySlotEnabled(3))
                                AdManager.interstitialSlot9.preload();
                            LanguageActivity.openFromSettings(context);
                        }

                    });

                }
            }
        }, 300);

        // Returning true marks the item as handled at once, before the delayed action runs.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears every pending task and message on this handler before BaseActivity's cleanup
        // runs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must contain the toolbar, drawer_layout and nav_view ids, because each lookup
        // is used without a null check.
        super.setContentView(layoutResID);

        toolbar = findViewById(R.id.toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // With the indicator off, the toggle shows the custom icon set below, and the click
        // listener does the opening and closing.
        toggle.setDrawerIndicatorEnabled(false);

        // Language index 0 or 1 uses the left-to-right icon, and any higher index uses the
        // mirrored one.
        int drawerIcon = LanguageManager.getLanguageIndex() < 2 ?
                R.drawable.ic_menu_drawer_gray : R.drawable.ic_menu_drawer_gray_rtl;
        toggle.setHomeAsUpIndicator(drawerIcon);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the drawer: an open drawer closes, and a closed one opens.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        // The cast requires the navigation view's background to be a MaterialShapeDrawable. Two
        // corners are rounded by 32f, and the rebuilt model replaces the drawable's shape.
        final MaterialShapeDrawable menuDrawable = (MaterialShapeDrawable) navigationView.getBackground();
        ShapeAppearanceModel.Builder builder = menuDrawable.getShapeAppearanceModel().toBuilder();
        builder.setTopRightCorner(CornerFamily.ROUNDED, 32f);
        builder.setBottomRightCorner(CornerFamily.ROUNDED, 32f);

        menuDrawable.setShapeAppearanceModel(builder.build());

        headerView = navigationView.getHeaderView(0);
        // A null tint list leaves menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        TextView tvVersion = headerView.findViewById(R.id.textAppVersion);
        // Shows the version label resource, then " : ", then "1.0.1".
        tvVersion.setText(String.format("%s : %s", getString(R.string.string_version), "1.0.1"));
    }
}
