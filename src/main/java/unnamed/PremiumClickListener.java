package unnamed;

import android.view.View;

import altezo.photo.editor.photoblur.ui.activities.MainActivity;

/** The premium animation on the main screen does what the premium button does. */
public class PremiumClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public PremiumClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(activity.premiumButton);
    }
}
