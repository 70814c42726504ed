/*
 * Checks the intro screens: two Next clicks reach the third page and hide Next, the shown flag
 * stays unset until Done, and Done both finishes the intro and sets the flag. A MainActivity built
 * afterwards must not start AppIntroActivity, so the flag is what keeps the intro from being shown
 * again.
 */
package altezo.photo.editor.photoblur.ui.introactivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.MainActivity;
import unnamed.PrefsHolder;

@RunWith(RobolectricTestRunner.class)
public class AppIntroActivityTest {

    @Test
    public void doneAfterThePagesIsRememberedAndIntroNotShownAgain() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        View next = intro.findViewById(R.id.buttonIntroNext);
        next.performClick();
        next.performClick();
        assertEquals(intro.getString(R.string.intro_title_3),
                ((TextView) intro.findViewById(R.id.textViewIntroTitle)).getText().toString());
        assertEquals(View.GONE, next.getVisibility());
        // Paging alone stores nothing; only Done marks the intro as seen.
        assertFalse(PrefsHolder.prefs.getBoolean("is_app_intro_slider_showed", false));
        intro.findViewById(R.id.buttonIntroDone).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(PrefsHolder.prefs.getBoolean("is_app_intro_slider_showed", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every started intent is checked here, so implicit intents without a component would fail
        // this loop.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(AppIntroActivity.class.getName(), i.getComponent().getClassName());
        }
    }
}
