package altezo.photo.editor.photoblur.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BitmapDecoder;

/**
 * Shows the editor's photo. The view is sized to the photo's fitted size; the photo is drawn once,
 * scaled, through {@link #canvas} into a bitmap of the view's size, which is what the view draws.
 */
public class ImageHolder extends View {
    public Canvas canvas;
    private BitmapDecoder.DecodedBitmapWithSizes image;
    private Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanvasDecodedBitmapWithSizes(BitmapDecoder.DecodedBitmapWithSizes image) {
        this.image = image;
        render();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        render();
    }

    private void render() {
        if (this.image == null || this.image.bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        this.frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.frame);
        this.canvas.drawBitmap(this.image.bitmap, null, new Rect(0, 0, getWidth(), getHeight()), this.paint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.frame != null) {
            canvas.drawBitmap(this.frame, 0, 0, null);
        }
    }
}
