package unnamed

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import altezo.photo.editor.photoblur.R

/** The adjust tool's help menu: the short tour item starts the tooltip tour. */
class HelpMenuListener(private val fragment: SubPhotoEditAdjustFragment, private val menuId: Int) :
    PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.menuShortTour) return false
        AnalyticsLogger.logEvent("adjust_frg_show_short_tour")
        fragment.showTooltips()
        return true
    }
}
