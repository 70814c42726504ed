package unnamed

import com.xw.repo.BubbleSeekBar

/** The brush opacity slider: sets the alpha of every brush layer (and keeps it when remembered). */
class OpacityChangeListener(private val fragment: SubPhotoEditAdjustFragment) : BubbleSeekBar.OnProgressChangedListener {
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val alpha = fragment.opacitySeekbarConvert.toValue(progressFloat).toInt()
        fragment.binding.partImageContainerAdjust.setLayersAlpha(alpha)
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            PrefsHolder.prefs.edit().putInt("brush_opacity", alpha).apply()
        }
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {}
}
