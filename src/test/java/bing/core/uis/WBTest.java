/*
 * Opens Home through the DrawerScreens rule, taps the terms item and then the about item, and
 * builds the WB screen from the Intent each tap yields. Each loaded page is checked against the
 * text LongFormatter gives for a fixed number.
 */
package bing.core.uis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.format.LongFormatter;
import app.ui.base.DrawerScreens;
import bing.core.ui.HomeActivity;

import com.solidvpn.app.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WBTest {
    @Rule public DrawerScreens screens = new DrawerScreens();

    private static String loaded(HomeActivity home, int item) {
        WB wb = Robolectric.buildActivity(WB.class, DrawerScreens.tap(home, item, WB.class)).setup().get();
        // Robolectric's WebView shadow records the URL given to loadUrl without fetching it, so
        // this is exactly what WB asked to load.
        return shadowOf((WebView) wb.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void drawerTermsAndAboutLoadTheirPages() {
        HomeActivity home = DrawerScreens.openHome(() -> { });
        assertEquals(LongFormatter.format(-79849139564230L), loaded(home, R.id.nav_terms));
        assertEquals(LongFormatter.format(-79965103681222L), loaded(home, R.id.nav_about));
    }
}
