package unnamed

import android.graphics.Shader
import android.view.View

/**
 * The slider changes of the adjust tool's EffectListFragment. While a slider is dragged the whole
 * stack is previewed on the GL surface; on release the stack is rendered into the effect layer the
 * brush paints from, and the tool counts as used.
 */
class EffectListListener(
    private val listFragment: EffectListFragment,
    private val fragment: SubPhotoEditAdjustFragment,
) : EffectChangeListener {
    override fun onPreviewStart(`object`: Any?, effectConfig: EffectParameterChange, triggersRandomize: Boolean) {
        fragment.binding.glSurfaceViewContainer.visibility = View.VISIBLE
        fragment.gpuImageForPreview.clear()
        fragment.gpuImageForPreview.setImage(fragment.decodedBitmapWithSizes.bitmap)
    }

    override fun onPreviewUpdate(`object`: Any?, effectConfig: EffectParameterChange, triggersRandomize: Boolean) {
        listFragment.effect.findProperty(effectConfig.key).setValue(effectConfig.value)
        fragment.gpuImageForPreview.setFilter(fragment.gpuImageGroupFilterManagerPartial.buildFilter(true))
    }

    override fun onValueSet(`object`: Any?, effectConfig: EffectParameterChange, triggersRandomize: Boolean) {
        listFragment.effect.findProperty(effectConfig.key).setValue(effectConfig.value)
    }

    override fun onCommit(`object`: Any?, effectConfig: EffectParameterChange, triggersRandomize: Boolean) {
        listFragment.effect.findProperty(effectConfig.key).setValue(effectConfig.value)
        fragment.binding.glSurfaceViewContainer.visibility = View.GONE
        fragment.gpuImageForPreview.clear()

        val gpuImage = fragment.gpuImagePartial
        gpuImage.setImage(fragment.decodedBitmapWithSizes.bitmap)
        fragment.gpuImageGroupFilterManagerPartial.updateMergedFilters()
        val effectBitmap = gpuImage.renderBitmap()!!
        fragment.currentEffectBitmap = effectBitmap
        val container = fragment.binding.partImageContainerAdjust
        container.setImageBitmapWithShader(effectBitmap, listFragment.effect, fragment.currentTool?.effectItem, Shader.TileMode.CLAMP)
        // The first change covers the whole photo; the brush panel then erases or restores it.
        if (!container.canUndo()) container.canvasBlur.setApplyAll(true)

        fragment.toolNavAdapter.activeTools.add((listFragment.effect as BaseGpuFilter).filterType)
        fragment.toolNavAdapter.notifyDataSetChanged()
        fragment.updateControlVisibility()
        fragment.setPreventSSViewVisibility()
    }

    override fun onParameterSelected(effectConfig: EffectParameterChange) {}
}
