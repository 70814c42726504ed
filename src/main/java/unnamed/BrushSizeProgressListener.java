package unnamed;

import com.xw.repo.BubbleSeekBar;

/** The brush size slider sets the stroke width of the brush, eraser and cursor. */
public class BrushSizeProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    private final BlurSubFragment fragment;

    public BrushSizeProgressListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        float value = fragment.brushSizeRange.toValue(progressFloat);
        fragment.blurImageContainer.setLayersStrokeWidth((int) value);
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
    }

    /** With "remember brush" on, the value is kept for the next time. */
    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            PrefsHolder.prefs.edit().putInt("brush_size", fragment.canvasBlur.getBrushSize()).apply();
        }
    }
}
