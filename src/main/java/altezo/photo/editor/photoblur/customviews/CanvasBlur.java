package altezo.photo.editor.photoblur.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.BlurEffect;
import unnamed.MatrixUtils;
import unnamed.PaintBrush;

/**
 * The stroke layer: the effect bitmap (through brushPaint's shader) painted where the finger went.
 * The layer is kept unzoomed in resultBitmap, the size of the shown image; transformMatrix is the
 * current zoom and pan. Every stroke, fill, invert and replayed mask is one PaintBrush in
 * pathState, so undo, redo and a new effect draw the history again.
 */
public class CanvasBlur extends View {
    public PathState pathState = new PathState();
    public Canvas canvas;
    public Rect viewRect = new Rect();
    public Bitmap resultBitmap;
    public Bitmap sourceBitmap;
    // The effect bitmap the shader shows; the effect loader recycles it before rendering the next.
    public Bitmap effectBitmap;
    public BitmapShader shader;
    public Rect bitmapRect;
    public BlurEffect blurEffect;
    public PaintBrush brushPaint;
    public PaintBrush eraserPaint;
    public PaintBrush pathPaint;
    public PaintBrush highlightPaint;
    public PaintBrush maskPaint;
    public PaintBrush shadowPaint;
    public PaintBrush glowPaint;
    // Bitmap to view (fit), transform times bitmap, zoom and pan, and its inverse.
    public Matrix bitmapMatrix = new Matrix();
    public Matrix shaderMatrix = new Matrix();
    public Matrix transformMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public BitmapRecycler bitmapRecycler = new BitmapRecycler();
    // The stroke being drawn, in view coordinates.
    public Path path = new Path();
    // The outline of the last stroke, which "paint selection" fills.
    public Path selectionPath = new Path();
    public int viewWidth;
    public int viewHeight;
    public BlurFrameLayout parentLayout;
    public boolean alphaToggled;
    public float alphaVisible = 0.6f;
    public float alphaHidden = 1f;
    // Cursor distance: strokes are painted this far above the finger.
    public float brushRadius;
    public boolean eraseMode;
    public boolean usesPremiumEffect;
    private boolean brushActive = true;
    private boolean drawLastPath;
    private boolean showPaths;
    private Bitmap strokeBase;
    private float lastX;
    private float lastY;
    private final Paint copyPaint = new Paint();
    private CanvasBlurGestureListener gestureListener;
    private CanvasBlurListener canvasBlurListener;

    public CanvasBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint = brush(Color.BLACK, PaintBrush.PaintMode.DRAW, 8f);
        eraserPaint = brush(Color.BLACK, PorterDuff.Mode.DST_OUT, 0f);
        pathPaint = brush(0xFFE53935, PaintBrush.PaintMode.DRAW, 8f);
        highlightPaint = brush(0xFFFFEB3B, PaintBrush.PaintMode.DRAW, 8f);
        maskPaint = brush(Color.BLACK, PaintBrush.PaintMode.DRAW, 0f);
        shadowPaint = brush(0x99000000, PaintBrush.PaintMode.DRAW, 0f);
        shadowPaint.setBlur(12f, BlurMaskFilter.Blur.OUTER);
        glowPaint = brush(0xFFE53935, PaintBrush.PaintMode.DRAW, 0f);
        glowPaint.setBlur(12f, BlurMaskFilter.Blur.OUTER);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private static PaintBrush brush(int color, PorterDuff.Mode mode, float blur) {
        PaintBrush.Builder builder = new PaintBrush.Builder();
        builder.color = color;
        builder.antiAlias = true;
        builder.dither = true;
        builder.mode = mode;
        builder.blurRadius = blur;
        builder.strokeWidth = 90f;
        return builder.build();
    }

    // The layout gives this view the shown image's size; the layer follows it at once.
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width > 0 && params.height > 0 && (params.width != viewWidth || params.height != viewHeight)) {
            resize(params.width, params.height);
        }
    }

    private void resize(int width, int height) {
        if (viewWidth > 0) {
            // Strokes, masks and the effect fit are stretched to the new size.
            float sx = (float) width / viewWidth;
            float sy = (float) height / viewHeight;
            Matrix scale = new Matrix();
            scale.setScale(sx, sy);
            for (PaintBrush entry : allEntries()) {
                entry.path.transform(scale);
                entry.paint.setStrokeWidth(entry.paint.getStrokeWidth() * sx);
                if (entry.bitmap != null) {
                    entry.bitmap = Bitmap.createScaledBitmap(entry.bitmap, width, height, true);
                }
            }
            selectionPath.transform(scale);
            bitmapMatrix.postScale(sx, sy);
        }
        viewWidth = width;
        viewHeight = height;
        viewRect.set(0, 0, width, height);
        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultBitmap);
        applyTransform();
        redrawAll();
    }

    private List<PaintBrush> allEntries() {
        List<PaintBrush> entries = new ArrayList<>(pathState.paths);
        entries.addAll(pathState.undonePaths);
        return entries;
    }

    public void setParent(BlurFrameLayout layout) {
        parentLayout = layout;
    }

    public void setCanvasBlurGestureListener(CanvasBlurGestureListener listener) {
        gestureListener = listener;
    }

    public void setCanvasBlurListener(CanvasBlurListener listener) {
        canvasBlurListener = listener;
    }

    public void setBrushActive(boolean active) {
        brushActive = active;
    }

    public boolean getDrawLastPath() {
        return drawLastPath;
    }

    public void setDrawLastPath(boolean enabled) {
        drawLastPath = enabled;
        invalidate();
    }

    public void setShowPaths(boolean visible) {
        showPaths = visible;
        invalidate();
    }

    public int getBrushSize() {
        return (int) brushPaint.props.strokeWidth;
    }

    public int getBrushIntensity() {
        return brushPaint.props.alpha;
    }

    public float getBrushSmoothness() {
        return brushPaint.props.blurRadius;
    }

    public float getBrushDistance() {
        return brushRadius;
    }

    public Bitmap getBitmap() {
        return resultBitmap;
    }

    public boolean canUndo() {
        return !pathState.paths.isEmpty();
    }

    /** Whether any pixel of the layer is painted. */
    public boolean hasContent() {
        int[] pixels = new int[viewWidth * viewHeight];
        resultBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return true;
            }
        }
        return false;
    }

    /** After a zoom or pan: the inverse, and the shader that follows the shown image. */
    public void applyTransform() {
        transformMatrix.invert(inverseMatrix);
        shaderMatrix.setConcat(transformMatrix, bitmapMatrix);
        if (shader != null) {
            shader.setLocalMatrix(shaderMatrix);
        }
        invalidate();
    }

    public void scaleAt(float sx, float sy, float px, float py) {
        transformMatrix.postScale(sx, sy, px, py);
        applyTransform();
    }

    public void refresh() {
        effectBitmap = sourceBitmap;
        usesPremiumEffect = canUndo() && brushPaint.effectItem != null && !brushPaint.effectItem.unlocked;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1 || !brushActive) {
            cancelStroke();
        } else if (action == MotionEvent.ACTION_DOWN) {
            startStroke(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_MOVE && pathState.currentPath != null) {
            for (int i = 0; i < event.getHistorySize(); i++) {
                moveStroke(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            moveStroke(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_UP && pathState.currentPath != null) {
            finishStroke();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelStroke();
        }
        // Pinch, pan and double tap are the layout's.
        if (gestureListener != null) {
            gestureListener.onCanvasTouch(event);
        }
        return true;
    }

    private void startStroke(float x, float y) {
        if (canvas == null || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        PaintBrush stroke = new PaintBrush(eraseMode ? eraserPaint : brushPaint);
        // The layer is unzoomed: width and softness shrink as the view is zoomed in.
        float scale = MatrixUtils.getScale(transformMatrix);
        stroke.setStrokeWidth(stroke.props.strokeWidth / scale);
        stroke.setBlur(stroke.props.blurRadius / scale, stroke.props.blurStyle);
        pathState.currentPath = stroke;
        strokeBase = resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        lastX = x;
        lastY = y - brushRadius;
        path.reset();
        path.moveTo(lastX, lastY);
        path.lineTo(lastX, lastY);
        moveCursor(x, y);
        parentLayout.showCursor();
        drawStroke();
    }

    private void moveStroke(float x, float y) {
        float pointX = x;
        float pointY = y - brushRadius;
        // Smoothed through the midpoints of the touch points.
        path.quadTo(lastX, lastY, (lastX + pointX) / 2, (lastY + pointY) / 2);
        lastX = pointX;
        lastY = pointY;
        moveCursor(x, y);
        drawStroke();
    }

    private void drawStroke() {
        PaintBrush stroke = pathState.currentPath;
        stroke.path.set(path);
        stroke.path.transform(inverseMatrix);
        canvas.drawBitmap(strokeBase, 0, 0, copyPaint);
        drawEntry(stroke);
        invalidate();
    }

    private void finishStroke() {
        path.lineTo(lastX, lastY);
        drawStroke();
        PaintBrush stroke = pathState.currentPath;
        pathState.currentPath = null;
        strokeBase = null;
        parentLayout.hideCursor();
        selectionPath.set(stroke.path);
        addEntry(stroke, true);
        if (canvasBlurListener != null) {
            canvasBlurListener.onStrokeFinished();
        }
    }

    /** Drops the stroke in progress, leaving the layer as it was before it. */
    public void cancelStroke() {
        if (pathState.currentPath != null) {
            canvas.drawBitmap(strokeBase, 0, 0, copyPaint);
            pathState.currentPath = null;
            strokeBase = null;
            parentLayout.hideCursor();
            invalidate();
        }
    }

    private void moveCursor(float x, float y) {
        CanvasCursor cursor = parentLayout.canvasCursor;
        cursor.touchX = x;
        cursor.touchY = y;
        cursor.invalidate();
    }

    /** Draws one history entry on the layer, sampling the current effect. */
    private void drawEntry(PaintBrush entry) {
        if (shader != null) {
            shader.setLocalMatrix(bitmapMatrix);
        }
        entry.paint.setShader(shader);
        if (entry.bitmap != null) {
            canvas.drawBitmap(entry.bitmap, 0, 0, entry.paint);
        } else {
            canvas.drawPath(entry.path, entry.paint);
        }
        if (shader != null) {
            shader.setLocalMatrix(shaderMatrix);
        }
    }

    void redrawAll() {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        for (PaintBrush entry : pathState.paths) {
            drawEntry(entry);
        }
    }

    private void addEntry(PaintBrush entry, boolean drawn) {
        if (!drawn) {
            drawEntry(entry);
        }
        pathState.paths.add(entry);
        for (PaintBrush undone : pathState.undonePaths) {
            undone.release();
        }
        pathState.undonePaths.clear();
        historyChanged();
    }

    // refresh() first: the listener shows the premium notice from usesPremiumEffect.
    void historyChanged() {
        refresh();
        if (canvasBlurListener != null) {
            canvasBlurListener.onHistoryChanged(canUndo(), !pathState.undonePaths.isEmpty());
        }
    }

    /**
     * Adds the brush's shape (or the given path) to the history at pathIndex (-1: on top) and
     * draws it. With replay, the layer already shows it (a mask drawn by the layout), so its
     * coverage is kept instead of a path. The brush itself is left empty, as a stroking brush.
     */
    public void drawPath(PaintBrush brush, Path shape, boolean replay, int pathIndex) {
        PaintBrush entry = new PaintBrush(brush);
        if (shape != null) {
            entry.path.set(shape);
        }
        brush.path.reset();
        brush.paint.setStyle(Paint.Style.STROKE);
        if (replay) {
            entry.bitmap = resultBitmap.extractAlpha();
            entry.setMode(PaintBrush.PaintMode.DRAW);
            entry.setAlpha(255);
            entry.setBlur(0f, BlurMaskFilter.Blur.NORMAL);
        }
        List<PaintBrush> paths = pathState.paths;
        if (pathIndex < 0 || pathIndex >= paths.size()) {
            addEntry(entry, replay);
        } else {
            paths.add(pathIndex, entry);
            pathState.undonePaths.clear();
            redrawAll();
            historyChanged();
        }
    }

    /** Fills the whole image with the given mode, as one undoable step. */
    private void fillAll(PorterDuff.Mode mode) {
        PaintBrush entry = new PaintBrush(brushPaint);
        entry.path.reset();
        entry.path.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);
        entry.paint.setStyle(Paint.Style.FILL);
        entry.setAlpha(255);
        entry.setBlur(0f, BlurMaskFilter.Blur.NORMAL);
        entry.setMode(mode);
        addEntry(entry, false);
    }

    /** true: the effect over the whole image; false: back to the untouched image, history cleared. */
    public void setApplyAll(boolean applyAll) {
        if (applyAll) {
            fillAll(PaintBrush.PaintMode.SELECTION);
        } else {
            clearPaths();
            pathState.undonePaths.clear();
            historyChanged();
        }
    }

    /** Painted becomes unpainted and the other way round. */
    public void invert() {
        fillAll(PorterDuff.Mode.XOR);
    }

    /** Empties the layer and the history of drawn paths; mask bitmaps go to the recycler. */
    public void clearPaths() {
        for (PaintBrush entry : pathState.paths) {
            if (entry.bitmap != null) {
                bitmapRecycler.add(entry.bitmap);
                entry.bitmap = null;
            }
            entry.release();
        }
        pathState.paths.clear();
        cancelStroke();
        redrawAll();
        if (parentLayout.redoUndoListener != null) {
            parentLayout.redoUndoListener.onClear();
        }
    }

    public void undo() {
        boolean moved = !pathState.paths.isEmpty();
        if (moved) {
            pathState.undonePaths.add(pathState.paths.remove(pathState.paths.size() - 1));
        }
        redrawAll();
        historyChanged();
        if (moved && parentLayout.redoUndoListener != null) {
            parentLayout.redoUndoListener.onUndo();
        }
    }

    public void redo() {
        boolean moved = !pathState.undonePaths.isEmpty();
        if (moved) {
            pathState.paths.add(pathState.undonePaths.remove(pathState.undonePaths.size() - 1));
        }
        redrawAll();
        historyChanged();
        if (moved && parentLayout.redoUndoListener != null) {
            parentLayout.redoUndoListener.onRedo();
        }
    }

    /** The photo with the layer over it, at the given size (for the save, share and export tasks). */
    public Bitmap renderResult(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas out = new Canvas(result);
        Rect dst = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        out.drawBitmap(parentLayout.imageHolder.getImageBitmap(), null, dst, paint);
        out.drawBitmap(resultBitmap, null, dst, paint);
        return result;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (resultBitmap == null) {
            return;
        }
        viewCanvas.save();
        viewCanvas.concat(transformMatrix);
        viewCanvas.drawBitmap(resultBitmap, 0, 0, null);
        if (alphaToggled || showPaths) {
            // The painted area, tinted.
            Bitmap coverage = resultBitmap.extractAlpha();
            viewCanvas.drawBitmap(coverage, 0, 0, glowPaint.paint);
            viewCanvas.drawBitmap(coverage, 0, 0, pathPaint.paint);
            coverage.recycle();
        }
        if (drawLastPath && !pathState.paths.isEmpty()) {
            PaintBrush last = pathState.paths.get(pathState.paths.size() - 1);
            drawOutline(viewCanvas, last, shadowPaint);
            drawOutline(viewCanvas, last, highlightPaint);
        }
        viewCanvas.restore();
    }

    private void drawOutline(Canvas viewCanvas, PaintBrush entry, PaintBrush style) {
        Paint paint = new Paint(style.paint);
        paint.setStrokeWidth(entry.paint.getStrokeWidth());
        paint.setStyle(entry.paint.getStyle());
        if (entry.bitmap != null) {
            viewCanvas.drawBitmap(entry.bitmap, 0, 0, paint);
        } else {
            viewCanvas.drawPath(entry.path, paint);
        }
    }

    /** The history: drawn paths, undone paths and the stroke in progress. */
    public static class PathState {
        public List<PaintBrush> paths = new ArrayList<>();
        public List<PaintBrush> undonePaths = new ArrayList<>();
        public PaintBrush currentPath;
    }

    /** Bitmaps recycled only once the draws that may still use them are done. */
    public static class BitmapRecycler {
        private final List<Bitmap> bitmaps = new ArrayList<>();

        public void add(Bitmap bitmap) {
            bitmaps.add(bitmap);
        }

        public void release() {
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
            bitmaps.clear();
        }
    }

    /** Gets every touch of the canvas, for pinch, pan and double-tap zoom. */
    public interface CanvasBlurGestureListener {
        boolean onCanvasTouch(MotionEvent event);
    }

    /** Told when the user finishes a stroke and whenever the path history changes. */
    public interface CanvasBlurListener {
        void onStrokeFinished();

        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }
}
