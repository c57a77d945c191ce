// Stand-in for the Google Mobile Ads SDK: a banner view. It loads for a non-empty unit id,
// reports back on the main looper and then shows a plain grey placeholder of its size. A destroyed
// view loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || adSize == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "no unit id or size"));
                    }
                    return;
                }
                removeAllViews();
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                float density = getResources().getDisplayMetrics().density;
                // Automatic height is always 50dp here, whereas the SDK sizes a smart banner's
                // height from the screen height.
                addView(placeholder, new LayoutParams(
                        adSize.width < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.width * density),
                        adSize.height < 0 ? (int) (50 * density) : (int) (adSize.height * density)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    /**
     * Empty here; in the SDK, pause and resume stop and restart the banner's refresh and other
     * processing.
     */
    public void pause() {
    }

    public void resume() {
    }
}
