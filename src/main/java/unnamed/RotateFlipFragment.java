/*
 * Holds the photo twice: original as delivered by onImageLoaded, and result, which every button
 * replaces with a transformed copy shown in the preview. The host learns the preview size from the
 * first layout and then calls onImageLoaded; until then the buttons do nothing. Confirm hands
 * result to the host together with whether it differs from the original, and cancel or back close
 * with the same flag.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity;

/** The rotate/flip tool: turns the photo by quarter turns and mirrors it; apply keeps the result. */
public class RotateFlipFragment extends Fragment implements BlurEditCallback {
    public EditorHost editorHost;
    private ImageView preview;
    private Bitmap original;
    private Bitmap result;

    public RotateFlipFragment() {
        super(R.layout.fragment_rotate_flip);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.editorHost = (EditorHost) requireActivity();
        this.preview = view.findViewById(R.id.rotatePreview);
        // Each button transforms the current result, not the original, so two right turns give a
        // half turn.
        view.findViewById(R.id.rotateLeft).setOnClickListener(v -> transform(-90, 1, 1));
        view.findViewById(R.id.rotateRight).setOnClickListener(v -> transform(90, 1, 1));
        view.findViewById(R.id.flipHorizontal).setOnClickListener(v -> transform(0, -1, 1));
        view.findViewById(R.id.flipVertical).setOnClickListener(v -> transform(0, 1, -1));
        view.findViewById(R.id.rotateCancel).setOnClickListener(v -> handleBackPressed());
        // The flag tells the host whether result differs in pixels from the photo first delivered.
        view.findViewById(R.id.rotateConfirm).setOnClickListener(v -> this.editorHost.applyEffect(this.result, "SubPhotoRotateFlip", changed()));
        // The first layout asks the activity for the photo (onImageLoaded).
        this.preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call, so later layouts do not report the size again.
                v.removeOnLayoutChangeListener(this);
                RotateFlipFragment.this.editorHost.updatePreviewSize(right - left, bottom - top);
            }
        });
    }

    private void transform(float degrees, float scaleX, float scaleY) {
        // Buttons are ignored until onImageLoaded has set result.
        if (this.result == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(scaleX, scaleY);
        // createBitmap sizes the output to the transformed bounds, so a quarter turn of a 400x300
        // bitmap gives 300x400. With filter false, pixels are copied without smoothing.
        this.result = Bitmap.createBitmap(this.result, 0, 0, this.result.getWidth(), this.result.getHeight(), matrix, false);
        this.preview.setImageBitmap(this.result);
    }

    private boolean changed() {
        // sameAs compares dimensions, config and pixels rather than identity.
        return this.result != null && !this.result.sameAs(this.original);
    }

    @Override
    public void onImageLoaded(BitmapDecoder.DecodedBitmapWithSizes image, float width, float height) {
        this.original = image.bitmap;
        // Both fields point at the same bitmap until the first transform, so changed() is false
        // before any edit.
        this.result = image.bitmap;
        this.preview.setImageBitmap(this.result);
        ((PhotoEditActivity) requireActivity()).hideLoading();
    }

    @Override
    public void onImageSizeChanged(float width, float height) {
        // The preview fits the photo itself (fitCenter).
    }

    @Override
    public void handleBackPressed() {
        this.editorHost.closeFragment("SubPhotoRotateFlip", changed());
    }
}
