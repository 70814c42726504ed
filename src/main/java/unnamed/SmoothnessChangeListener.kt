package unnamed

import android.graphics.BlurMaskFilter
import com.xw.repo.BubbleSeekBar

/** The brush smoothness slider: sets the blur of the brush edges. */
class SmoothnessChangeListener(private val fragment: SubPhotoEditAdjustFragment) : BubbleSeekBar.OnProgressChangedListener {
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val smoothness = fragment.smoothnessSeekbarConvert.toValue(progressFloat)
        fragment.binding.partImageContainerAdjust.setLayersBlur(smoothness, BlurMaskFilter.Blur.NORMAL)
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    /** On release, with "remember brush" on, the value is kept for the next time. */
    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            val smoothness = fragment.smoothnessSeekbarConvert.toValue(progressFloat)
            PrefsHolder.prefs.edit().putFloat("brush_smoothness", smoothness).apply()
        }
    }
}
