package unnamed

import com.xw.repo.BubbleSeekBar

/** The brush distance slider: sets how far the cursor sits from the finger (kept when remembered). */
class DistanceChangeListener(private val fragment: SubPhotoEditAdjustFragment) : BubbleSeekBar.OnProgressChangedListener {
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val distance = fragment.distanceSeekbarConvert.toValue(progressFloat)
        fragment.binding.partImageContainerAdjust.setCursorRadius(distance)
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            PrefsHolder.prefs.edit().putFloat("brush_cursor", distance).apply()
        }
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {}
}
