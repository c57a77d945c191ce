package bing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.locale.LanguageManager;
import app.model.Language;

import com.solidvpn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static LanguageActivity open(Intent intent) {
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    private static View row(LanguageActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int checkedRow(LanguageActivity activity) {
        int checked = -1;
        for (int i = 0; i < 4; i++) {
            if (row(activity, i).findViewById(R.id.imageCheck).getVisibility() == View.VISIBLE) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }

    @Test
    public void firstRunPickRedrawsListAndGotOpensHome() {
        AdManager.init();
        LanguageActivity activity = open(LanguageActivity.createFirstRunIntent(app));
        Button got = activity.findViewById(R.id.buttonGot);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonBack).getVisibility());
        assertEquals(0, checkedRow(activity));

        row(activity, 1).performClick();
        assertEquals(Language.cn, LanguageManager.getLanguage());
        assertEquals(1, checkedRow(activity));
        assertEquals("下一步", got.getText().toString());

        got.performClick();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickFromDrawerRestartsHomeInClearedTask() {
        LanguageActivity.openFromSettings(app);
        LanguageActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonGot).getVisibility());

        row(activity, 2).performClick();
        assertEquals("ar", LanguageManager.getLanguageCode());
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, home.getFlags() & cleared);
    }

    @Test
    public void storedIndexGivesLanguageMarkAndIconSide() {
        String[] codes = {"en", "zh", "ar", "fa"};
        for (int i = 0; i < 4; i++) {
            LanguageManager.setLanguageIndex(i);
            assertEquals(codes[i], LanguageManager.getLanguageCode());
            LanguageActivity.openFromSettings(app);
            LanguageActivity activity = open(shadowOf(app).getNextStartedActivity());
            assertEquals(i, checkedRow(activity));
            ImageView back = activity.findViewById(R.id.buttonBack);
            assertEquals(i < 2 ? R.drawable.ic_back : R.drawable.ic_forward,
                    shadowOf(back.getDrawable()).getCreatedFromResId());
        }
        // An index outside the list falls back to English.
        LanguageManager.setLanguageIndex(7);
        assertEquals(Language.en, LanguageManager.getLanguage());
    }
}
