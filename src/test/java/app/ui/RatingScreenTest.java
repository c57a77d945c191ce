/*
 * Drives Home's star-rating prompt. Each test opens Home through DrawerScreens with or without the
 * rate setting, clicks a star in layoutRateContainer, and checks the toast, the filled drawables,
 * the store intent and the prompt's visibility as VPN state events arrive over EventBus. The
 * DrawerScreens rule starts and stops TestApp around each test.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.format.LongFormatter;
import app.model.VpnState;
import app.prefs.AppPrefs;
import app.state.StateInfo;
import app.testing.TestApp;
import app.ui.base.DrawerScreens;
import bing.core.ui.HomeActivity;

import com.solidvpn.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingScreenTest {
    @Rule public DrawerScreens screens = new DrawerScreens();
    private HomeActivity home;

    /** Home with the rate setting (SettingStore.getRateConfig) holding value, or without it. */
    private void openHome(String value) {
        home = DrawerScreens.openHome(() -> {
            // The setting is stored in the callback, after SP has finished and before Home is
            // created, so Home sees it when it is built.
            if (value != null) DrawerScreens.putSetting(LongFormatter.format(-77035935985350L), value);
        });
    }

    private ImageView star(int index) {
        return (ImageView) ((ViewGroup) home.findViewById(R.id.layoutRateContainer)).getChildAt(index);
    }

    private boolean filled(int index) {
        Drawable drawable = star(index).getDrawable();
        // A star counts as filled only when its drawable was created from rating_star_fill; a null
        // drawable counts as empty.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == R.drawable.rating_star_fill;
    }

    private int prompt() {
        return home.findViewById(R.id.layoutRate).getVisibility();
    }

    @Test
    public void threeStarsFillThreeAndThank_promptHiddenWhileConnected() {
        openHome("5");
        // Index 2 is the third star.
        star(2).performClick();
        assertTrue(TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(home.getString(R.string.message_thanks_support), ShadowToast.getTextOfLatestToast());
        // Stars 0 to 2 must be filled and stars 3 and 4 must not.
        for (int i = 0; i < 5; i++) assertEquals(i < 3, filled(i));

        // Posting states straight to EventBus shows that Home hides the prompt while connected and
        // shows it again on disconnect.
        EventBus.getDefault().post(new StateInfo(VpnState.CONNECTED, null));
        assertEquals(View.GONE, prompt());
        EventBus.getDefault().post(new StateInfo(VpnState.DISCONNECTED, null));
        assertEquals(View.VISIBLE, prompt());
    }

    @Test
    public void fiveStarsMarkRatedHidePromptAndOpenStore() {
        openHome("0");
        // The fifth star (index 4) is expected to mark the app rated, hide the prompt and start
        // the store link.
        star(4).performClick();
        assertTrue(TestApp.idleUntil(() -> prompt() == View.GONE, 5000));
        assertTrue(filled(4) && AppPrefs.hasEntry());
        // The first started activity still queued after the click is the store intent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LongFormatter.format(-80098247667398L), store.getDataString());
    }

    @Test
    public void promptStaysOffWithoutRateSetting() {
        // Without the setting the prompt stays hidden, even after a DISCONNECTED event, which
        // shows it in the first test.
        openHome(null);
        assertEquals(View.GONE, prompt());
        EventBus.getDefault().post(new StateInfo(VpnState.DISCONNECTED, null));
        assertEquals(View.GONE, prompt());
    }
}
