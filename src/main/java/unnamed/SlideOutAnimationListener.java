/*
 * Hides the options panel and the overlay container only after the slide-out has finished, so the
 * animation stays visible while it plays.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/** When the options panel has slid out, it and the overlay fragment container are hidden. */
public class SlideOutAnimationListener implements Animation.AnimationListener {
    private final BlurSubFragment fragment;

    public SlideOutAnimationListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the options panel is null, neither view is hidden.
        if (fragment.subOverlayOptions != null) {
            fragment.overlayFragmentContainer.setVisibility(View.GONE);
            fragment.subOverlayOptions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
