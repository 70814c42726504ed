/*
 * Chains three Animations into one flash by attaching listeners to the first two; the quick
 * fade-in has none, so the sequence ends with it. listener and target are public fields read only
 * when an animation starts or ends, so they may be set after construction, and either may be null.
 * The constructor replaces any listener already on the fade-in and fade-out animations.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Flashes a layer: showAnimation (fade in) tells the listener onStart, then the target fades
 * out, and after the fade-out the listener gets onCancel while the quick fade-in brings the
 * layer back.
 */
public class FadeAnimator {
    public interface FadeTransitionListener {
        void onStart();

        void onEnd();

        void onCancel();
    }

    public FadeTransitionListener listener;
    public View target;
    public final Animation showAnimation;
    private final Animation hideAnimation;
    private final Animation restoreAnimation;

    public FadeAnimator(Animation fadeIn, Animation fadeOut, Animation quickFadeIn) {
        showAnimation = fadeIn;
        hideAnimation = fadeOut;
        restoreAnimation = quickFadeIn;
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onEnd();
                }
                // With no target the chain stops here, after onEnd.
                if (target != null) {
                    target.startAnimation(hideAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Here onCancel marks the end of the hidden phase, not a cancelled animation.
                if (listener != null) {
                    listener.onCancel();
                }
                if (target != null) {
                    target.startAnimation(restoreAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
