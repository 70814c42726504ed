package altezo.photo.editor.photoblur.customviews;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PaintBrush;

/**
 * The brush preview over the canvas: a dot under the finger and, radius above it, the brush's
 * size (ring) and softness and opacity (fill), where the stroke is painted.
 */
public class CanvasCursor extends View {
    public PaintBrush ringPaint;
    public PaintBrush fillPaint;
    public PaintBrush dotPaint;
    public PaintBrush borderPaint;
    public float radius;
    public float strokeSize = 90f;
    // The fill's colour after an undo (white after a redo).
    public int clearColor = 0x80FFFFFF;
    public boolean cursorVisible;
    // The finger, in this view's coordinates (the centre until the first touch).
    public float touchX = -1;
    public float touchY = -1;

    public CanvasCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint = brush(0xFFFFFFFF, 3f, Paint.Style.STROKE);
        borderPaint = brush(0x99000000, 1f, Paint.Style.STROKE);
        dotPaint = brush(0xFFFFFFFF, 0f, Paint.Style.FILL);
        fillPaint = brush(0xFFFFFFFF, strokeSize, Paint.Style.STROKE);
        fillPaint.setAlpha(255);
        fillPaint.setBlur(8f, BlurMaskFilter.Blur.NORMAL);
    }

    private static PaintBrush brush(int color, float width, Paint.Style style) {
        PaintBrush.Builder builder = new PaintBrush.Builder();
        builder.color = color;
        builder.alpha = color >>> 24;
        builder.antiAlias = true;
        builder.strokeWidth = width;
        PaintBrush brush = builder.build();
        brush.paint.setStyle(style);
        return brush;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!cursorVisible) {
            return;
        }
        float x = touchX < 0 ? getWidth() / 2f : touchX;
        float y = touchY < 0 ? getHeight() / 2f : touchY;
        float size = strokeSize / 2f;
        // A dab of the brush: a round point as wide as the stroke, with its softness and opacity.
        canvas.drawPoint(x, y - radius, fillPaint.paint);
        Paint ring = new Paint(ringPaint.paint);
        ring.setStrokeWidth(3f);
        canvas.drawCircle(x, y - radius, size, ring);
        canvas.drawCircle(x, y - radius, size + 2f, borderPaint.paint);
        canvas.drawCircle(x, y, 6f, dotPaint.paint);
        canvas.drawCircle(x, y, 7f, borderPaint.paint);
    }
}
