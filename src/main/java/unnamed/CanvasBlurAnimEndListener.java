package unnamed;

import android.graphics.Matrix;

import altezo.photo.editor.photoblur.customviews.CanvasBlur;

/** End of the canvas's zoom-to-fit animation: lands exactly on the start matrix followed by delta. */
public class CanvasBlurAnimEndListener implements Runnable {
    private final CanvasBlur canvasBlur;
    private final Matrix end;

    public CanvasBlurAnimEndListener(CanvasBlur canvasBlur, Matrix delta) {
        this.canvasBlur = canvasBlur;
        // Built before the animation starts, from the matrix as it is now.
        end = new Matrix(canvasBlur.transformMatrix);
        end.postConcat(delta);
    }

    @Override
    public void run() {
        canvasBlur.transformMatrix.set(end);
        canvasBlur.applyTransform();
    }
}
