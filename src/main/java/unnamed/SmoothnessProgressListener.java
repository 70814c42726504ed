/*
 * Turns smoothness slider movement into a NORMAL blur on the fragment's blurImageContainer,
 * converting each float slider position through brushSmoothnessRange. When the slider interaction
 * finishes and remember_brush is on, it stores a smoothness under brush_smoothness in the shared
 * preferences.
 */
package unnamed;

import android.graphics.BlurMaskFilter;

import com.xw.repo.BubbleSeekBar;

/** The smoothness slider sets how soft the brush edge is. */
public class SmoothnessProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    private final BlurSubFragment fragment;

    public SmoothnessProgressListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        float value = fragment.brushSmoothnessRange.toValue(progressFloat);
        fragment.blurImageContainer.setLayersBlur(value, BlurMaskFilter.Blur.NORMAL);
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
    }

    /** With "remember brush" on, the value is kept for the next time. */
    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            // The stored value is read back from canvasBlur rather than converted from
            // progressFloat, so it is whatever smoothness the canvas holds when the slider
            // settles.
            PrefsHolder.prefs.edit().putFloat("brush_smoothness", fragment.canvasBlur.getBrushSmoothness()).apply();
        }
    }
}
