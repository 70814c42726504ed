/*
 * Writes the bitmap as a full-quality JPEG named from the app's save prefix and the current time,
 * taking one of two routes by Android version. From API 29 it goes through MediaStore into
 * Pictures/<prefix>. Before that it writes the file directly and asks the media scanner to index
 * it. IO failures propagate to the caller.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import altezo.photo.editor.photoblur.R;

/** Saves the edited photo as a JPEG in the device's pictures, where the gallery shows it. */
public class ImageSaver {
    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public void saveToGallery(Bitmap bitmap) throws IOException {
        String folder = this.context.getString(R.string.app_name_save_prefix);
        String name = folder + "_" + System.currentTimeMillis() + ".jpg";
        // On API 29 and later the image goes in through the content resolver instead of a file
        // path.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver resolver = this.context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
            // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are still being
            // written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            // The row is created first; the URI it returns is where the JPEG bytes are streamed.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            values.clear();
            // Clearing the pending flag publishes the finished image.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return;
        }
        // Older releases write straight into the public pictures folder, inside a subfolder named
        // by the prefix.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Without this scan the gallery would not list the new file. No completion callback is
        // passed, so the scan is not awaited.
        MediaScannerConnection.scanFile(this.context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
    }
}
