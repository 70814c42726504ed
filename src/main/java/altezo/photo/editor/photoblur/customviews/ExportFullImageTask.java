package altezo.photo.editor.photoblur.customviews;

import android.app.Activity;
import android.graphics.Bitmap;

/** Exports the result at the photo's own size as a JPEG in the app's pictures folder. */
public class ExportFullImageTask extends ExportImageTask {
    public ExportFullImageTask(CanvasBlur canvasBlur, Activity activity, BlurFrameLayout.RedoUndoListener callbacks) {
        super(canvasBlur, activity, callbacks);
    }

    @Override
    public void run() {
        Bitmap photo = canvasBlur.parentLayout.imageHolder.getImageBitmap();
        export(canvasBlur.renderResult(photo.getWidth(), photo.getHeight()));
    }
}
