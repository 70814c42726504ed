package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image from the web as the effect layer. BlurFileHelper downloads and decodes it from the
 * item's imageUrl; BlurFrameLayout maps it to cover the view (type 39).
 */
public class UnsplashBlurEffect extends BlurEffect {
    public String effectId;
    /** The address it was downloaded from, and the file it is cached in. */
    public String imageUrl;
    public String filePath;

    public UnsplashBlurEffect(Context context, Bitmap source) {
    }

    @Override
    public int getType() {
        return 39;
    }
}
