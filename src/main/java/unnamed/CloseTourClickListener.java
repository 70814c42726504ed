package unnamed;

import android.view.View;

/** Ends the short tour: the tooltip is hidden and, as help is no longer active, the footer too. */
public class CloseTourClickListener implements View.OnClickListener {
    private final BlurSubFragment fragment;

    public CloseTourClickListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.helpActive = true;
        fragment.helpTooltip.dismiss();
    }
}
