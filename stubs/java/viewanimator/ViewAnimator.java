// Stand-in for a small view-animation builder library that no registry serves (the home screen
// slides its status views with it): ViewAnimator.animate(view) gives a builder.
package viewanimator;

import android.view.View;

public class ViewAnimator {
    /**
     * Takes one view; the library takes several.
     */
    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(view);
    }
}
