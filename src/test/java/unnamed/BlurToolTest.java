/*
 * Drives the blur tool inside the editor under Robolectric on a fixed 360×640 dp screen. open
 * saves a 240×160 test photo, starts PhotoEditActivity with its URI and opens the tool through
 * openTool; the fields a and f that the helpers read are set there, so every test calls open
 * first. Helpers take positions in photo pixels and scale them by the ratio of the view or bitmap
 * width to W. waitFor and idle poll the main looper until the loading screen is hidden and the
 * fragment's effect load thread has ended. The tests cover painting a blur, switching effects,
 * gallery and web layers with the premium gate, late background work, detection, saved brush size
 * and the help tour.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.BuyPremiumActivity;
import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity;
import altezo.photo.editor.photoblur.ui.activities.WebImageActivity;

/** The blur tool, opened from the editor on a photo: grey, with a block of 2 px black/red stripes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BlurToolTest {
    /**
     * Photo size in photo pixels; stroke, edge and red scale their coordinates against W.
     */
    private static final int W = 240, H = 160;
    private PhotoEditActivity a;
    private BlurSubFragment f;

    private static Bitmap photo(boolean striped) {
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFC8C8C8);
        // The stripe block covers x 60..179 and y 40..119; (x / 2) % 2 makes each stripe 2 px
        // wide, so x = 60 and 61 are black and 62 and 63 are red, giving a red step of 255 between
        // neighbours.
        for (int x = 60; x < 180 && striped; x++) {
            for (int y = 40; y < 120; y++) {
                b.setPixel(x, y, (x / 2) % 2 == 0 ? Color.BLACK : Color.RED);
            }
        }
        return b;
    }

    private static byte[] png(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Uri save(Bitmap b, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(b));
        }
        return Uri.fromFile(file);
    }

    private void open(Bitmap photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("SelectedImageUri", save(photo, "photo.png").toString());
        a = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        // imageLoaded must be true before the blur button can open the tool on the decoded photo.
        waitFor(() -> a.imageLoaded && idle());
        openTool();
    }

    private void openTool() throws Exception {
        a.findViewById(R.id.editButtonBlur).performClick();
        // f is assigned inside the condition, so that idle() also checks this fragment's load
        // thread while waiting; the tool counts as ready once its canvas holds a source bitmap.
        waitFor(() -> (f = (BlurSubFragment) a.fragments.get("SubPhotoEditBlur")) != null && f.canvasBlur != null
                && f.canvasBlur.sourceBitmap != null && idle());
    }

    /** No load running and the loading screen gone. */
    private boolean idle() {
        // The loading screen alone is not enough, because effect rendering runs on
        // effectLoadThread.
        return a.loadingContainer.getVisibility() == View.GONE
                && (f == null || f.effectLoadThread == null || !f.effectLoadThread.isAlive());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give about 5 s before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private void click(int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickItem(int position) {
        f.effectsRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger stroke along the photo's row y from x0 to x1 (photo pixels). */
    private void stroke(float x0, float x1, float y) {
        View c = f.canvasBlur;
        // s converts photo pixels to view pixels: for example, a canvas 480 px wide gives s = 2,
        // so photo x 62 becomes 124.
        float s = c.getWidth() / (float) W;
        touch(c, MotionEvent.ACTION_DOWN, x0 * s, y * s);
        // One move every 4 photo pixels from x0 to x1 gives the brush a continuous path.
        for (float x = x0; x <= x1; x += 4) {
            touch(c, MotionEvent.ACTION_MOVE, x * s, y * s);
        }
        touch(c, MotionEvent.ACTION_UP, x1 * s, y * s);
        shadowOf(getMainLooper()).idle();
    }

    /** Largest red step between neighbours from photo pixel (x, y) on: 255 sharp stripes, small blurred. */
    private static int edge(Bitmap b, int x, int y) {
        float s = b.getWidth() / (float) W;
        // Compares four neighbour pairs from px to px + 4, so a sharp stripe edge scores 255 and a
        // blurred one a small step.
        int px = Math.round(x * s), py = Math.round(y * s), d = 0;
        for (int i = 0; i < 4; i++) {
            d = Math.max(d, Math.abs(Color.red(b.getPixel(px + i, py)) - Color.red(b.getPixel(px + i + 1, py))));
        }
        return d;
    }

    private static int red(Bitmap b, int x, int y) {
        float s = b.getWidth() / (float) W;
        return Color.red(b.getPixel(Math.round(x * s), Math.round(y * s)));
    }

    private static void assertColor(int expected, int actual) {
        // Sums the per-channel distance and accepts below 40; for example, 0xFF0010F0 against pure
        // blue is 16 + 15 = 31 and passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), d < 40);
    }

    /** Picks the web image, a green one from a local server that sends it once sent is counted down. */
    private HttpServer pickWebImage(CountDownLatch sent) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] green = png(solid(Color.GREEN));
        server.createContext("/green.png", exchange -> {
            try {
                // The handler holds the response until the latch is counted down, so a test can
                // keep the download running for as long as it needs.
                sent.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, green.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(green);
            }
        });
        server.start();
        // Item 1 of the effect list is the web image entry; it starts WebImageActivity for a
        // result.
        clickItem(1);
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        WebImageActivity web = Robolectric.buildActivity(WebImageActivity.class, ask).setup().get();
        ((EditText) web.findViewById(R.id.editTextImageUrl))
                .setText("http://127.0.0.1:" + server.getAddress().getPort() + "/green.png");
        web.findViewById(R.id.buttonWebImageOk).performClick();
        // The web activity's result is fed back to the editor, as the system would do after it
        // finishes.
        shadowOf(a).receiveResult(ask, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return server;
    }

    @Test
    public void strokeOverClassicIsBlurredThereAndConfirmPutsItIntoTheHistory() throws Exception {
        open(photo(true));
        // The fragment keeps the sharp photo, while the canvas holds a blurred copy that strokes
        // reveal.
        assertTrue(edge(f.sourceBitmap, 100, 80) > 200);
        assertTrue(edge(f.canvasBlur.sourceBitmap, 100, 80) < 40);
        // Paints photo x 62..90 along row 80, inside the stripe block.
        stroke(62, 90, 80);
        assertTrue(f.undoButton.isEnabled());
        click(R.id.buttonConfirm);
        waitFor(() -> a.fragments.get("SubPhotoEditBlur") == null && a.imageRepository.savedUris.size() == 2 && idle());
        Bitmap result = BitmapFactory.decodeFile(a.imageRepository.getCurrentUri().getPath());
        // x = 74 lies under the stroke and is now blurred, while x = 164 was never painted and
        // stays sharp.
        assertTrue(edge(result, 74, 80) < 60);
        assertTrue(edge(result, 164, 80) > 150);
    }

    @Test
    public void anotherEffectIsRenderedAndTheSettingsChangeClassic() throws Exception {
        open(photo(true));
        // The previews render in the background, so the thumbnails can still be null right after
        // opening.
        waitFor(() -> f.effectItems.get(3).thumbnail != null && f.effectItems.get(4).thumbnail != null);
        assertTrue(edge(f.effectItems.get(3).thumbnail, 100, 80) < 60);
        clickItem(4);
        waitFor(() -> f.canvasBlur.blurEffect.getType() == 14 && idle());
        assertEquals(4, f.effectsAdapter.selectedPosition);
        clickItem(3);
        waitFor(() -> f.canvasBlur.blurEffect.getType() == 20 && idle());
        // x = 50 is grey, 10 px left of the stripes, so its red value shows how far the blur
        // spreads the dark stripes.
        int near = red(f.canvasBlur.sourceBitmap, 50, 80);
        // A second tap on the item already selected opens its settings panel rather than reloading
        // the effect.
        clickItem(3);
        assertEquals(View.VISIBLE, f.overlayFragmentContainer.getVisibility());
        SeekBar radius = (SeekBar) ((android.view.ViewGroup) f.overlayFragmentContainer.getChildAt(0)).getChildAt(1);
        Bitmap before = f.canvasBlur.sourceBitmap;
        radius.setProgress(radius.getMax());
        // setProgress does not fire onStopTrackingTouch, and the re-render is started from that
        // callback, so the test calls it by hand.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        // A re-render installs a new bitmap object, so comparing references shows when it has
        // happened.
        waitFor(() -> f.canvasBlur.sourceBitmap != before && idle());
        // The full radius pulls more of the black stripes into x = 50, so red falls by more than
        // 8.
        assertTrue(red(f.canvasBlur.sourceBitmap, 50, 80) < near - 8);
    }

    @Test
    public void galleryAndWebImagesBecomeTheLayerAndALockedOneNeedsPremium() throws Exception {
        open(photo(true));
        clickItem(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Item 0 asks for a picture with ACTION_GET_CONTENT; the reply below carries a saved blue
        // PNG as its data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(save(solid(Color.BLUE), "blue.png")));
        waitFor(() -> f.canvasBlur.blurEffect instanceof GalleryBlurEffect && idle());
        assertColor(Color.BLUE, f.canvasBlur.sourceBitmap.getPixel(10, 10));
        stroke(62, 90, 80);
        // The stroke sits on a gallery layer, which shows no premium notice.
        assertEquals(View.GONE, f.premiumOverlay.getVisibility());

        // A latch at zero lets the server answer at once.
        HttpServer server = pickWebImage(new CountDownLatch(0));
        try {
            waitFor(() -> f.canvasBlur.blurEffect instanceof UnsplashBlurEffect && idle());
        } finally {
            server.stop(0);
        }
        assertColor(Color.GREEN, f.canvasBlur.sourceBitmap.getPixel(10, 10));
        // The notice follows the effect under the painted stroke: locked web image, then free Classic.
        assertEquals(View.VISIBLE, f.premiumOverlay.getVisibility());
        click(R.id.buttonConfirm);
        // Confirming while a locked effect is painted starts the purchase screen, and the history
        // keeps only the original.
        assertEquals(BuyPremiumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, a.imageRepository.savedUris.size());
        clickItem(3);
        waitFor(() -> f.canvasBlur.blurEffect.getType() == 20 && idle());
        assertEquals(View.GONE, f.premiumOverlay.getVisibility());
    }

    @Test
    public void workThatEndsAfterTheToolClosedIsDropped() throws Exception {
        open(photo(true));
        // The latch holds the download open so that the load is still running when the tool
        // closes.
        CountDownLatch sent = new CountDownLatch(1);
        HttpServer server = pickWebImage(sent);
        Thread load = f.effectLoadThread;
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Any exception on the load thread is recorded instead of ending the test run, so the test
        // can assert that it stayed null.
        load.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        // Both workers are created while the fragment is still attached, so they hold references
        // that go stale once it closes.
        BlurSubFragment.BlurDetectionThread detection = f.new BlurDetectionThread(f.sourceBitmap, a, f, 0);
        BlurSubFragment.EffectPreviewThread preview = f.new EffectPreviewThread(f.effectItems.get(4), 4, f);
        f.getView().findViewById(R.id.buttonCancel).performClick();
        preview.start(); // a thumbnail that is done as the tool closes
        preview.join();
        waitFor(() -> f.getActivity() == null);
        // Only now is the download released, so the load finishes after the tool has gone; join
        // waits at most 5 s.
        sent.countDown();
        load.join(5000);
        server.stop(0);
        shadowOf(getMainLooper()).idle();
        assertNull(crash.get());
        assertEquals(View.GONE, a.loadingContainer.getVisibility());
        detection.run(); // a detection that ends after the tool closed
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void detectionPaintsThePersonOrTheBackground() throws Exception {
        open(photo(true));
        click(R.id.buttonPersonDetector);
        // canUndo turns true once detection has painted the mask, which marks the work as done.
        waitFor(() -> f.canvasBlur.canUndo() && idle());
        Bitmap layer = f.canvasBlur.resultBitmap;
        // The centre of the layer sits inside the stripe block; a point one twelfth in from the
        // top-left corner lies on the plain grey.
        int cx = layer.getWidth() / 2, cy = layer.getHeight() / 2, x = layer.getWidth() / 12, y = layer.getHeight() / 12;
        // Person detection paints the centre opaque and leaves the corner clear; background
        // detection below does the reverse.
        assertTrue(Color.alpha(layer.getPixel(cx, cy)) > 200);
        assertEquals(0, Color.alpha(layer.getPixel(x, y)));
        click(R.id.buttonBackgroundDetector);
        waitFor(() -> Color.alpha(f.canvasBlur.resultBitmap.getPixel(x, y)) > 200 && idle());
        assertEquals(0, Color.alpha(f.canvasBlur.resultBitmap.getPixel(cx, cy)));
    }

    @Test
    public void detectionOnAPlainPhotoSaysNothingWasFound() throws Exception {
        open(photo(false));
        click(R.id.buttonPersonDetector);
        waitFor(() -> ShadowToast.getLatestToast() != null && idle());
        assertEquals(a.getString(R.string.no_found_person_detection), ShadowToast.getTextOfLatestToast());
        // Nothing was painted, so there is no undo step.
        assertTrue(!f.canvasBlur.canUndo());
    }

    @Test
    public void brushValuesAreKeptWhenRememberBrushIsOn() throws Exception {
        // The preference is written before opening, so the tool reads it as it starts.
        PrefsHolder.prefs.edit().putBoolean("remember_brush", true).commit();
        open(photo(true));
        int size = f.canvasBlur.getBrushSize();
        f.brushToggleButton.performClick();
        shadowOf(getMainLooper()).idle();
        View bar = f.brushSizeSeekBar;
        // A tap at 20% of the bar's width changes the brush size away from its starting value.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.2f, 5);
        assertNotEquals(size, f.canvasBlur.getBrushSize());
        // With remember_brush on, the new size is written to the brush_size preference at once.
        assertEquals(f.canvasBlur.getBrushSize(), PrefsHolder.prefs.getInt("brush_size", -1));
        click(R.id.buttonCancel);
        waitFor(() -> a.fragments.get("SubPhotoEditBlur") == null && a.editFragment.getView() != null);
        // The reopened tool restores its brush size from the preference.
        openTool();
        assertEquals(PrefsHolder.prefs.getInt("brush_size", -1), f.canvasBlur.getBrushSize());
    }

    @Test
    public void shortTourRunsFromTheHelpMenu() throws Exception {
        open(photo(true));
        // The popup is built directly, so the listener can be given the short-tour item without
        // showing the menu.
        PopupMenu menu = new PopupMenu(a, f.helpButton);
        menu.inflate(R.menu.popup_subfragment_help_menu);
        new HelpMenuItemClickListener(f).onMenuItemClick(menu.getMenu().findItem(R.id.menuShortTour));
        assertEquals(View.VISIBLE, f.helpFooter.getVisibility());
        // The tour has three steps: the footer stays visible before each Next and hides after the
        // third.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, f.helpFooter.getVisibility());
            click(R.id.buttonNextHelpShortTour);
        }
        assertEquals(View.GONE, f.helpFooter.getVisibility());
    }
}
