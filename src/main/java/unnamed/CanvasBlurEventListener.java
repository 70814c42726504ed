package unnamed;

import altezo.photo.editor.photoblur.customviews.CanvasBlur;

/** Keeps the undo/redo buttons and the premium banner in step with the painted history. */
public class CanvasBlurEventListener implements CanvasBlur.CanvasBlurListener {
    private final BlurSubFragment fragment;

    public CanvasBlurEventListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStrokeFinished() {
        fragment.updatePremiumBanner();
    }

    @Override
    public void onHistoryChanged(boolean canUndo, boolean canRedo) {
        fragment.undoButton.setEnabled(canUndo);
        fragment.redoButton.setEnabled(canRedo);
        fragment.updateUndoRedoAlpha();
        fragment.updatePremiumBanner();
    }
}
