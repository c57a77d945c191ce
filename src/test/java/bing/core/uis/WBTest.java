package bing.core.uis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import app.format.LongFormatter;

import com.solidvpn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WBTest {

    private String loaded(boolean terms) {
        Context app = RuntimeEnvironment.getApplication();
        WB wb = Robolectric.buildActivity(WB.class, WB.createIntent(app, terms)).setup().get();
        return shadowOf((WebView) wb.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTermsOrAboutAsTheFlagSays() {
        assertEquals(LongFormatter.format(-79849139564230L), loaded(true));
        assertEquals(LongFormatter.format(-79965103681222L), loaded(false));
    }
}
