/*
 * End-to-end tests of the photo editor on a synthetic 120x80 image with four coloured quadrants.
 * open writes the image as a PNG, starts PhotoEditActivity with its file URI as a string extra,
 * and waits until loading is done. Loading and tool switches finish partly off the main thread, so
 * waitFor alternates draining the main looper with short sleeps until a condition holds, and ready
 * says when the editor is at rest. Tests then click tool buttons, compare pixels of decoded
 * bitmaps by quadrant colour within a tolerance, and check the undo history kept in
 * imageRepository.
 */
package altezo.photo.editor.photoblur.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lyrebirdstudio.croppylib.main.CroppyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import altezo.photo.editor.photoblur.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {
    // The photo: 120x80, quadrants red (top left), green (top right), blue (bottom left), yellow.
    private static final int W = 120, H = 80;

    private PhotoEditActivity open() throws Exception {
        // Clips on one canvas intersect. Yellow fills everything, then the left half (0..60)
        // becomes blue, then its top part (0..60 by 0..40) becomes red. A second canvas is needed
        // for the green top right, because the first canvas's clip cannot be widened again.
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.YELLOW);
        canvas.clipRect(0, 0, W / 2, H);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, W / 2, H / 2);
        canvas.drawColor(Color.RED);
        Canvas right = new Canvas(photo);
        right.clipRect(W / 2, 0, W, H / 2);
        right.drawColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quadrant colours reach the editor unchanged.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("SelectedImageUri", Uri.fromFile(file).toString());
        PhotoEditActivity a = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        // Waits both for the decode flag and for the screen to settle, since the flag alone can be
        // set before the edit fragment's view exists.
        waitFor(() -> a.imageLoaded && ready(a));
        return a;
    }

    private static boolean ready(PhotoEditActivity a) {
        // True when the loading overlay is hidden and exactly one of two states holds: no tool
        // fragments with an edit fragment whose view is created, or tool fragments open with
        // editFragment null.
        return a.loadingContainer.getVisibility() == View.GONE && a.fragments.isEmpty() == (a.editFragment != null)
                && (a.editFragment == null || a.editFragment.getView() != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idle plus 10 ms sleep, about three seconds of waiting in total.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and assert, so a timeout fails as an assertion instead of passing
        // silently.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static void click(Activity a, int id) throws InterruptedException {
        // performClick runs the listener even on a disabled view, so a disabled button fails here
        // instead.
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertColor(int expected, int actual) {
        // Sum of the absolute red, green and blue differences, ignoring alpha. For example, ff0000
        // against f00a05 gives 15+10+5 = 30, under the limit of 60 that allows for scaling and
        // JPEG blur.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d < 60);
    }

    /** Opens the rotate/flip tool and waits for its photo. */
    private static void openRotateTool(PhotoEditActivity a) throws InterruptedException {
        click(a, R.id.editButtonRotate);
        waitFor(() -> ready(a) && "SubPhotoRotateFlip".equals(a.currentFragmentTag));
    }

    private static void rotateRightAndApply(PhotoEditActivity a) throws InterruptedException {
        openRotateTool(a);
        click(a, R.id.rotateRight);
        click(a, R.id.rotateConfirm);
        // A quarter turn of 120x80 gives width 80, so width == H shows the rotation has reached
        // the current bitmap.
        waitFor(() -> a.editFragment != null && ready(a) && a.decodedBitmap.width == H);
    }

    @Test
    public void opensThePhotoFittedInTheEditor() throws Exception {
        PhotoEditActivity a = open();
        // Opening stores one version, and the current URI points at it.
        assertEquals(1, a.imageRepository.savedUris.size());
        assertTrue(a.imageUri.getLastPathSegment().startsWith("version1"));
        View holder = a.editFragment.imageHolder;
        ViewGroup area = (ViewGroup) holder.getParent();
        assertEquals(area.getWidth(), holder.getWidth());
        // The holder fills the area's width, and its height keeps the 3:2 ratio. For example,
        // width 480 gives 480*80/120 = 320, within 1 for rounding.
        assertEquals(holder.getWidth() * H / W, holder.getHeight(), 1);
        Bitmap shown = Bitmap.createBitmap(holder.getWidth(), holder.getHeight(), Bitmap.Config.ARGB_8888);
        holder.draw(new Canvas(shown));
        // Inset corner pixels of the drawn view: top left red, bottom right yellow.
        assertColor(Color.RED, shown.getPixel(5, 5));
        assertColor(Color.YELLOW, shown.getPixel(shown.getWidth() - 5, shown.getHeight() - 5));
        // With a single version there is nothing to undo or redo.
        assertFalse(a.findViewById(R.id.editButtonUndo).isEnabled());
        assertFalse(a.findViewById(R.id.editButtonRedo).isEnabled());

        // a picture that can't be read leaves nothing to edit: the editor closes
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("SelectedImageUri", "file:///nowhere/photo.png");
        PhotoEditActivity b = Robolectric.buildActivity(PhotoEditActivity.class, missing).setup().get();
        // b opens a URI with no file behind it; the test only waits for it to finish.
        waitFor(b::isFinishing);
    }

    @Test
    public void rotateAndFlipApplyTheirPixelsAndBackAsksFirst() throws Exception {
        PhotoEditActivity a = open();
        openRotateTool(a);
        click(a, R.id.rotateRight);
        click(a, R.id.flipHorizontal);
        // Back with unapplied rotate and flip changes shows a dialog first. Cancel keeps the tool
        // and its changes, which the confirm below then applies.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals("SubPhotoRotateFlip", a.currentFragmentTag);
        click(a, R.id.rotateConfirm);
        waitFor(() -> a.editFragment != null && ready(a));
        // Rotated clockwise: blue red / yellow green; then mirrored: red blue / green yellow.
        Bitmap b = a.decodedBitmap.bitmap;
        assertEquals(H, b.getWidth());
        assertEquals(W, b.getHeight());
        assertColor(Color.RED, b.getPixel(5, 5));
        assertColor(Color.BLUE, b.getPixel(H - 5, 5));
        assertColor(Color.GREEN, b.getPixel(5, W - 5));
        // Applying the tool adds a version, so undo becomes possible.
        assertTrue(a.imageRepository.canUndo());
    }

    @Test
    public void undoStepsBackOneEditAndRedoReappliesIt() throws Exception {
        PhotoEditActivity a = open();
        rotateRightAndApply(a);
        click(a, R.id.editButtonUndo);
        // Undo brings back the 120-wide first version, and undo is disabled again because no older
        // version is left.
        waitFor(() -> ready(a) && a.decodedBitmap.width == W);
        assertColor(Color.RED, a.decodedBitmap.bitmap.getPixel(5, 5));
        assertFalse(a.findViewById(R.id.editButtonUndo).isEnabled());
        click(a, R.id.editButtonRedo);
        waitFor(() -> ready(a) && a.decodedBitmap.width == H);
        // After redo, the top left pixel is blue again, because a clockwise turn moves the bottom
        // left quadrant to the top left.
        assertColor(Color.BLUE, a.decodedBitmap.bitmap.getPixel(5, 5));
        assertTrue(a.findViewById(R.id.editButtonUndo).isEnabled());
        // Redo is disabled again because no newer version is left.
        assertFalse(a.findViewById(R.id.editButtonRedo).isEnabled());
    }

    @Test
    public void cropMakesTheChosenRectangleCurrentAndCancelKeepsThePhoto() throws Exception {
        PhotoEditActivity a = open();
        click(a, R.id.editButtonCrop);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(141, request.requestCode);
        // A cancelled crop leaves the width at 120 and adds no history.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(W, a.decodedBitmap.width);
        assertFalse(a.imageRepository.canUndo());

        click(a, R.id.editButtonCrop);
        request = shadowOf(a).getNextStartedActivityForResult();
        // Runs the crop library's own activity with the request intent, so the real crop result is
        // produced.
        CroppyActivity crop = Robolectric.buildActivity(CroppyActivity.class, request.intent).setup().get();
        // The crop view and the button row are found by child index in the library's layout.
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        View cropView = screen.getChildAt(0);
        // Drag the crop rectangle's right edge to the middle of the photo.
        float s = Math.min(cropView.getWidth() / (float) W, cropView.getHeight() / (float) H);
        float x = cropView.getWidth() / 2f + W * s / 2 - 1, y = cropView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - W * s / 2, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - W * s / 2, y, 0));
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands the crop activity's result intent back to the editor as its own activity result.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The left half remains: width 60 within 1, full height 80, with blue at the bottom left
        // and red just inside the new right edge.
        assertEquals(W / 2, a.decodedBitmap.width, 1);
        assertEquals(H, a.decodedBitmap.height);
        assertColor(Color.BLUE, a.decodedBitmap.bitmap.getPixel(5, H - 5));
        assertColor(Color.RED, a.decodedBitmap.bitmap.getPixel(a.decodedBitmap.width - 3, 5));
        assertTrue(a.imageRepository.canUndo());
    }

    @Test
    public void saveWritesAJpegToThePicturesAndShowsIt() throws Exception {
        PhotoEditActivity a = open();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // Captures what is written to the row URI the insert is expected to return, so the saved
        // bytes can be decoded.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        click(a, R.id.editButtonSave);
        waitFor(() -> ready(a) && "SubPhotoSave".equals(a.currentFragmentTag));
        // The insert puts the image under Pictures/PhotoBlur.
        assertEquals("Pictures/PhotoBlur", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        byte[] jpeg = written.toByteArray();
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(W, saved.getWidth());
        // The JPEG keeps the full width, and green stays at the top right.
        assertColor(Color.GREEN, saved.getPixel(W - 5, 5));
        click(a, R.id.saveBackToEditor);
        // Leaving the save screen brings back the edit fragment.
        waitFor(() -> ready(a) && a.editFragment != null);
    }

    @Test
    public void shareOpensTheChooserWithTheJpeg() throws Exception {
        PhotoEditActivity a = open();
        click(a, R.id.editButtonShare);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The JPEG is decoded straight from the stream URI's path, so the shared image is a plain
        // file at that path.
        Bitmap shared = BitmapFactory.decodeFile(stream.getPath());
        assertEquals(W, shared.getWidth());
        assertColor(Color.BLUE, shared.getPixel(5, H - 5));
    }

    @Test
    public void backClosesAtOnceWithoutHistoryAndAsksWithIt() throws Exception {
        PhotoEditActivity a = open();
        // One applied edit makes history, so back asks before leaving. Cancel closes the dialog
        // and keeps the editor open.
        rotateRightAndApply(a);
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // Discard finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_discard).performClick();
        assertTrue(a.isFinishing());

        PhotoEditActivity b = open();
        // Without history, back finishes at once, with no dialog.
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
