/*
 * Renders the result at the pixel size of the photo copy, hands it to ImageSaver, and reports
 * success or failure through the inherited done.
 */
package altezo.photo.editor.photoblur.customviews;

import android.app.Activity;
import android.graphics.Bitmap;

import altezo.photo.editor.photoblur.R;
import unnamed.AppLogger;
import unnamed.ImageSaver;

/** Saves the result at the photo's size to the device's gallery. */
public class SaveGalleryTask extends ExportImageTask {
    public SaveGalleryTask(CanvasBlur canvasBlur, Activity activity, BlurFrameLayout.RedoUndoListener callbacks) {
        super(canvasBlur, activity, callbacks);
    }

    @Override
    public void run() {
        Bitmap photo = canvasBlur.parentLayout.imageHolder.getImageBitmap();
        try {
            new ImageSaver(activity).saveToGallery(canvasBlur.renderResult(photo.getWidth(), photo.getHeight()));
            done(activity.getString(R.string.canvas_saved_to_gallery));
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
            done(activity.getString(R.string.canvas_save_failed));
        }
    }
}
