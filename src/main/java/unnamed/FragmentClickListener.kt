package unnamed

import android.view.View

/**
 * Clicks of the adjust tool's brush and tour buttons: 0 brush toggle, 1 erase toggle (each puts
 * the canvas in its mode and shows or hides the brush options), 2 closes the tour, 3 moves on to
 * its next tooltip.
 */
class FragmentClickListener(private val fragment: SubPhotoEditAdjustFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0, 1 -> {
                fragment.binding.partImageContainerAdjust.canvasBlur.eraseMode = action == 1
                fragment.updateBottomPanel(action)
            }
            2 -> {
                fragment.tooltipDismissed = true
                fragment.tooltip?.dismiss()
            }
            else -> fragment.tooltip?.dismiss()
        }
    }
}
