package unnamed;

import altezo.photo.editor.photoblur.customviews.CanvasBlur;

/** Zoom-to-fit animation of the canvas: 0 each step (follow the matrix), 1 at the start. */
public class CanvasBlurAnimListener implements Runnable {
    private final CanvasBlur canvasBlur;
    private final int which;

    public CanvasBlurAnimListener(CanvasBlur canvasBlur, int which) {
        this.canvasBlur = canvasBlur;
        this.which = which;
    }

    @Override
    public void run() {
        if (which == 0) {
            canvasBlur.applyTransform();
        } else {
            // The touch that started the zoom paints nothing.
            canvasBlur.cancelStroke();
        }
    }
}
