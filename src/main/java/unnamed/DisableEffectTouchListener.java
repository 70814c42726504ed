package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** While the button is held, the effect layer is hidden and the original photo shows. */
public class DisableEffectTouchListener implements View.OnTouchListener {
    private final BlurSubFragment fragment;

    public DisableEffectTouchListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AnalyticsLogger.logEvent("blur_frg_show_diff");
        }
        return fragment.blurImageContainer.handleTouchVisibility(event);
    }
}
