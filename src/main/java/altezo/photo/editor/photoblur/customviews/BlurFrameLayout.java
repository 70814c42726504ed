/*
 * A zoomable photo-editing surface that inflates a fixed stack of child views: an image holder and
 * a stroke canvas inside an inner frame, with a cursor overlay above them. It keeps the image and
 * the canvas under the same pan and zoom. Touches reach onCanvasTouch either from the canvas
 * through its gesture listener or, while the brush is off, through onTouchEvent. Pinches scale
 * both layers, scrolls pan them when panning is allowed, and double taps zoom before animateToFit
 * pulls the view back between baseScale and 8. Brush settings are copied to the cursor, the canvas
 * paints and, in layout type 1 only, an extra blurPaint, while saving, sharing and export run on
 * background threads with the RedoUndoListener.
 */
package altezo.photo.editor.photoblur.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import altezo.photo.editor.photoblur.R;

import java.util.Objects;

import unnamed.AppLogger;
import unnamed.BlurEffect;
import unnamed.CanvasBlurAnimEndListener;
import unnamed.CanvasBlurAnimListener;
import unnamed.EffectItem;
import unnamed.EffectTypes;
import unnamed.GpuImage;
import unnamed.ImageHolderAnimListener;
import unnamed.MatrixUtils;
import unnamed.PaintBrush;

public class BlurFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, CanvasBlur.CanvasBlurGestureListener, GestureDetector.OnDoubleTapListener {
    public FrameLayout outerLayout;
    public FrameLayout innerLayout;
    public FrameLayout topLayout;
    public View topView;
    public ImageHolderBlur imageHolder;
    public CanvasBlur canvasBlur;
    public CanvasCursor canvasCursor;
    public RedoUndoListener redoUndoListener;
    public Bitmap layoutBitmap;
    public Bitmap originalBitmap;
    public int layoutType;
    public int imageWidth;
    public int imageHeight;
    public PaintBrush blurPaint;
    public PaintBrush overlayPaint;
    public Canvas bitmapCanvas;
    public Rect sourceRect;
    public Rect destRect;
    public float baseScale;
    public float currentScale;
    public GestureDetectorCompat gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    public boolean panEnabled;
    public boolean interceptTouch;
    public GpuImage gpuImage;

    public BlurFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // baseScale is the lowest zoom animateToFit and onDoubleTap return to; currentScale is the
        // product of every scale factor applied since, so it must be multiplied whenever the
        // matrices are scaled.
        baseScale = 1f;
        currentScale = 1f;
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        panEnabled = false;
        // True while the brush is active; onInterceptTouchEvent then lets touches go to the
        // canvas, and when false this layout takes them for panning.
        interceptTouch = true;
        layoutType = 0;
        // In the layout editor preview nothing is inflated, so every child view field and gpuImage
        // stay null.
        if (!isInEditMode()) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(layoutInflater);
            layoutInflater.inflate(R.layout.layout_blur_framelayout, this, true);
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.BlurFrameLayout, 0, 0);
            try {
                layoutType = typedArray.getInt(R.styleable.BlurFrameLayout_layoutType, 0);
            } finally {
                typedArray.recycle();
            }
            // These casts depend on the child order in layout_blur_framelayout: this layout's
            // child 0 is the outer frame, the outer frame's child 0 is the inner frame holding the
            // image holder at 0 and the canvas at 1, and the outer frame's child 1 is the cursor.
            // Reordering the XML makes these casts throw.
            outerLayout = (FrameLayout) getChildAt(0);
            innerLayout = (FrameLayout) outerLayout.getChildAt(0);
            imageHolder = (ImageHolderBlur) innerLayout.getChildAt(0);
            canvasBlur = (CanvasBlur) innerLayout.getChildAt(1);
            canvasCursor = (CanvasCursor) outerLayout.getChildAt(1);
            canvasBlur.setParent(this);
            // BlurMaskFilter, used by the brush paints, draws nothing under hardware acceleration.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Only layout type 1 builds blurPaint and overlayPaint; for other types they stay
            // null, which is why the setters null-check blurPaint and only the type 1 branch of
            // getCurrentGlSurfaceViewBitmap uses overlayPaint.
            if (layoutType == 1) {
                PaintBrush.Builder builder = new PaintBrush.Builder();
                builder.color = 0xFF000000;
                builder.alpha = 255;
                builder.antiAlias = true;
                builder.dither = true;
                builder.mode = PaintBrush.PaintMode.DRAW;
                builder.blurRadius = 0f;
                builder.blurStyle = BlurMaskFilter.Blur.NORMAL;
                builder.strokeWidth = 90f;
                blurPaint = builder.build();
                PaintBrush.Builder builder2 = new PaintBrush.Builder();
                builder2.mode = PaintBrush.PaintMode.BLUR_FILL;
                overlayPaint = builder2.build();
            }
            // The canvas hands its touches back to this class through the listener, where they end
            // up in onCanvasTouch.
            canvasBlur.setCanvasBlurGestureListener(this);
            bitmapCanvas = new Canvas();
            gpuImage = new GpuImage(getContext());
            canvasCursor.setVisibility(GONE);
            // Double taps are reported by the same detector that onCanvasTouch feeds, so
            // onDoubleTap needs no separate event routing.
            gestureDetector.setOnDoubleTapListener(this);
        }
    }

    /**
     * Rebuilds the canvas for one path index. It clears the paths and the redo list, then
     * stretches filterBitmap over viewRect. Next it draws the source bitmap through bitmapMatrix
     * in ERASE mode with blur turned off, then restores the brush and draws only the path at
     * pathIndex. During the full-bitmap pass the shader's local matrix is bitmapMatrix so the
     * shader lines up with that drawBitmap, and afterwards it goes back to shaderMatrix, which
     * also carries the pan and zoom.
     */
    public void replayBitmap(Bitmap filterBitmap, int pathIndex) {
        CanvasBlur cb2 = canvasBlur;
        cb2.clearPaths();
        cb2.pathState.undonePaths.clear();
        Rect sourceRectT = new Rect(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
        cb2.canvas.drawBitmap(filterBitmap, sourceRectT, cb2.viewRect, cb2.brushPaint.paint);
        PaintBrush brush = cb2.brushPaint;
        float originalBlurRadius = brush.props.blurRadius;
        BlurMaskFilter.Blur originalBlurStyle = brush.props.blurStyle;
        // The radius and style are read first so they can be restored at the end, and the radius
        // is set to 0 so the full-bitmap pass has hard edges.
        brush.setBlur(0, originalBlurStyle);
        PorterDuff.Mode originalMode = brush.props.mode;
        brush.setMode(PaintBrush.PaintMode.ERASE);
        cb2.brushPaint.paint.getShader().setLocalMatrix(cb2.bitmapMatrix);
        cb2.canvas.drawBitmap(cb2.sourceBitmap, cb2.bitmapMatrix, cb2.brushPaint.paint);
        cb2.brushPaint.setBlur(originalBlurRadius, originalBlurStyle);
        cb2.brushPaint.setMode(originalMode);
        cb2.drawPath(cb2.brushPaint, null, true, pathIndex);
        cb2.brushPaint.paint.getShader().setLocalMatrix(cb2.shaderMatrix);
        cb2.bitmapRecycler.release();
        cb2.refresh();
    }

    /**
     * Each paint gets the value both in props and on the Paint so the two stay equal, since other
     * code reads props back. The eraser paint keeps its own alpha.
     */
    public void setLayersAlpha(int alpha) {
        PaintBrush p = blurPaint;
        if (p != null) {
            p.props.alpha = alpha;
            p.paint.setAlpha(alpha);
        }
        CanvasCursor cc = canvasCursor;
        cc.fillPaint.props.alpha = alpha;
        cc.fillPaint.paint.setAlpha(alpha);
        cc.invalidate();
        CanvasBlur cb2 = canvasBlur;
        cb2.pathPaint.props.alpha = alpha;
        cb2.pathPaint.paint.setAlpha(alpha);
        cb2.brushPaint.props.alpha = alpha;
        cb2.brushPaint.paint.setAlpha(alpha);
        cb2.highlightPaint.props.alpha = alpha;
        cb2.highlightPaint.paint.setAlpha(alpha);
    }

    /**
     * The cursor and the canvas get the same radius so they agree on the brush size.
     */
    public void setCursorRadius(float radius) {
        CanvasCursor cc = canvasCursor;
        cc.radius = radius;
        cc.invalidate();
        canvasBlur.brushRadius = radius;
    }

    /**
     * Unlike alpha and blur, the width also goes to the eraser paint, so erasing strokes match the
     * brush size.
     */
    public void setLayersStrokeWidth(int strokeWidth) {
        PaintBrush p = blurPaint;
        if (p != null) {
            p.setStrokeWidth(strokeWidth);
        }
        CanvasCursor cc = canvasCursor;
        float strokeSize = (float) strokeWidth;
        cc.strokeSize = strokeSize;
        cc.ringPaint.setStrokeWidth(strokeSize);
        cc.fillPaint.setStrokeWidth(strokeSize);
        cc.invalidate();
        CanvasBlur cb2 = canvasBlur;
        cb2.pathPaint.setStrokeWidth(strokeSize);
        cb2.brushPaint.setStrokeWidth(strokeSize);
        cb2.eraserPaint.setStrokeWidth(strokeSize);
        cb2.highlightPaint.setStrokeWidth(strokeSize);
    }

    /**
     * The radius and style go to the brush, path and highlight paints and to the cursor fill. The
     * eraser paint is left as it is.
     */
    public void setLayersBlur(float blurRadius, BlurMaskFilter.Blur blurStyle) {
        PaintBrush p = blurPaint;
        if (p != null) {
            p.setBlur(blurRadius, blurStyle);
        }
        CanvasCursor cc = canvasCursor;
        cc.fillPaint.setBlur(blurRadius, blurStyle);
        cc.invalidate();
        CanvasBlur cb2 = canvasBlur;
        cb2.brushPaint.setBlur(blurRadius, blurStyle);
        cb2.pathPaint.setBlur(blurRadius, blurStyle);
        cb2.highlightPaint.setBlur(blurRadius, blurStyle);
    }

    /**
     * Before delegating, the cursor fill takes the cursor's clearColor; redo sets it back to
     * white.
     */
    public void undo() {
        CanvasCursor cc = canvasCursor;
        cc.fillPaint.setColor(cc.clearColor);
        canvasBlur.undo();
    }

    public void redo() {
        canvasCursor.fillPaint.setColor(Color.WHITE);
        canvasBlur.redo();
    }

    public int getBrushSize() {
        return canvasBlur.getBrushSize();
    }

    public float getBrushSmoothness() {
        return canvasBlur.getBrushSmoothness();
    }

    /**
     * In layout type 1 the original photo is drawn through overlayPaint, in BLUR_FILL mode, onto
     * the bitmap from getBitmap, mapping sourceRect to destRect. Both rects are null until
     * setImageHolderBitmap and setImageSize have run. The value returned is the canvas's
     * resultBitmap field in every layout type.
     */
    public Bitmap getCurrentGlSurfaceViewBitmap() {
        if (layoutType == 1) {
            bitmapCanvas.setBitmap(canvasBlur.getBitmap());
            bitmapCanvas.drawBitmap(originalBitmap, sourceRect, destRect, overlayPaint.paint);
        }
        return canvasBlur.resultBitmap;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public boolean canUndo() {
        return canvasBlur.canUndo();
    }

    public boolean handleTouchVisibility(MotionEvent motionEvent) {
        // The stroke layer is hidden while a finger is down and shown again on lift. MOVE and
        // CANCEL leave it as it is. The event is always consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            canvasBlur.setVisibility(GONE);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            canvasBlur.setVisibility(VISIBLE);
        }
        return true;
    }

    /**
     * topLayout and topView are never assigned in this class, so a caller must set them; if either
     * is null, the exception is caught and logged instead of thrown.
     */
    public void hideControls() {
        try {
            if (topLayout.getVisibility() == VISIBLE || topView.getVisibility() == VISIBLE) {
                topLayout.setVisibility(GONE);
                topView.setVisibility(GONE);
            }
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
        }
    }

    /**
     * The marker bitmap is stretched over the whole viewRect with the mask paint, so its aspect
     * ratio is not kept.
     */
    public void drawOverlay(Bitmap markerBitmap) {
        CanvasBlur cb2 = canvasBlur;
        Rect brushRectSrc = new Rect(0, 0, markerBitmap.getWidth(), markerBitmap.getHeight());
        cb2.canvas.drawBitmap(markerBitmap, brushRectSrc, cb2.viewRect, cb2.maskPaint.paint);
    }

    /**
     * The canvas layer is drawn onto the image holder's own canvas, so the holder's bitmap is
     * changed in place and returned; the null source rect means the whole canvas bitmap is used.
     */
    public Bitmap getCombinedBitmap() {
        ImageHolderBlur holder = imageHolder;
        Bitmap bitmap = canvasBlur.getBitmap();
        holder.canvas.drawBitmap(bitmap, null, holder.destRect, holder.bitmapPaint.paint);
        return imageHolder.getImageBitmap();
    }

    /**
     * Layout type 1 returns the bitmap last given to setImageBitmapWithShader without calling the
     * listener. Other types recycle the canvas source bitmap before delegating, so the canvas has
     * no source bitmap until setImageBitmapWithShader supplies one. The listener must be set,
     * otherwise the call throws.
     */
    public Bitmap buildBitmap(PaintBrush paintBrush, Bitmap bitmap) {
        if (layoutType == 1) {
            return layoutBitmap;
        }
        if (canvasBlur != null && canvasBlur.sourceBitmap != null) {
            canvasBlur.sourceBitmap.recycle();
            canvasBlur.sourceBitmap = null;
        }
        return redoUndoListener.buildResult(paintBrush, bitmap);
    }

    public Bitmap getBitmapAt(int i) {
        return redoUndoListener.getBitmapAt(i);
    }

    // Clamps the zoom and pans the content back into view, then animates both layers there.
    public void animateToFit() {
        // bounds is where the transformed view rectangle currently lands, and viewBounds is the
        // untransformed view.
        RectF bounds = new RectF();
        RectF viewBounds = new RectF(0, 0, canvasBlur.viewWidth, canvasBlur.viewHeight);
        Matrix pathM = new Matrix(canvasBlur.transformMatrix);
        Matrix imgM = new Matrix(imageHolder.imageMatrix);
        pathM.mapRect(bounds, viewBounds);
        float targetScale = 1f;
        // Content narrower than the view means zoom fell below the base. For example, with
        // currentScale 0.5 and baseScale 1 the factor is 2.
        if (viewBounds.width() > bounds.width()) {
            targetScale = baseScale / currentScale;
            pathM.postScale(targetScale, targetScale);
            imgM.postScale(targetScale, targetScale);
            pathM.mapRect(bounds, viewBounds);
        }
        // Above the maximum of 8 the factor pulls zoom back to exactly 8, for example 10 gives
        // 0.8; at exactly 8 the factor is 1.
        if (currentScale >= 8) {
            targetScale = 8 / currentScale;
            pathM.postScale(targetScale, targetScale);
            imgM.postScale(targetScale, targetScale);
            pathM.mapRect(bounds, viewBounds);
        }
        float tx = 0;
        float ty = 0;
        // The shifts close any gap between a content edge and the view edge. With view width 1000
        // and bounds.left at 50, tx is 50 and the later postTranslate(-tx) moves the content 50
        // pixels left. The right-edge check runs after the left-edge check, so it wins when both
        // match.
        if (!bounds.contains(viewBounds)) {
            if (viewBounds.left < bounds.left) {
                tx = bounds.left - viewBounds.left;
            }
            if (viewBounds.right > bounds.right) {
                tx = -(viewBounds.right - bounds.right);
            }
            if (viewBounds.top < bounds.top) ty = bounds.top - viewBounds.top;
            if (viewBounds.bottom > bounds.bottom) {
                ty = -(viewBounds.bottom - bounds.bottom);
            }
        }
        // The matrices are rebuilt as the change only: the scale factor followed by the shift.
        currentScale *= targetScale;
        pathM.reset();
        pathM.postScale(targetScale, targetScale);
        pathM.postTranslate(-tx, -ty);
        imgM.reset();
        imgM.postScale(-tx, -ty);
        imgM.postTranslate(targetScale, targetScale);
        CanvasBlur cb2 = canvasBlur;
        float[] pathValues = new float[9];
        cb2.transformMatrix.getValues(pathValues);
        // The animation starts from the current translation.
        MatrixUtils.animateTo(pathValues[Matrix.MTRANS_X], pathValues[Matrix.MTRANS_Y], MatrixUtils.getScale(cb2.transformMatrix), cb2.transformMatrix, pathM,
                new CanvasBlurAnimListener(cb2, 0), new CanvasBlurAnimListener(cb2, 1), new CanvasBlurAnimEndListener(cb2, pathM));
        ImageHolderBlur holder = imageHolder;
        float[] imageValues = new float[9];
        holder.imageMatrix.getValues(imageValues);
        // The image holder gets the same target as the canvas, starting from its own current
        // translation and scale.
        MatrixUtils.animateTo(imageValues[Matrix.MTRANS_X], imageValues[Matrix.MTRANS_Y], MatrixUtils.getScale(holder.imageMatrix), holder.imageMatrix, pathM,
                new ImageHolderAnimListener(holder, 0), new ImageHolderAnimListener(holder, 1), new ImageHolderAnimListener(holder, 2));
        holder.invalidate();
    }

    /**
     * Zooms 2x around the tap unless doubling would pass 8, in which case the factor returns to
     * baseScale. For example, from 4 a tap gives 8; the next tap would give 16, so the factor is
     * 1/8 and zoom goes back to 1. animateToFit then recentres the result.
     */
    public boolean onDoubleTap(MotionEvent motionEvent) {
        RectF dstVisBounds = new RectF(0, 0, canvasBlur.viewWidth, canvasBlur.viewHeight);
        Matrix activeTransform = new Matrix(canvasBlur.transformMatrix);
        activeTransform.mapRect(dstVisBounds);
        float zoomRatio = 2f;
        if (currentScale * 2f > 8f) {
            zoomRatio = baseScale / currentScale;
        }
        canvasBlur.scaleAt(zoomRatio, zoomRatio, motionEvent.getX(), motionEvent.getY());
        ImageHolderBlur holder = imageHolder;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        holder.imageMatrix.postScale(zoomRatio, zoomRatio, x, y);
        holder.invalidate();
        currentScale *= zoomRatio;
        animateToFit();
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptTouch) {
            hideControls();
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) hideControls();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taken from the layers while the brush is off; they sit where innerLayout is.
        ev.offsetLocation(-innerLayout.getLeft(), -innerLayout.getTop());
        return onCanvasTouch(ev);
    }

    // Every touch of the canvas or, with the brush off, of this layout. One finger pans only
    // with the brush off.
    public boolean onCanvasTouch(MotionEvent ev) {
        // Checked on every event, so a second finger added mid-gesture turns panning on. Both
        // detectors see every event, and returning true keeps the rest of the stream coming here.
        panEnabled = !interceptTouch || ev.getPointerCount() > 1;
        scaleGestureDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    public void onShowPress(MotionEvent motionEvent) {
    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * The same factor and focus point go to the image matrix and the canvas so the two stay
     * aligned. No limit is applied while pinching.
     */
    public boolean onScale(ScaleGestureDetector detector) {
        float cx = detector.getFocusX();
        float cy = detector.getFocusY();
        float s = detector.getScaleFactor();
        ImageHolderBlur holder = imageHolder;
        holder.imageMatrix.postScale(s, s, cx, cy);
        holder.invalidate();
        canvasBlur.scaleAt(s, s, cx, cy);
        currentScale *= s;
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * The detector reports the previous position minus the current one, so the distances are
     * negated to move the content with the finger. shaderMatrix moves with transformMatrix so the
     * brush texture stays fixed to the image, and inverseMatrix is recomputed to stay the inverse
     * of transformMatrix. Without panning, false leaves the event unhandled.
     */
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        if (panEnabled) {
            ImageHolderBlur holder = imageHolder;
            float dx = -distanceX;
            float dy = -distanceY;
            holder.imageMatrix.postTranslate(dx, dy);
            holder.invalidate();
            CanvasBlur cb2 = canvasBlur;
            cb2.shaderMatrix.postTranslate(dx, dy);
            cb2.transformMatrix.postTranslate(dx, dy);
            cb2.transformMatrix.invert(cb2.inverseMatrix);
            if (cb2.brushPaint.paint.getShader() != null) {
                cb2.brushPaint.paint.getShader().setLocalMatrix(cb2.shaderMatrix);
            }
            cb2.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Recycles the canvas bitmaps, releases every paint including those in the path and redo
     * history, and sets canvasBlur to null. After this, any method that uses canvasBlur throws, so
     * this must be the last call. The cursor's paints are released but the cursor itself is kept.
     */
    public void release() {
        if (canvasBlur != null) {
            if (canvasBlur.resultBitmap != null) {
                canvasBlur.resultBitmap.recycle();
                canvasBlur.resultBitmap = null;
            }
            if (canvasBlur.sourceBitmap != null) {
                canvasBlur.sourceBitmap.recycle();
                canvasBlur.resultBitmap = null;
            }
            if (canvasBlur.brushPaint != null) {
                canvasBlur.brushPaint.release();
            }
            if (canvasBlur.pathPaint != null) {
                canvasBlur.pathPaint.release();
            }
            if (canvasBlur.maskPaint != null) {
                canvasBlur.maskPaint.release();
            }
            if (canvasBlur.canvas != null) {
                canvasBlur.canvas.setBitmap(null);
                canvasBlur.canvas = null;
            }
            if (canvasBlur.shader != null) {
                canvasBlur.shader = null;
            }
            if (canvasBlur.path != null) {
                canvasBlur.path.reset();
            }
            if (canvasBlur.eraserPaint != null) {
                canvasBlur.eraserPaint.release();
            }
            if (canvasBlur.highlightPaint != null) {
                canvasBlur.highlightPaint.release();
            }
            if (canvasBlur.shadowPaint != null) {
                canvasBlur.shadowPaint.release();
            }
            if (canvasBlur.glowPaint != null) {
                canvasBlur.glowPaint.release();
            }
            CanvasBlur.PathState pathState = canvasBlur.pathState;
            for (PaintBrush paintBrush : pathState.paths) {
                paintBrush.release();
            }
            for (PaintBrush paintBrush2 : pathState.undonePaths) {
                paintBrush2.release();
            }
            if (pathState.currentPath != null) {
                pathState.currentPath.release();
            }
            pathState.paths.clear();
            pathState.undonePaths.clear();
            canvasBlur = null;
        }
        if (canvasCursor != null) {
            canvasCursor.ringPaint.release();
            canvasCursor.fillPaint.release();
            canvasCursor.dotPaint.release();
            canvasCursor.borderPaint.release();
        }
    }

    /**
     * Runs only if the canvas reports content. The task gets the canvas and the listener and runs
     * on a new thread, so it returns before the save is done.
     */
    public void saveImageToGallery(Activity activity) {
        if (canvasBlur.hasContent()) {
            new Thread(new SaveGalleryTask(canvasBlur, activity, redoUndoListener)).start();
        }
    }

    public void shareImage(Activity activity) {
        if (canvasBlur.hasContent()) {
            new Thread(new ShareImageTask(canvasBlur, activity, redoUndoListener)).start();
        }
    }

    public void setImageSize(float width, float height) {
        // Rounded up so a fractional size is fully covered, for example 720.3 becomes 721.
        // destRect is the target used by getCurrentGlSurfaceViewBitmap.
        imageWidth = (int) Math.ceil(width);
        imageHeight = (int) Math.ceil(height);
        destRect = new Rect(0, 0, imageWidth, imageHeight);
        // One centred LayoutParams instance is shared by the inner frame and all three layers, so
        // they share the same size and position.
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                imageWidth, imageHeight, Gravity.CENTER
        );
        innerLayout.setLayoutParams(imageViewLayoutParams);
        if (canvasCursor != null) {
            canvasCursor.setLayoutParams(imageViewLayoutParams);
        }
        if (canvasBlur != null) {
            canvasBlur.setLayoutParams(imageViewLayoutParams);
        }
        if (imageHolder != null) {
            imageHolder.setLayoutParams(imageViewLayoutParams);
        }
    }

    /**
     * interceptTouch follows the brush, so turning the brush off hands touches to this layout for
     * panning.
     */
    public void setBrushActive(boolean active) {
        canvasBlur.setBrushActive(active);
        interceptTouch = active;
    }

    // The adjust tool opens its brush panel with the erase toggle selected.
    public void prepareBrushMode() {
        canvasBlur.eraseMode = true;
    }

    public void setDrawLastPath(boolean enabled) {
        canvasBlur.setDrawLastPath(enabled);
    }

    /**
     * The same bitmap goes to the image holder and to the GPU renderer, which then redraws. It is
     * also kept with its full rect for the type 1 composite in getCurrentGlSurfaceViewBitmap.
     */
    public void setImageHolderBitmap(Bitmap bitmap) {
        imageHolder.setImageBitmap(bitmap);
        GpuImage image = gpuImage;
        image.currentBitmap = bitmap;
        image.renderer.setImageBitmap(bitmap, false);
        image.requestRender();
        sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        originalBitmap = bitmap;
    }

    public void setOnRedoUndoClickListener(RedoUndoListener listener) {
        redoUndoListener = listener;
    }

    public void setShowPaths(boolean visible) {
        canvasBlur.setShowPaths(visible);
    }

    /**
     * Installs a new source bitmap as the brush's shader and then redraws the history with it. The
     * previous source bitmap is recycled first, and the new one is kept as layoutBitmap for
     * buildBitmap.
     */
    public void setImageBitmapWithShader(Bitmap bitmapArg, BlurEffect blurEffectParam, EffectItem effectItemParam, Shader.TileMode tileModeParam) {
        CanvasBlur cb2 = canvasBlur;
        if (blurEffectParam != null) {
            blurEffectParam.prepare();
        }
        Bitmap oldBitmap = cb2.sourceBitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
            cb2.sourceBitmap = null;
        }
        cb2.sourceBitmap = bitmapArg;
        cb2.bitmapRect = new Rect(0, 0, cb2.sourceBitmap.getWidth(), cb2.sourceBitmap.getHeight());
        cb2.blurEffect = blurEffectParam;
        if (cb2.bitmapMatrix != null && cb2.sourceBitmap != null) {
            if (blurEffectParam != null) {
                // For these two effect types the matrix is built from the view to the bitmap rect
                // and then inverted in place. Other effects build the bitmap-to-view fit directly,
                // both centred with the aspect ratio kept.
                if (EffectTypes.matches(blurEffectParam.getType(), 38)) {
                    cb2.bitmapMatrix.reset();
                    cb2.bitmapMatrix.setRectToRect(new RectF(0, 0, cb2.viewWidth, cb2.viewHeight), new RectF(cb2.bitmapRect), Matrix.ScaleToFit.CENTER);
                    cb2.bitmapMatrix.invert(cb2.bitmapMatrix);
                } else if (EffectTypes.matches(blurEffectParam.getType(), 39)) {
                    cb2.bitmapMatrix.reset();
                    cb2.bitmapMatrix.setRectToRect(new RectF(0, 0, cb2.viewWidth, cb2.viewHeight), new RectF(cb2.bitmapRect), Matrix.ScaleToFit.CENTER);
                    cb2.bitmapMatrix.invert(cb2.bitmapMatrix);
                } else {
                    cb2.bitmapMatrix.reset();
                    cb2.bitmapMatrix.setRectToRect(new RectF(cb2.bitmapRect), new RectF(0, 0, cb2.viewWidth, cb2.viewHeight), Matrix.ScaleToFit.CENTER);
                }
            } else if (cb2.parentLayout.getLayoutType() == 1) {
                cb2.bitmapMatrix.reset();
                cb2.bitmapMatrix.setRectToRect(new RectF(cb2.bitmapRect), new RectF(0, 0, cb2.viewWidth, cb2.viewHeight), Matrix.ScaleToFit.CENTER);
            }
            // CLAMP extends edge pixels beyond the bitmap, and the local matrix combines pan and
            // zoom with the fit so the texture follows the image.
            cb2.shader = new BitmapShader(cb2.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            cb2.shaderMatrix.setConcat(cb2.transformMatrix, cb2.bitmapMatrix);
            cb2.shader.setLocalMatrix(cb2.shaderMatrix);
            PaintBrush brush = cb2.brushPaint;
            // The effect is stored both in the builder props and on the brush itself so the two
            // stay equal.
            PaintBrush.Builder brushProps = brush.props;
            brushProps.blurEffect = blurEffectParam;
            brush.blurEffect = blurEffectParam;
            brushProps.effectItem = effectItemParam;
            brush.effectItem = effectItemParam;
            brush.paint.setShader(cb2.shader);
            // After the shader changes, the path history is drawn again with the new effect;
            // the undo and redo lists stay as they are.
            cb2.redrawAll();
            cb2.historyChanged();
        }
        cb2.refresh();
        layoutBitmap = bitmapArg;
    }

    /**
     * Flips the flag and applies the canvas's visible or hidden alpha to the whole canvas view.
     */
    public void toggleAlpha() {
        CanvasBlur cb2 = canvasBlur;
        boolean newAlphaToggled = !cb2.alphaToggled;
        cb2.alphaToggled = newAlphaToggled;
        if (newAlphaToggled) {
            cb2.setAlpha(cb2.alphaVisible);
        } else {
            cb2.setAlpha(cb2.alphaHidden);
        }
        cb2.refresh();
    }

    /**
     * The view visibility and the cursor's own flag are set together; hideCursor clears both.
     */
    public void showCursor() {
        canvasCursor.setVisibility(VISIBLE);
        canvasCursor.cursorVisible = true;
        canvasCursor.invalidate();
    }

    public void hideCursor() {
        canvasCursor.setVisibility(GONE);
        canvasCursor.cursorVisible = false;
        canvasCursor.invalidate();
    }

    /**
     * Export runs only if there is at least one step to undo; the task runs on a new thread with
     * the canvas and the listener.
     */
    public void exportImage(Activity activity) {
        if (canvasBlur.canUndo()) {
            new Thread(new ExportImageTask(canvasBlur, activity, redoUndoListener)).start();
        }
    }

    public void exportFullImage(Activity activity) {
        if (canvasBlur.canUndo()) {
            new Thread(new ExportFullImageTask(canvasBlur, activity, redoUndoListener)).start();
        }
    }

    /**
     * Callbacks from the host; buildResult and getBitmapAt are called directly from this class.
     */
    public interface RedoUndoListener {
        void onUndo();
        void onRedo();
        void onClear();
        void onDone();
        Bitmap buildResult(PaintBrush paintBrush, Bitmap bitmap);
        Bitmap getBitmapAt(int i);
    }
}
