package unnamed

import android.view.View
import it.sephiroth.android.library.xtooltip.Tooltip

/**
 * Runs when the tour's brush tooltip hides: unless the tour was closed, the last tooltip points at
 * the hold-to-compare button; when that one hides (or the tour was closed) the tour ends.
 */
class TooltipHiddenListener(
    private val fragment: SubPhotoEditAdjustFragment,
    private val tooltips: Array<String>,
) : (Tooltip) -> Unit {
    override fun invoke(hidden: Tooltip) {
        if (fragment.isVisible && !fragment.tooltipDismissed) {
            fragment.tooltip = TooltipFactory.createTooltip(fragment.requireActivity().applicationContext,
                fragment.binding.buttonDisableEffect, tooltips[2], Tooltip.Gravity.LEFT)
                .doOnHidden { endTour() }
        } else {
            endTour()
        }
    }

    private fun endTour() {
        fragment.binding.footerHelpShortTour.root.visibility = View.GONE
        fragment.tooltipShowing = false
    }
}
