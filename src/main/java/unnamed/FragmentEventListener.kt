package unnamed

import android.graphics.Bitmap
import android.view.View
import altezo.photo.editor.photoblur.R
import altezo.photo.editor.photoblur.customviews.BlurFrameLayout
import altezo.photo.editor.photoblur.customviews.CanvasBlur
import com.xw.repo.BubbleSeekBar

/**
 * The adjust tool's listener for the tool list (a tapped tool opens its sliders), the brush size
 * slider, the canvas's stroke history and the image container's history and export callbacks.
 */
class FragmentEventListener(private val fragment: SubPhotoEditAdjustFragment) :
    BlurFrameLayout.RedoUndoListener, BubbleSeekBar.OnProgressChangedListener, CanvasBlur.CanvasBlurListener {

    /** Opens the sliders of the tool at position over the tool list, closing the brush panel. */
    fun onToolSelected(position: Int) {
        val binding = fragment.binding
        val tool = fragment.toolItems[position]
        fragment.currentTool = tool
        fragment.currentFilter = fragment.gpuImageGroupFilterManagerPartial.filters.first { it.filterType == tool.filterType }
        AnalyticsLogger.logEvent("adjust_frg_select_${StringUtils.filterName(tool.filterType)}")
        if (binding.overlayBrushViewsContainer.visibility == View.VISIBLE) {
            binding.buttonEraserToggleBrushViewsContainer.performClick()
        }
        binding.subOverlayOptionsContainer.root.visibility = View.GONE
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.overlayFragmentContainer, EffectListFragment.newInstance(fragment.currentFilter))
            .commit()
        binding.overlayFragmentContainer.visibility = View.VISIBLE
    }

    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val size = fragment.brushSizeSeekbarConvert.toValue(progressFloat).toInt()
        fragment.binding.partImageContainerAdjust.setLayersStrokeWidth(size)
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    /** On release, with "remember brush" on, the value is kept for the next time. */
    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            val size = fragment.brushSizeSeekbarConvert.toValue(progressFloat).toInt()
            PrefsHolder.prefs.edit().putInt("brush_size", size).apply()
        }
    }

    override fun onStrokeFinished() {}

    /** Strokes, undo and redo change what is applied, so the premium notice is checked again. */
    override fun onHistoryChanged(canUndo: Boolean, canRedo: Boolean) = fragment.setPreventSSViewVisibility()

    override fun onUndo() {}

    override fun onRedo() {}

    override fun onClear() {}

    override fun onDone() {}

    /** The effect layer for bitmap: the filter stack rendered over it. */
    override fun buildResult(paintBrush: PaintBrush?, bitmap: Bitmap): Bitmap? {
        fragment.gpuImagePartial.setImage(bitmap)
        fragment.gpuImageGroupFilterManagerPartial.updateMergedFilters()
        return fragment.gpuImagePartial.renderBitmap()
    }

    override fun getBitmapAt(i: Int): Bitmap = fragment.decodedBitmapWithSizes.bitmap
}
