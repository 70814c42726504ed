package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The editor's history: every applied version of the image is a JPEG in the temp folder. savedUris
 * holds the versions up to the current one (the last), undoneUris the versions undone since, the
 * most recently undone last. The first entry ("version1") is the opened photo and is never undone.
 */
public class ImageRepository {
    public final File folder;
    public final ArrayList<Uri> savedUris = new ArrayList<>();
    public final ArrayList<Uri> undoneUris = new ArrayList<>();
    /** The file last handed out by createTempFile; it joins the history once something is written to it. */
    private File pendingFile;

    public ImageRepository(Context context, String folderName) {
        this.folder = new File(context.getCacheDir(), folderName);
        this.folder.mkdirs();
    }

    /** Stores the bitmap as a new version, which becomes the current one and ends the redo history. */
    public Uri saveTempBitmap(Bitmap bitmap, String name, boolean recycle) {
        File file = newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            AppLogger.INSTANCE.logError(e);
        }
        if (recycle) {
            bitmap.recycle();
        }
        Uri uri = Uri.fromFile(file);
        this.savedUris.add(uri);
        this.undoneUris.clear();
        return uri;
    }

    /** An empty file for a new version written by someone else (the crop screen). */
    public File createTempFile(String name) {
        this.pendingFile = newFile(name);
        return this.pendingFile;
    }

    /** Decodes the current version within width x height; a written temp file first becomes the current version. */
    public BitmapDecoder.DecodedBitmapWithSizes decodeEditBitmap(Context context, int width, int height) {
        if (this.pendingFile != null && this.pendingFile.length() > 0) {
            this.savedUris.add(Uri.fromFile(this.pendingFile));
            this.undoneUris.clear();
        }
        this.pendingFile = null;
        try {
            return BitmapDecoder.decodeScaled(getCurrentUri(), context, height, width);
        } catch (IOException e) {
            AppLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /** Redo: the most recently undone version becomes current again and is decoded. */
    public BitmapDecoder.DecodedBitmapWithSizes loadInitialBitmap(Context context, int width, int height) {
        if (canRedo()) {
            this.savedUris.add(this.undoneUris.remove(this.undoneUris.size() - 1));
        }
        return decodeEditBitmap(context, width, height);
    }

    public Uri getCurrentUri() {
        return this.savedUris.get(this.savedUris.size() - 1);
    }

    public boolean canUndo() {
        return this.savedUris.size() > 1;
    }

    public boolean canRedo() {
        return !this.undoneUris.isEmpty();
    }

    public ArrayList<Uri> getUndoneUris() {
        return this.undoneUris;
    }

    /** Deletes every stored version. */
    public void clear() {
        File[] files = this.folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        this.savedUris.clear();
        this.undoneUris.clear();
    }

    private File newFile(String name) {
        return new File(this.folder, name + "_" + System.nanoTime() + ".jpg");
    }
}
