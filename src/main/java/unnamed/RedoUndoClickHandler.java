package unnamed;

import android.graphics.Bitmap;

import altezo.photo.editor.photoblur.customviews.BlurFrameLayout;

/**
 * The blur tool's side of the layout's history and export: the premium banner follows undo,
 * redo and clear; export results come from the stroke's effect; list thumbnails by position.
 */
public class RedoUndoClickHandler implements BlurFrameLayout.RedoUndoListener {
    private final BlurSubFragment fragment;
    private final BlurSubFragment owner;

    public RedoUndoClickHandler(BlurSubFragment fragment, BlurSubFragment owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onUndo() {
        owner.updatePremiumBanner();
    }

    @Override
    public void onRedo() {
        owner.updatePremiumBanner();
    }

    @Override
    public void onClear() {
        owner.updatePremiumBanner();
    }

    /** A save or export task has finished; it has already shown its message. */
    @Override
    public void onDone() {
    }

    /** The stroke's effect rendered again, as the layer to export. */
    @Override
    public Bitmap buildResult(PaintBrush paintBrush, Bitmap bitmap) {
        return (Bitmap) paintBrush.blurEffect.apply();
    }

    @Override
    public Bitmap getBitmapAt(int i) {
        return fragment.effectItems.get(i).thumbnail;
    }
}
