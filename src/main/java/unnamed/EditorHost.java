package unnamed;

import android.graphics.Bitmap;

/** What a sub-fragment (blur, adjust, rotate/flip) asks of the editor activity that hosts it. */
public interface EditorHost {
    void closeFragment(String tag, boolean askConfirmation);

    void applyEffect(Bitmap bitmap, String tag, boolean apply);

    /** The sub-fragment's container was laid out for the first time: the host delivers the image. */
    void updatePreviewSize(int width, int height);

    /** The container's size changed later: the host re-fits the image. */
    void updateCropSize(int width, int height);
}
