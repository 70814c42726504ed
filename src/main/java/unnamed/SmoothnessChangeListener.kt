package unnamed

import android.graphics.BlurMaskFilter
import com.xw.repo.BubbleSeekBar

/** The brush smoothness slider: sets the blur of the brush edges (and keeps it when remembered). */
class SmoothnessChangeListener(private val fragment: SubPhotoEditAdjustFragment) : BubbleSeekBar.OnProgressChangedListener {
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val smoothness = fragment.smoothnessSeekbarConvert.toValue(progressFloat)
        fragment.binding.partImageContainerAdjust.setLayersBlur(smoothness, BlurMaskFilter.Blur.NORMAL)
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            PrefsHolder.prefs.edit().putFloat("brush_smoothness", smoothness).apply()
        }
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {}
}
