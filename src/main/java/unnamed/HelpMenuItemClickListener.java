/*
 * Handles the help popup's items: the short-tour item starts the fragment's tour, and every other
 * item opens a dialog with the help text and one OK button that only closes it.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import altezo.photo.editor.photoblur.R;

/** The help menu: the short tour, or a page of help text. */
public class HelpMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final BlurSubFragment fragment;

    public HelpMenuItemClickListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menuShortTour) {
            BlurSubFragment.showShortTour(fragment);
        } else {
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.help_menu_help)
                    .setMessage(R.string.blur_help_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        // Returning true reports the click as handled for each item, including ones other than the
        // tour.
        return true;
    }
}
