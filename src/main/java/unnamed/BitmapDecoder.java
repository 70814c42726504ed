/*
 * decodeScaled reads the image's size in a first pass and picks a power-of-two sample size. It
 * then decodes a mutable bitmap and, if that is still too big, shrinks it exactly to the rectangle
 * computeFitRect gives. A stream that won't open, a missing size or a failed decode becomes an
 * IOException. The result carries the final bitmap's size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a picked image within a bound, and fits an image into a view. */
public final class BitmapDecoder {

    public static class DecodedBitmapWithSizes {
        public Bitmap bitmap;
        /**
         * The sizes are copied when the wrapper is made and do not follow a later change of
         * bitmap.
         */
        public int width;
        public int height;

        public DecodedBitmapWithSizes(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }

    /** The largest rectangle with the bitmap's aspect ratio inside the view, centred in it. */
    public static RectF computeFitRect(float viewWidth, float viewHeight, float bitmapWidth, float bitmapHeight) {
        // Example: a 1000x500 view and a 400x400 bitmap give scale 1.25, so a 500x500 rect at left
        // 250, top 0; smaller bitmaps are enlarged.
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float width = bitmapWidth * scale;
        float height = bitmapHeight * scale;
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    /** Decodes the image so that it fits within maxWidth x maxHeight (height comes first). */
    public static DecodedBitmapWithSizes decodeScaled(Uri uri, Context context, int maxHeight, int maxWidth) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first stream is used up in reading the header, so the full decode opens a new one.
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles while one more halving would still reach either bound: 4000x3000 within
        // 1000x1000 stops at 4, which decodes to 1000x750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth || bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inMutable = true;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        // Sampling can leave the bitmap over the bound: 4000x3000 within 1000x700 samples to
        // 1000x750, then scales by 0.933 to 933x700.
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            RectF fit = computeFitRect(maxWidth, maxHeight, bitmap.getWidth(), bitmap.getHeight());
            // Truncation of a very thin image's side could reach zero, so each side is kept at
            // least one pixel.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) fit.width()), Math.max(1, (int) fit.height()), true);
            // createScaledBitmap may hand back the same bitmap when the size is unchanged, so only
            // a replaced bitmap is recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return new DecodedBitmapWithSizes(bitmap);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
