/*
 * Robolectric tests for LanguageActivity, reached two ways: on first run after agreeing in SP, and
 * from Home's drawer. Each test checks which language row shows its check mark, what picking a row
 * stores in LanguageManager, and where the activity goes next. The DrawerScreens rule sets up the
 * app and supplies the row and tap helpers.
 */
package bing.core.ui;

import static org.junit.Assert.*;
import static app.ui.base.DrawerScreens.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.locale.LanguageManager;
import app.model.Language;
import app.testing.TestApp;
import app.ui.base.DrawerScreens;
import bing.core.uis.SP;

import com.solidvpn.app.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @Rule public DrawerScreens screens = new DrawerScreens();

    private static LanguageActivity open(Intent intent) {
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    /** The one row whose check shows. */
    private static int checkedRow(LanguageActivity activity) {
        int checked = -1;
        // Scans rows 3 down to 0 and returns the single checked index. It returns -1 when no row
        // is checked and -2 when several are, so any count other than one fails the asserts. For
        // example, rows 0 and 2 both checked give -2.
        for (int i = 3; i >= 0; i--) {
            if (row(activity, i).findViewById(R.id.imageCheck).getVisibility() == View.VISIBLE) checked = checked == -1 ? i : -2;
        }
        return checked;
    }

    private static int icon(LanguageActivity activity) {
        // The back button's drawable resource id, used to tell ic_back from ic_forward.
        return shadowOf(((ImageView) activity.findViewById(R.id.buttonBack)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunPickRedrawsListAndGotOpensHome() {
        SP sp = TestApp.launch().get();
        sp.findViewById(R.id.buttonAgree).performClick();
        TestApp.idleUntil(sp::isFinishing, 10000);
        LanguageActivity activity = open(TestApp.started(LanguageActivity.class));
        Button got = activity.findViewById(R.id.buttonGot);
        // On first run the back button is hidden but keeps its space, and row 0 starts checked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonBack).getVisibility());
        assertEquals(0, checkedRow(activity));

        row(activity, 1).performClick();
        assertEquals(Language.cn, LanguageManager.getLanguage());
        assertEquals(1, checkedRow(activity));
        // The button takes the picked language's wording at once, without restarting the activity.
        assertEquals("下一步", got.getText().toString());

        got.performClick();
        assertTrue(TestApp.idleUntil(activity::isFinishing, 5000));
        assertNotNull(TestApp.started(HomeActivity.class));
    }

    @Test
    public void pickFromDrawerRestartsHomeInClearedTaskAndMirrorsIcons() {
        HomeActivity home = DrawerScreens.openHome(() -> { });
        LanguageActivity activity = open(DrawerScreens.tap(home, R.id.nav_language, LanguageActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonGot).getVisibility());
        assertEquals(R.drawable.ic_back, icon(activity));

        row(activity, 2).performClick();
        // Picking the row saves ar and finishes the screen. Home is restarted in a new, cleared
        // task, which the test checks by requiring both flags.
        assertEquals("ar", LanguageManager.getLanguageCode());
        assertTrue(activity.isFinishing());
        Intent restart = TestApp.started(HomeActivity.class);
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, restart.getFlags() & cleared);

        LanguageActivity.openFromSettings(home);
        activity = open(TestApp.started(LanguageActivity.class));
        // Reopened, the activity keeps row 2 checked and swaps the back icon to ic_forward for the
        // right-to-left language.
        assertEquals(2, checkedRow(activity));
        assertEquals(R.drawable.ic_forward, icon(activity));
    }
}
