package unnamed;

import com.xw.repo.BubbleSeekBar;

/** The offset slider sets how far above the finger the brush paints. */
public class DistanceProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    private final BlurSubFragment fragment;

    public DistanceProgressListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        float value = fragment.brushDistanceRange.toValue(progressFloat);
        fragment.blurImageContainer.setCursorRadius(value);
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
    }

    /** With "remember brush" on, the value is kept for the next time. */
    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            PrefsHolder.prefs.edit().putFloat("brush_cursor", fragment.canvasBlur.getBrushDistance()).apply();
        }
    }
}
