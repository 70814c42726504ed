/*
 * Robolectric tests of the brush canvas inside a 100×100 BlurFrameLayout with a solid red photo
 * and a solid blue effect, a 20 px brush and no blur. Gestures are synthetic MotionEvents sent to
 * the layout on one shared clock. Checks read either the combined result or the canvas's own layer
 * bitmap, where 0 means unpainted. The tests cover painting, opacity and cursor offset, erase with
 * undo and redo, invert and apply-all, selection fill, mask replay, zoom, and export and share.
 */
package altezo.photo.editor.photoblur.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.MatrixUtils;
import unnamed.PaintBrush;

@RunWith(RobolectricTestRunner.class)
public class CanvasBlurTest {
    private static final int PHOTO = Color.RED;
    private static final int EFFECT = Color.BLUE;
    private Activity activity;
    private BlurFrameLayout layout;
    private CanvasBlur canvas;
    /**
     * Event clock, set in setUp and pushed forward by every synthetic event, so event times only
     * increase.
     */
    private long time;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new BlurFrameLayout(activity, null);
        activity.setContentView(layout, new ViewGroup.LayoutParams(100, 100));
        layout.setImageSize(100, 100);
        layout.setImageHolderBitmap(solid(PHOTO));
        layout.setImageBitmapWithShader(solid(EFFECT), null, null, Shader.TileMode.CLAMP);
        layout.setLayersStrokeWidth(20);
        layout.setLayersBlur(0f, BlurMaskFilter.Blur.NORMAL);
        // Runs work posted during setup before canvasBlur is read.
        shadowOf(Looper.getMainLooper()).idle();
        canvas = layout.canvasBlur;
        time = SystemClock.uptimeMillis();
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void touch(int action, float x, float y) {
        // Each single-pointer event comes 60 ms after the previous one, with its down time equal
        // to its event time.
        time += 60;
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    // Across the middle, 20 px wide.
    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 10, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 90, 50);
        touch(MotionEvent.ACTION_UP, 90, 50);
    }

    private int layer(int x, int y) {
        return canvas.getBitmap().getPixel(x, y);
    }

    @Test
    public void strokePaintsTheEffectWhereTheFingerWent() {
        stroke();
        Bitmap result = layout.getCombinedBitmap();
        assertEquals(EFFECT, result.getPixel(50, 50));
        // (15, 55) lies inside the band near its start. (50, 20) and (50, 80) are 30 px from the
        // line, beyond its 10 px half width, so they show the photo.
        assertEquals(EFFECT, result.getPixel(15, 55));
        assertEquals(PHOTO, result.getPixel(50, 80));
        assertEquals(PHOTO, result.getPixel(50, 20));
        assertTrue(layout.canUndo());
    }

    @Test
    public void opacityAndCursorDistance() {
        // The test expects paint 30 px above the finger: the stroke along y 50 marks (50, 20) and
        // leaves (50, 50) empty.
        layout.setCursorRadius(30f);
        layout.setLayersAlpha(128);
        stroke();
        // Alpha near 128 with full blue, each within 2, shows the layer itself holds the half
        // opacity.
        assertEquals(128, Color.alpha(layer(50, 20)), 2);
        assertEquals(255, Color.blue(layer(50, 20)), 2);
        assertEquals(0, layer(50, 50));
    }

    @Test
    public void eraseUndoRedo() {
        stroke();
        canvas.eraseMode = true;
        stroke();
        assertEquals(0, layer(50, 50));
        // Undo removes only the erase, so the first stroke shows again; redo puts the erase back.
        layout.undo();
        assertEquals(EFFECT, layer(50, 50));
        layout.redo();
        assertEquals(0, layer(50, 50));
        // Two undos empty the history, leaving a blank layer and canUndo false; one redo then
        // restores only the paint stroke.
        layout.undo();
        layout.undo();
        assertEquals(0, layer(50, 50));
        assertFalse(layout.canUndo());
        layout.redo();
        assertEquals(EFFECT, layer(50, 50));
        // A new effect draws the history again; the undone erase stays undone until redo.
        layout.setImageBitmapWithShader(solid(Color.GREEN), null, null, Shader.TileMode.CLAMP);
        assertEquals(Color.GREEN, layer(50, 50));
        layout.redo();
        assertEquals(0, layer(50, 50));
    }

    @Test
    public void invertApplyAllAndReset() {
        stroke();
        // Invert swaps painted and unpainted areas: the stroke centre empties and the untouched
        // (50, 90) gets the effect.
        canvas.invert();
        assertEquals(0, layer(50, 50));
        assertEquals(EFFECT, layer(50, 90));
        // Apply-all covers the whole layer, corner (5, 5) included.
        canvas.setApplyAll(true);
        assertEquals(EFFECT, layer(50, 50));
        assertEquals(EFFECT, layer(5, 5));
        // One undo returns to the inverted state, so apply-all is a single history step.
        layout.undo();
        assertEquals(0, layer(50, 50));
        // Turning apply-all off is expected to clear the layer, including the inverted area at
        // (50, 90), and to leave nothing to undo.
        canvas.setApplyAll(false);
        assertEquals(0, layer(50, 90));
        assertFalse(layout.canUndo());
    }

    @Test
    public void paintSelectionFillsTheLastStroke() {
        // A square loop; its inside is then filled the way the blur tool does it.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 80, 20);
        touch(MotionEvent.ACTION_MOVE, 80, 80);
        touch(MotionEvent.ACTION_MOVE, 20, 80);
        touch(MotionEvent.ACTION_UP, 20, 80);
        // A loop stroke paints only its 20 px outline. The centre is 30 px from every side, so it
        // stays empty until filled.
        assertEquals(0, layer(50, 50));
        PaintBrush brush = canvas.brushPaint;
        brush.setMode(PaintBrush.PaintMode.SELECTION);
        // The fill uses the last stroke's path kept in selectionPath. drawPath then paints it as
        // one step, which the later undo removes whole.
        brush.fill(canvas.selectionPath);
        canvas.drawPath(brush, null, false, -1);
        assertEquals(EFFECT, layer(50, 50));
        assertEquals(0, layer(95, 95));
        layout.undo();
        assertEquals(0, layer(50, 50));
    }

    @Test
    public void replayedMaskIsPaintedAsOneStep() {
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.TRANSPARENT);
        for (int x = 0; x < 25; x++) {
            for (int y = 0; y < 50; y++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        layout.replayBitmap(mask, 0);
        // The test expects the mask to be stretched onto the layer. Layer (20, 50) maps to mask
        // (10, 25), which is white, and layer (80, 50) maps to mask (40, 25), which is
        // transparent.
        assertEquals(EFFECT, layer(20, 50));
        assertEquals(0, layer(80, 50));
        // The effect changes: the replayed step shows the new one.
        layout.setImageBitmapWithShader(solid(Color.GREEN), null, null, Shader.TileMode.CLAMP);
        assertEquals(Color.GREEN, layer(20, 50));
        // One undo removes the whole replayed mask.
        layout.undo();
        assertEquals(0, layer(20, 50));
    }

    @Test
    public void doubleTapAndPinchZoomBothLayers() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        // Advances the main looper clock by one second so delayed work queued by the taps runs
        // before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two quick taps are expected to zoom to 2×, with the photo holder's matrix equal to the
        // canvas's.
        assertEquals(2f, MatrixUtils.getScale(canvas.transformMatrix), 0.01f);
        assertEquals(canvas.transformMatrix, layout.imageHolder.imageMatrix);

        layout.setBrushActive(false);
        // The fingers start 200 px apart and spread to 600 px, three times as far, so the scale
        // must pass 2.5 from its starting 2.
        pinch(-50, 150, -250, 350);
        assertTrue(MatrixUtils.getScale(canvas.transformMatrix) > 2.5f);
        assertEquals(canvas.transformMatrix, layout.imageHolder.imageMatrix);
    }

    @Test
    public void exportAndShareWriteTheResultAsJpeg() throws Exception {
        // FileProvider caches its roots statically; each test has its own temp folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        layout.exportImage(activity);
        // Nothing to undo: nothing exported.
        assertEquals(0, dir.list().length);
        stroke();
        layout.exportImage(activity);
        layout.shareImage(activity);
        File shared = new File(activity.getExternalCacheDir(), "blur_share.jpg");
        // Both run on their own threads and end on the UI thread: the toast, the chooser.
        Intent chooser = null;
        // Waits up to 200 rounds of 50 ms, about ten seconds, until both a started chooser and a
        // toast have been seen; the first chooser found is kept.
        for (int i = 0; i < 200 && (chooser == null || ShadowToast.shownToastCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = chooser != null ? chooser : shadowOf(activity).getNextStartedActivity();
        }
        // Reads the first file in the folder, the only one since the empty export wrote nothing.
        Bitmap exported = BitmapFactory.decodeFile(new File(dir, dir.list()[0]).getPath());
        assertEquals(100, exported.getWidth());
        // JPEG is lossy, so the colour checks allow a difference of 8.
        assertEquals(255, Color.blue(exported.getPixel(50, 50)), 8);
        assertEquals(255, Color.red(exported.getPixel(50, 90)), 8);
        assertEquals(255, Color.blue(BitmapFactory.decodeFile(shared.getPath()).getPixel(50, 50)), 8);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose type must be image/jpeg.
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private void pinch(float from1, float from2, float to1, float to2) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        long down = time;
        send(down, MotionEvent.ACTION_DOWN, props, 1, from1, from2);
        // Index 1 is shifted into the action bits, the form MotionEvent uses when a pointer other
        // than the first goes down.
        send(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, from1, from2);
        for (int step = 1; step <= 5; step++) {
            float f = step / 5f;
            // Both x values move linearly over five steps; at step 1 the first finger is at -50 +
            // (-200) × 0.2 = -90.
            send(down, MotionEvent.ACTION_MOVE, props, 2, from1 + (to1 - from1) * f, from2 + (to2 - from2) * f);
        }
        send(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, to1, to2);
        send(down, MotionEvent.ACTION_UP, props, 1, to1, to2);
    }

    private void send(long down, int action, MotionEvent.PointerProperties[] props, int count, float x1, float x2) {
        // Each event comes 20 ms after the last, and all share the gesture's down time.
        time += 20;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[] xs = {x1, x2};
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // Both fingers stay at y 50, so only their horizontal spread changes.
            coords[i].y = 50;
        }
        MotionEvent event = MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }
}
