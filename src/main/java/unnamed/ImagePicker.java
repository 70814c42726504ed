/*
 * Picks a photo for MainActivity. Each open method first checks its permission; if it is missing,
 * it requests it under the same code it later uses for the activity result, and returns without
 * opening anything. The camera path creates its target file before launching, so the caller finds
 * the captured photo through currentPhotoPath.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Starts the gallery (request 121) and the camera (request 122) for MainActivity, asking for the
 * permission first when it is missing; MainActivity repeats the call once it is granted and reads
 * the result.
 */
public class ImagePicker {
    public final Activity activity;
    public Uri imageUri;
    /**
     * Absolute path of the last file handed to the camera, set before the camera starts and left
     * as it is if the capture is cancelled.
     */
    public String currentPhotoPath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void openGallery() {
        // From API 33 reading the gallery needs READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The grant comes back in the activity's permission callback under 121, and nothing is
            // opened on this call.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 121);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 121);
    }

    public void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 122);
            return;
        }
        File photo;
        try {
            // The file sits in the app's own pictures folder, so writing it needs no storage
            // permission. The timestamp prefix plus createTempFile's random suffix keeps names
            // apart.
            photo = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg",
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            // If the file cannot be created, the error is logged and no camera is started.
            AppLogger.INSTANCE.logError(e);
            return;
        }
        currentPhotoPath = photo.getAbsolutePath();
        // The camera app gets a content URI from FileProvider rather than a raw path. The
        // authority must match the provider's declared one, or getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(activity, "altezo.photo.editor.photoblur.fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write into that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 122);
    }
}
