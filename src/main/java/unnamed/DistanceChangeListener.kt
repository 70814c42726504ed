package unnamed

import com.xw.repo.BubbleSeekBar

/** The brush distance slider: sets how far the cursor sits from the finger. */
class DistanceChangeListener(private val fragment: SubPhotoEditAdjustFragment) : BubbleSeekBar.OnProgressChangedListener {
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val distance = fragment.distanceSeekbarConvert.toValue(progressFloat)
        fragment.binding.partImageContainerAdjust.setCursorRadius(distance)
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    /** On release, with "remember brush" on, the value is kept for the next time. */
    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            val distance = fragment.distanceSeekbarConvert.toValue(progressFloat)
            PrefsHolder.prefs.edit().putFloat("brush_cursor", distance).apply()
        }
    }
}
