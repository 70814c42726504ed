package unnamed;

/** What the editor activity tells the sub-fragment it shows. */
public interface BlurEditCallback {
    void onImageLoaded(BitmapDecoder.DecodedBitmapWithSizes image, float width, float height);

    void onImageSizeChanged(float width, float height);

    void handleBackPressed();
}
