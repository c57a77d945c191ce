// Stand-in for a small view-animation builder library that no registry serves: collects property
// animations of one view and plays them together.
package viewanimator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final View view;
    private final List<android.animation.Animator> animators = new ArrayList<>();
    private boolean dp = false;
    private long duration = 300;
    private Interpolator interpolator;

    AnimationBuilder(View view) {
        this.view = view;
    }

    /** Values given after this are in dp. */
    public AnimationBuilder dp() {
        dp = true;
        return this;
    }

    public AnimationBuilder translationX(float... values) {
        return property("translationX", values);
    }

    public AnimationBuilder translationY(float... values) {
        return property("translationY", values);
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Returns the AnimatorSet here; the library's start returns its ViewAnimator.
     */
    public AnimatorSet start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (interpolator != null) set.setInterpolator(interpolator);
        set.start();
        return set;
    }

    private AnimationBuilder property(String name, float... values) {
        float[] px = values.clone();
        if (dp) {
            float density = view.getResources().getDisplayMetrics().density;
            for (int i = 0; i < px.length; i++) px[i] *= density;
        }
        animators.add(ObjectAnimator.ofFloat(view, name, px));
        return this;
    }
}
