/*
 * Renders the stroke layer over the photo with CanvasBlur.renderResult, writes it as a JPEG named
 * by the current time, and reports the outcome through done. Subclasses replace run to change the
 * output size or destination, and reuse export, writeJpeg and done. Because done posts to the UI
 * thread, the toast and onDone work whichever thread run is on.
 */
package altezo.photo.editor.photoblur.customviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import altezo.photo.editor.photoblur.R;
import unnamed.AppLogger;

/** Exports the result at the size it is shown as a JPEG in the app's pictures folder. */
public class ExportImageTask implements Runnable {
    final CanvasBlur canvasBlur;
    final Activity activity;
    final BlurFrameLayout.RedoUndoListener callbacks;

    public ExportImageTask(CanvasBlur canvasBlur, Activity activity, BlurFrameLayout.RedoUndoListener callbacks) {
        this.canvasBlur = canvasBlur;
        this.activity = activity;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        // The layer's size is the photo's fitted, on-screen size, so this output is usually
        // smaller than the photo itself.
        export(canvasBlur.renderResult(canvasBlur.viewWidth, canvasBlur.viewHeight));
    }

    void export(Bitmap bitmap) {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "blur_" + System.currentTimeMillis() + ".jpg");
        // An IOException from writing is logged and shown as the failure message, so the
        // listener's onDone is still called either way.
        try {
            writeJpeg(bitmap, file);
            done(activity.getString(R.string.canvas_exported, file.getPath()));
        } catch (IOException e) {
            AppLogger.INSTANCE.logError(e);
            done(activity.getString(R.string.canvas_save_failed));
        }
    }

    static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        // The stream is closed even if compress throws, and any close failure reaches export's
        // catch.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** On the UI thread: the message, then the listener's onDone. */
    void done(String message) {
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            if (callbacks != null) {
                callbacks.onDone();
            }
        });
    }
}
