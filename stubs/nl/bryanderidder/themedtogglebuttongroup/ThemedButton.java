/*
 * Stand-in for nl.bryanderidder.themedtogglebuttongroup.ThemedButton (no registry here serves
 * it). A text button inside ThemedToggleButtonGroup: tapping it selects it in its group; the
 * selected one is drawn filled.
 */
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class ThemedButton extends AppCompatTextView {
    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? 0xFFFF4081 : Color.TRANSPARENT);
        setTextColor(selected ? Color.WHITE : Color.LTGRAY);
    }

    @Override
    public boolean performClick() {
        if (getParent() instanceof ThemedToggleButtonGroup) {
            ((ThemedToggleButtonGroup) getParent()).selectButton(getId());
        }
        return super.performClick();
    }
}
