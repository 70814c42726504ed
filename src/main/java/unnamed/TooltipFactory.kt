/*
 * Builds an xtooltip on an anchor view with the given offsets and text, shows it at once, and
 * returns it so callers can add a hidden callback.
 */
package unnamed

import android.content.Context
import android.view.View
import it.sephiroth.android.library.xtooltip.Tooltip

/** Builds and shows the help tooltips of the editing tools. */
object TooltipFactory {
    /**
     * Also gives Java callers overloads that leave both offsets at 0.
     */
    @JvmOverloads
    fun createTooltip(
        context: Context,
        anchor: View,
        text: String,
        gravity: Tooltip.Gravity,
        xOffset: Int = 0,
        yOffset: Int = 0
    ): Tooltip {
        val tooltip = Tooltip.Builder(context)
            .anchor(anchor, xOffset, yOffset)
            .text(text)
            .create()
        tooltip.show(anchor, gravity)
        return tooltip
    }
}
