package unnamed;

import android.view.View;

/** The erase toggle: strokes remove the effect; the brush options open. */
public class EraseToggleClickListener implements View.OnClickListener {
    private final BlurSubFragment fragment;

    public EraseToggleClickListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.canvasBlur.eraseMode = true;
        fragment.showOptionsPanel(2);
    }
}
