/*
 * Runs the photo editor under Robolectric to check the adjust tool from start to finish.
 * openAdjust writes a PNG whose left half is red and right half blue, starts PhotoEditActivity
 * with its file URI and opens the adjust tool; it must run first, because it sets the editor field
 * that adjust() and idle() read. waitFor runs posted main-thread work until the editor has
 * settled, while chooseTool and drag act on the tool list and its slider like a user would. The
 * tests check how a slider value reaches the shader, how confirm and cancel change the image
 * history, and what filter the factory builds for each type.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity;

@RunWith(RobolectricTestRunner.class)
public class AdjustToolTest {
    private PhotoEditActivity editor;

    /** Opens a 120x80 photo (left half red, right half blue) in the editor, then the adjust tool. */
    private SubPhotoEditAdjustFragment openAdjust() throws Exception {
        // The canvas is filled blue first; the clip then confines the red fill to columns 0..59,
        // so the left half ends up red.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 60, 80);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("SelectedImageUri", Uri.fromFile(file).toString());
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the polling starts.
        editor = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        // The loading screen must also be gone, so that a background decode is not still working
        // when the adjust button is clicked.
        waitFor(() -> editor.editFragment != null && editor.editFragment.getView() != null && idle());
        editor.findViewById(R.id.editButtonAdjust).performClick();
        // The tool is only usable once its filter manager holds all 13 filters, which is also the
        // tool count the first test asserts.
        waitFor(() -> adjust() != null && adjust().getView() != null
                && adjust().gpuImageGroupFilterManagerPartial.filters.size() == 13 && idle());
        return adjust();
    }

    private SubPhotoEditAdjustFragment adjust() {
        // Returns null once the tool has closed; the back and cancel checks wait for that.
        return (SubPhotoEditAdjustFragment) editor.getSupportFragmentManager().findFragmentByTag("SubPhotoEditAdjust");
    }

    private boolean idle() {
        return editor.loadingContainer.getVisibility() == View.GONE;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs pending main-looper tasks, then sleeps 10 ms so that background threads
        // can progress; 300 rounds give the condition about 3 s.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle and assert turn a timeout into an assertion failure rather than a silent
        // pass.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the tool at position in the tool list and returns the slider it opens. */
    private static SeekBar chooseTool(SubPhotoEditAdjustFragment f, int position) {
        // The RecyclerView only binds holders for visible rows, so scrolling first ensures that
        // findViewHolderForAdapterPosition does not return null.
        f.binding.navRecyclerView.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        f.binding.navRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, f.binding.overlayFragmentContainer.getVisibility());
        EffectListFragment sliders = (EffectListFragment) f.getChildFragmentManager().findFragmentById(R.id.overlayFragmentContainer);
        // Confirms that the panel shown in the overlay edits the filter of the tapped tool, not
        // one left over from an earlier tool.
        assertEquals(f.getToolItems().get(position).filterType, ((BaseGpuFilter) sliders.effect).getFilterType());
        // Relies on the panel's root layout having the SeekBar as its second child.
        return (SeekBar) ((ViewGroup) sliders.getView()).getChildAt(1);
    }

    /** Drags the slider's thumb from its start to the given fraction of its width. */
    private static void drag(SeekBar slider, float fraction) {
        long t = SystemClock.uptimeMillis();
        // The thumb's x is taken inside the padded track: for example, a width of 200 with padding
        // 10 on each side and fraction 0.5 gives 10 + 0.5 × 180 = 100.
        float y = slider.getHeight() / 2f, x = slider.getPaddingLeft()
                + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        // The press lands on the left padding, at progress 0, so that the move alone decides the
        // final progress.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getPaddingLeft(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aSliderMoveSetsItsFilterAndConfirmAddsTheResultToHistory() throws Exception {
        SubPhotoEditAdjustFragment f = openAdjust();
        // One adapter row for each filter the manager loaded.
        assertEquals(13, f.binding.navRecyclerView.getAdapter().getItemCount());
        // After the list is filled, the first tool's slider opens by itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Filter type 1 belongs to the first tool, which the fragment opens once a delayed task
        // runs inside the 600 ms.
        assertEquals(1, ((BaseGpuFilter) f.getCurrentFilter()).getFilterType());

        // Hue: the slider (0..100) maps onto 0..360 degrees; the shader gets radians.
        SeekBar slider = chooseTool(f, 4);
        // Dragging to the middle lands near progress 50; the bounds on the next lines allow for
        // the thumb's offset.
        drag(slider, 0.5f);
        AdjustableFilter hue = (AdjustableFilter) f.getCurrentFilter();
        SingleFloatFilter shader = (SingleFloatFilter) hue.filterSource;
        // For example, progress 50 gives 180 degrees, so the uniform should hold about π, or
        // 3.1416.
        float degrees = slider.getProgress() * 3.6f;
        assertTrue(slider.getProgress() > 30 && slider.getProgress() < 70);
        assertEquals(degrees, shader.value, 0.01f);
        assertEquals(degrees * Math.PI / 180, shader.uniforms.get(shader.valueLocation), 0.001);
        // The active set holds 5 for the tool at position 4, so its entries are not the list
        // positions.
        assertTrue(f.toolNavAdapter.activeTools.contains(5));
        assertTrue(f.hasActiveTools());

        f.binding.subFooter.buttonConfirm.performClick();
        // Two saved URIs means the original photo plus the newly applied version.
        waitFor(() -> editor.editFragment != null && editor.imageRepository.savedUris.size() == 2 && idle());
        // The GPU stand-in leaves pixels unfiltered: the applied image is the photo itself.
        Bitmap applied = editor.decodedBitmap.bitmap;
        assertEquals(120, applied.getWidth());
        // x = 10 lies in the red half and x = 110 in the blue half, on the middle row.
        int left = applied.getPixel(10, 40), right = applied.getPixel(110, 40);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    @Test
    public void backClosesAnUnchangedToolAndCancelAsksBeforeDiscardingChanges() throws Exception {
        SubPhotoEditAdjustFragment f = openAdjust();
        // Nothing was changed yet, so back should close the tool without a prompt.
        editor.onBackPressed();
        waitFor(() -> editor.editFragment != null && adjust() == null);
        // Only the original photo is in the history, so an unchanged tool adds no version.
        assertEquals(1, editor.imageRepository.savedUris.size());

        editor.findViewById(R.id.editButtonAdjust).performClick();
        waitFor(() -> adjust() != null && adjust().getView() != null
                && adjust().gpuImageGroupFilterManagerPartial.filters.size() == 13 && idle());
        // Reopening creates a new fragment, so the earlier reference no longer points at the one
        // on screen.
        f = adjust();
        // Moving the first tool's slider to 0.8 marks a change, and that change is what makes
        // cancel ask first.
        drag(chooseTool(f, 0), 0.8f);
        f.binding.subFooter.buttonCancel.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Discarding closes the tool and leaves the history at its single original entry.
        dialog.findViewById(R.id.button_discard).performClick();
        waitFor(() -> editor.editFragment != null && adjust() == null);
        assertEquals(1, editor.imageRepository.savedUris.size());
    }

    @Test
    public void slidersMapOntoTheFilterRangesAndEachToolGetsItsFilter() {
        // The slider runs from -100 to 100 and maps linearly onto -0.7..0.7: slider 50 gives
        // 50/100 × 0.7 = 0.35, and slider 0 gives 0.
        SliderRange brightness = new SliderRange(-0.7f, 0.7f, 0f, -100f, 100f, 0f);
        assertEquals(0f, brightness.getSliderValue(), 0.001f);
        brightness.setSliderValue(50f);
        assertEquals(0.35f, brightness.scaledValue(), 0.001f);
        assertEquals(50f, brightness.getSliderValue(), 0.001f);
        // With a filter range of 0.5..4 and slider 100, the top end gives the filter maximum, 4.
        SliderRange contrast = new SliderRange(0.5f, 4f, 1.2f, -100f, 100f, 1.2f);
        contrast.setSliderValue(100f);
        assertEquals(4f, contrast.scaledValue(), 0.001f);

        GpuImage gpuImage = new GpuImage(RuntimeEnvironment.getApplication());
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Each listed type must come back from the factory reporting the same type, with a
        // buildable GPU filter.
        for (int type : new int[] {1, 2, 7, 3, 5, 6, 8, 9, 10, 4, 13, 11, 12, 14, 18, 37}) {
            BaseGpuFilter filter = (BaseGpuFilter) EffectFactory.create(type, RuntimeEnvironment.getApplication(), source, gpuImage);
            assertEquals(type, filter.getFilterType());
            assertNotNull(filter.buildFilter());
        }
        // Type 20 produces a Classic effect rather than a BaseGpuFilter, so it is checked apart
        // from the loop.
        assertTrue(EffectFactory.create(20, RuntimeEnvironment.getApplication(), source, gpuImage) instanceof Classic);
        // a type outside 1..29 has the intensity filter from init, and both builders keep to it
        AdjustableFilter fallback = new AdjustableFilter(RuntimeEnvironment.getApplication(), gpuImage, 30);
        assertTrue(fallback.buildFilter() instanceof ScaledIntensityFilter);
        assertTrue(fallback.getOrCreateFilter() instanceof ScaledIntensityFilter);
    }
}
