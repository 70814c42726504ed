package unnamed;

import it.sephiroth.android.library.xtooltip.Tooltip;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs when tooltip number step of the short tour is hidden. Unless the Next button has already
 * put the following tooltip in its place, the tour ends: help counts as closed and the footer
 * goes.
 */
public class TourHiddenCallback implements Function1<Tooltip, Unit> {
    private final BlurSubFragment fragment;
    private final int step;

    public TourHiddenCallback(BlurSubFragment fragment, int step) {
        this.fragment = fragment;
        this.step = step;
    }

    @Override
    public Unit invoke(Tooltip tooltip) {
        if (tooltip == fragment.helpTooltip && fragment.helpFooter != null) {
            AppLogger.INSTANCE.log("Short tour ended at step " + step);
            fragment.helpActive = true;
            fragment.dismissShortTour();
        }
        return Unit.INSTANCE;
    }
}
