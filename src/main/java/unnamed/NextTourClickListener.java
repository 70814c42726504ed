package unnamed;

import android.view.View;

import altezo.photo.editor.photoblur.R;
import it.sephiroth.android.library.xtooltip.Tooltip;

/**
 * Moves the short tour on: after the photo come the effects list and the hold-to-compare
 * button; after the last tooltip, Next ends the tour.
 */
public class NextTourClickListener implements View.OnClickListener {
    private final BlurSubFragment fragment;
    private int step = 0;

    public NextTourClickListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tooltip current = fragment.helpTooltip;
        step++;
        if (step <= 2) {
            View anchor = step == 1 ? fragment.effectsRecyclerView : fragment.disableEffectButton;
            int text = step == 1 ? R.string.blur_screen_tools_tooltip_text : R.string.blur_screen_show_original_tooltip_text;
            fragment.helpTooltip = TooltipFactory.INSTANCE.createTooltip(fragment.requireActivity().getApplicationContext(),
                    anchor, fragment.getString(text), step == 1 ? Tooltip.Gravity.TOP : Tooltip.Gravity.LEFT);
            fragment.helpTooltip.doOnHidden(new TourHiddenCallback(fragment, step));
        }
        current.dismiss();
    }
}
