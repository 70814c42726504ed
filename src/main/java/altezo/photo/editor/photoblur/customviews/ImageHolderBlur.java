/*
 * Keeps a mutable ARGB_8888 copy of the given photo, so drawing through canvas never changes the
 * caller's bitmap. It draws that copy stretched to the view's bounds under imageMatrix. canvas and
 * destRect stay null until setImageBitmap runs. The save, share and full-export tasks take their
 * output size from getImageBitmap.
 */
package altezo.photo.editor.photoblur.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PaintBrush;

/**
 * The photo under the stroke layer, drawn over the whole view through imageMatrix (zoom and pan).
 * It keeps its own copy, which canvas draws on (BlurFrameLayout.getCombinedBitmap).
 */
public class ImageHolderBlur extends View {
    public Matrix imageMatrix = new Matrix();
    public Canvas canvas;
    public Rect destRect;
    public PaintBrush bitmapPaint;
    private Bitmap imageBitmap;

    public ImageHolderBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        PaintBrush.Builder builder = new PaintBrush.Builder();
        builder.antiAlias = true;
        builder.dither = true;
        bitmapPaint = builder.build();
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Canvas requires a mutable bitmap, which is why the copy is made with the mutable flag
        // set.
        imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(imageBitmap);
        destRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (imageBitmap == null) {
            return;
        }
        viewCanvas.save();
        viewCanvas.concat(imageMatrix);
        viewCanvas.drawBitmap(imageBitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint.paint);
        viewCanvas.restore();
    }
}
