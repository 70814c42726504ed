package unnamed

import com.xw.repo.BubbleSeekBar

/** The brush opacity slider: sets the alpha of every brush layer. */
class OpacityChangeListener(private val fragment: SubPhotoEditAdjustFragment) : BubbleSeekBar.OnProgressChangedListener {
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val alpha = fragment.opacitySeekbarConvert.toValue(progressFloat).toInt()
        fragment.binding.partImageContainerAdjust.setLayersAlpha(alpha)
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    /** On release, with "remember brush" on, the value is kept for the next time. */
    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            val alpha = fragment.opacitySeekbarConvert.toValue(progressFloat).toInt()
            PrefsHolder.prefs.edit().putInt("brush_opacity", alpha).apply()
        }
    }
}
