package bing.core.uis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.format.LongFormatter;
import app.locale.LanguageManager;
import app.ui.base.BaseActivity;
import app.ui.helper.ActivityHelper;

import com.solidvpn.app.R;

/**
 * Web page screen. Which of two addresses loads depends on the intent's choice, or else on the
 * static showTerms flag.
 */
public class WB extends BaseActivity {
    protected WebView webView;
    /**
     * Static and shared by all instances; it keeps the last value set and starts as true.
     */
    private static boolean showTerms;

    static {
        showTerms = true;
    }

    private void initWebView() {
        ((ImageView) findViewById(R.id.buttonBack))
                .setImageResource(LanguageManager.getLanguageIndex() < 2
                        ? R.drawable.ic_back : R.drawable.ic_forward);

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getBooleanExtra("terms", showTerms)
                ? LongFormatter.format(-79849139564230L)
                : LongFormatter.format(-79965103681222L));
    }

    /**
     * The choice goes into the intent, so a screen restored after its process ended loads the same
     * page; the static field keeps the latest call's value too.
     */
    public static Intent createIntent(Context context, boolean isTerms) {
        showTerms = isTerms;
        return new Intent(context, WB.class).putExtra("terms", isTerms);
    }

    @Override protected boolean usesLightStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activity_web);
        initWebView();
        ActivityHelper.setup(this);
    }
}
