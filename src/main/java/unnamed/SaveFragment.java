/*
 * Shows the saved photo once the host delivers it, and offers sharing and a way back to the
 * editor. Like the other preview tools, it reports its preview size on the first layout, which
 * leads the host to call onImageLoaded. The back button and system back both close the screen
 * without marking the photo as changed.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity;

/** Shown after the photo is saved to the gallery: the saved photo, share, and back to the editor. */
public class SaveFragment extends Fragment implements BlurEditCallback {
    public EditorHost editorHost;
    private ImageView preview;

    public SaveFragment() {
        super(R.layout.fragment_save);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.editorHost = (EditorHost) requireActivity();
        this.preview = view.findViewById(R.id.savePreview);
        // Sharing is left to the activity; the cast throws if the activity does not implement
        // EditActionListener.
        view.findViewById(R.id.saveShare).setOnClickListener(v -> ((EditActionListener) requireActivity()).shareImage());
        view.findViewById(R.id.saveBackToEditor).setOnClickListener(v -> handleBackPressed());
        // The first layout asks the activity for the photo (onImageLoaded).
        this.preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call, so the photo is requested only once.
                v.removeOnLayoutChangeListener(this);
                SaveFragment.this.editorHost.updatePreviewSize(right - left, bottom - top);
            }
        });
    }

    @Override
    public void onImageLoaded(BitmapDecoder.DecodedBitmapWithSizes image, float width, float height) {
        this.preview.setImageBitmap(image.bitmap);
        ((PhotoEditActivity) requireActivity()).hideLoading();
    }

    @Override
    public void onImageSizeChanged(float width, float height) {
        // The preview fits the photo itself (fitCenter).
    }

    @Override
    public void handleBackPressed() {
        // false: leaving this screen never reports the photo as changed.
        this.editorHost.closeFragment("SubPhotoSave", false);
    }
}
