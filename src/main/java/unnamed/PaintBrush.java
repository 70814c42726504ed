package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A paint, the settings it was built from (props) and the shape it draws. The canvas keeps one
 * brush per stroke in its history, so undo and redo can draw the strokes again.
 */
public class PaintBrush {
    public Builder props;
    public Paint paint;
    public Path path = new Path();
    // A replayed mask is kept as its alpha coverage instead of a path.
    public Bitmap bitmap;
    public BlurEffect blurEffect;
    public EffectItem effectItem;

    public PaintBrush(Builder builder) {
        props = builder;
        paint = new Paint();
        paint.setAntiAlias(builder.antiAlias);
        paint.setDither(builder.dither);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setColor(builder.color);
        setAlpha(builder.alpha);
        setStrokeWidth(builder.strokeWidth);
        setBlur(builder.blurRadius, builder.blurStyle);
        setMode(builder.mode);
        blurEffect = builder.blurEffect;
        effectItem = builder.effectItem;
    }

    /** A copy for the history: own settings, paint and path, the same effect. */
    public PaintBrush(PaintBrush brush) {
        props = brush.props.copy();
        paint = new Paint(brush.paint);
        path.set(brush.path);
        blurEffect = brush.blurEffect;
        effectItem = brush.effectItem;
    }

    public void setBlur(float radius, BlurMaskFilter.Blur style) {
        props.blurRadius = radius;
        props.blurStyle = style;
        paint.setMaskFilter(radius > 0 ? new BlurMaskFilter(radius, style) : null);
    }

    public void setMode(PorterDuff.Mode mode) {
        props.mode = mode;
        paint.setXfermode(mode == null ? null : new PorterDuffXfermode(mode));
    }

    public void setAlpha(int alpha) {
        props.alpha = alpha;
        paint.setAlpha(alpha);
    }

    public int getAlpha() {
        return props.alpha;
    }

    public void setStrokeWidth(float width) {
        props.strokeWidth = width;
        paint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        props.color = color;
        paint.setColor(color);
    }

    /** Makes this brush fill the given outline instead of stroking its own path. */
    public void fill(Path outline) {
        path.set(outline);
        path.close();
        paint.setStyle(Paint.Style.FILL);
    }

    public void release() {
        path.reset();
        paint.setShader(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /** Blend modes of the brushes, as PorterDuff modes. */
    public static class PaintMode {
        // Paints the effect over what is there.
        public static final PorterDuff.Mode DRAW = PorterDuff.Mode.SRC_OVER;
        // Keeps what is drawn only where something is painted and erases the rest: the effect
        // drawn with it over a replayed mask leaves the effect in the mask's shape.
        public static final PorterDuff.Mode ERASE = PorterDuff.Mode.SRC_IN;
        // Goes under what is painted (the original image behind the strokes).
        public static final PorterDuff.Mode BLUR_FILL = PorterDuff.Mode.DST_OVER;
        // Replaces what is inside the filled selection.
        public static final PorterDuff.Mode SELECTION = PorterDuff.Mode.SRC;
    }

    public static class Builder {
        public int color = 0xFF000000;
        public int alpha = 255;
        public boolean antiAlias;
        public boolean dither;
        public PorterDuff.Mode mode;
        public float blurRadius;
        public BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.NORMAL;
        public float strokeWidth;
        public BlurEffect blurEffect;
        public EffectItem effectItem;

        public PaintBrush build() {
            return new PaintBrush(this);
        }

        Builder copy() {
            Builder b = new Builder();
            b.color = color;
            b.alpha = alpha;
            b.antiAlias = antiAlias;
            b.dither = dither;
            b.mode = mode;
            b.blurRadius = blurRadius;
            b.blurStyle = blurStyle;
            b.strokeWidth = strokeWidth;
            b.blurEffect = blurEffect;
            b.effectItem = effectItem;
            return b;
        }
    }
}
