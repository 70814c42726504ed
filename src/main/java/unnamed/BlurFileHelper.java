/*
 * Each file lives in a folder named by the item's group under the app's files dir. getDirectory
 * and getFileName give prepare, isAvailable and loadBitmap the same path. prepare downloads the
 * address, isAvailable reports a non-empty file, and loadBitmap decodes it near the requested
 * size.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Keeps the web pictures used as effect layers: one file per address in the app's files. */
public class BlurFileHelper {
    public static File getDirectory(Context context, EffectItem item) {
        File dir = new File(context.getFilesDir(), item.group);
        // Creates the folder on each call; the result is ignored, since the folder may already
        // exist.
        dir.mkdirs();
        return dir;
    }

    public static String getFileName(EffectItem item) {
        // The name depends only on imageUrl's String hash, so an address maps to the same file
        // across runs.
        return "image_" + Integer.toHexString(item.imageUrl.hashCode()) + ".jpg";
    }

    public static boolean isAvailable(Activity activity, EffectItem item) {
        // File.length is 0 for a missing file, so a missing file and an empty one both count as
        // unavailable.
        return new File(getDirectory(activity, item), getFileName(item)).length() > 0;
    }

    /** Downloads the item's imageUrl into its file. */
    public static void prepare(Activity activity, EffectItem item) throws IOException {
        File file = new File(getDirectory(activity, item), getFileName(item));
        // Data goes to a .part file first and is renamed into place at the end, so an interrupted
        // download never appears under the name that isAvailable checks.
        File partial = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(item.imageUrl).openConnection();
        try {
            // Any status other than 200 fails before anything is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + item.imageUrl);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!partial.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    /**
     * Decodes the item's file, subsampled while it stays at least width x height. Returns null
     * when the file is not a picture.
     */
    public static Bitmap loadBitmap(Activity activity, EffectItem item, int width, int height, Bitmap input) {
        String path = new File(getDirectory(activity, item), getFileName(item)).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while both halves stay at least width x height: 4000x3000 for 1000x1000 stops at
        // 2, which decodes to 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
