package unnamed;

import android.view.View;

/** The brush toggle: strokes paint the effect; the brush options open. */
public class BrushToggleClickListener implements View.OnClickListener {
    private final BlurSubFragment fragment;

    public BrushToggleClickListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.canvasBlur.eraseMode = false;
        fragment.showOptionsPanel(1);
    }
}
