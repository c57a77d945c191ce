/*
 * Shows a list of four languages, marks the current one, and applies a language as soon as it is
 * tapped. The static isFirstRun flag, set by whichever static entry point created the intent,
 * decides both the layout in onCreate and what a tap does. Outside the first run, a tap finishes
 * this screen and starts HomeActivity on a cleared task. During the first run, it stays, relabels
 * the button and rebuilds the list so the new choice is marked, and the button leads to
 * HomeActivity after an interstitial.
 */
package bing.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solidvpn.app.R;

import app.ads.AdManager;
import app.adapter.LanguageAdapter;
import app.adapter.listener.OnItemClickListener;
import app.format.LongFormatter;
import app.ui.helper.ActivityHelper;
import app.listener.BooleanListenerAdapter;
import app.locale.LanguageItem;
import app.locale.LanguageManager;
import app.model.Language;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

// Language selection screen
public class LanguageActivity extends BaseActivity {
    /**
     * Static, so it keeps the last value set by createFirstRunIntent or openFromSettings and is
     * shared by every instance; it must be set before onCreate reads it.
     */
    static boolean isFirstRun;
    protected Button gotButton;
    protected RecyclerView recyclerView;
    LanguageAdapter languageAdapter;

    // initialize and set everything up for the views like RecyclerView, text and buttons
    private void setupViews() {
        ImageView backButton = findViewById(R.id.buttonBack);
        int languageIndex = LanguageManager.getLanguageIndex();
        // Language indexes 0 and 1 get the back arrow, and higher indexes get the forward arrow.
        int backImageRes = languageIndex < 2 ? R.drawable.ic_back : R.drawable.ic_forward;
        backButton.setImageResource(backImageRes);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gotButton = findViewById(R.id.buttonGot);
        recyclerView = findViewById(R.id.recyclerView);

        // Setup RecyclerView with a vertical layout manager and adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; loadLanguages at the end of setupViews fills it.
        languageAdapter = new LanguageAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(languageAdapter);

        // Setup click listener for language item selection
        languageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Update language and apply new locale
                LanguageManager.setLanguageIndex(position);
                applyLocale();

                if (!isFirstRun) {
                    finish();
                    Intent homeIntent = new Intent(LanguageActivity.this.context, HomeActivity.class);
                    // Clearing the task means a new HomeActivity is created after the locale
                    // change, rather than an old instance being resumed.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(homeIntent);
                    overridePendingTransition(R.anim.anim_null, R.anim.bottom_out);
                } else {
                    gotButton.setText(getString(R.string.string_next));
                    // Rebuilding the list moves the selected mark to the tapped language.
                    loadLanguages();
                }
            }
        });

        // Setup 'Got it' button click listener
        gotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish and openHome run only after the interstitial's listener fires.
                AdManager.interstitialSlot1.showWhenReady(new BooleanListenerAdapter() {
                    @Override
                    public void onEnabled(boolean status) {
                        finish();
                        HomeActivity.openHome(LanguageActivity.this.context);
                    }
                });
            }
        });

        loadLanguages();
    }

    // create and return Intent to open LanguageActivity as first-time launch
    public static Intent createFirstRunIntent(Context context) {
        Intent intent = new Intent(context, LanguageActivity.class);
        // Sets the static flag as a side effect; starting the returned intent is left to the
        // caller.
        isFirstRun = true;
        return intent;
    }

    // Open LanguageActivity from anywhere and set it as not first-run
    public static void openFromSettings(Context context) {
        Intent intent = new Intent(context, LanguageActivity.class);
        isFirstRun = false;
        context.startActivity(intent);
    }

    // Populate the language list with current language selected
    private void loadLanguages() {
        // An item is selected only when its Language constant equals the current one, so at most
        // one row is marked, and none if the current language is not among the four.
        List<LanguageItem> languageList = new ArrayList<>();
        Language currentLanguage = LanguageManager.getLanguage();

        // Add English option
        LanguageItem englishItem = new LanguageItem(
                LongFormatter.format(-79385283096262L),
                getString(R.string.string_english),
                LongFormatter.format(-79398167998150L),
                currentLanguage == Language.en
        );
        languageList.add(englishItem);

        // Add Chinese option
        LanguageItem chineseItem = new LanguageItem(
                LongFormatter.format(-79432527736518L),
                getString(R.string.string_chinese),
                LongFormatter.format(-79445412638406L),
                currentLanguage == Language.cn
        );
        languageList.add(chineseItem);

        // Add Arabic option
        LanguageItem arabicItem = new LanguageItem(
                LongFormatter.format(-79479772376774L),
                getString(R.string.string_arabic),
                LongFormatter.format(-79492657278662L),
                currentLanguage == Language.ar
        );
        languageList.add(arabicItem);

        // Add Persian option
        LanguageItem persianItem = new LanguageItem(
                LongFormatter.format(-79522722049734L),
                getString(R.string.string_persian),
                LongFormatter.format(-79535606951622L),
                currentLanguage == Language.ir
        );
        languageList.add(persianItem);

        // Update adapter data with the new list
        languageAdapter.setItems(languageList);
    }

    @Override
    protected boolean usesLightStatusBar() {
        return true;
    }

    @Override
    protected void applyFadeTransition() {
        // Slides the screen in from the top instead of the base transition.
        overridePendingTransition(R.anim.top_in, R.anim.anim_null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super, so the slide-down exit replaces the default transition.
        overridePendingTransition(R.anim.anim_null, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // Decide whether to show or hide the "Got it" button based on first-run flag
        if (!isFirstRun) {
            findViewById(R.id.buttonGot).setVisibility(View.GONE);
        } else {
            // During the first run the back arrow is hidden but keeps its space, and the button
            // becomes the on-screen way forward.
            findViewById(R.id.buttonBack).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonGot).setVisibility(View.VISIBLE);
        }

        setupViews();

        ActivityHelper.setup(this);
    }
}
