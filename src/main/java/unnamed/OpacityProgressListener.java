package unnamed;

import com.xw.repo.BubbleSeekBar;

/** The opacity slider sets the alpha the brush paints the effect with. */
public class OpacityProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    private final BlurSubFragment fragment;

    public OpacityProgressListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        float value = fragment.brushOpacityRange.toValue(progressFloat);
        fragment.blurImageContainer.setLayersAlpha((int) value);
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
    }

    /** With "remember brush" on, the value is kept for the next time. */
    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            PrefsHolder.prefs.edit().putInt("brush_opacity", fragment.canvasBlur.getBrushIntensity()).apply();
        }
    }
}
