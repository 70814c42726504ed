package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A photo from the gallery as the effect layer. The picture itself is decoded by
 * BlurSubFragment.loadGalleryBitmap from the item's imageUri; BlurFrameLayout maps it to cover
 * the view (type 38).
 */
public class GalleryBlurEffect extends BlurEffect {
    public String effectId;

    public GalleryBlurEffect(Context context, Bitmap source) {
    }

    @Override
    public int getType() {
        return 38;
    }
}
