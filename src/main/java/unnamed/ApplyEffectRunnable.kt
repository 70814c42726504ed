package unnamed

import android.widget.Toast
import altezo.photo.editor.photoblur.R

/**
 * The UI steps of a person (0) or background (3) detection: stage 0 shows the loading screen,
 * stage 1 replays the found mask as brush strokes and flashes them, or says nothing was found.
 */
class ApplyEffectRunnable(private val thread: SubPhotoEditAdjustFragment.ApplyEffectThread, private val stage: Int) : Runnable {
    override fun run() {
        val activity = thread.activity!!
        if (stage == 0) {
            activity.showLoading()
            return
        }
        val fragment = thread.fragment!!
        activity.hideLoading()
        if (!fragment.isVisible) return
        val container = fragment.binding.partImageContainerAdjust
        if (thread.succeeded && thread.resultBitmap != null) {
            // The mask is painted in brush mode, so erase mode is left first.
            if (container.canvasBlur.eraseMode) {
                fragment.binding.toggleButtonBrush.callOnClick()
                fragment.binding.toggleGroup.selectButton(R.id.toggleButtonBrush)
            }
            container.replayBitmap(thread.resultBitmap, thread.filterType)
            if (!container.canvasBlur.alphaToggled) {
                fragment.fadeTransition!!.target = container.canvasBlur
                container.canvasBlur.startAnimation(fragment.fadeTransition!!.showAnimation)
            }
            fragment.setPreventSSViewVisibility()
        } else {
            val notFound = if (thread.filterType == 0) R.string.no_found_person_detection else R.string.no_found_background_detection
            Toast.makeText(activity, activity.getString(notFound), Toast.LENGTH_SHORT).show()
        }
    }
}
