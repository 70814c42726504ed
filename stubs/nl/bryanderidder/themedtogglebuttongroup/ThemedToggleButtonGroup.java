/*
 * Stand-in for nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup (no registry
 * here serves it). A row of ThemedButtons of which exactly one is selected; a tap on a button or
 * selectButton(id) selects it and unselects the others.
 */
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemedToggleButtonGroup extends LinearLayout {
    public ThemedToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectButton(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ThemedButton) {
                getChildAt(i).setSelected(getChildAt(i).getId() == id);
            }
        }
    }
}
