/*
 * Renders the result at the photo's size and writes it to a cache file. It then opens the share
 * chooser with a FileProvider content URI and a read grant, so the receiving app can open the
 * file. If the write fails, it reports through done and returns without sharing. On success, it
 * shows no toast and calls onDone itself after starting the chooser.
 */
package altezo.photo.editor.photoblur.customviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import altezo.photo.editor.photoblur.R;
import unnamed.AppLogger;

/** Writes the result at the photo's size to the cache and offers it to the share chooser. */
public class ShareImageTask extends ExportImageTask {
    public ShareImageTask(CanvasBlur canvasBlur, Activity activity, BlurFrameLayout.RedoUndoListener callbacks) {
        super(canvasBlur, activity, callbacks);
    }

    @Override
    public void run() {
        Bitmap photo = canvasBlur.parentLayout.imageHolder.getImageBitmap();
        // The name is fixed, so each share overwrites the previous file.
        File file = new File(activity.getExternalCacheDir(), "blur_share.jpg");
        try {
            writeJpeg(canvasBlur.renderResult(photo.getWidth(), photo.getHeight()), file);
        } catch (IOException e) {
            AppLogger.INSTANCE.logError(e);
            done(activity.getString(R.string.canvas_save_failed));
            return;
        }
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers the cache path.
        Uri uri = FileProvider.getUriForFile(activity, "altezo.photo.editor.photoblur.fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.runOnUiThread(() -> {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.canvas_share_title)));
            if (callbacks != null) {
                callbacks.onDone();
            }
        });
    }
}
