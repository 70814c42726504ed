package altezo.photo.editor.photoblur.ui.introactivities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import altezo.photo.editor.photoblur.R;
import unnamed.PrefsHolder;

/**
 * The first-launch intro: a few pages stepped through with Next. Done (on any page) marks the intro
 * as completed, so MainActivity no longer opens it; leaving with Back shows it again next launch.
 */
public class AppIntroActivity extends AppCompatActivity {
    private static final int[] TITLES = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3};
    private static final int[] TEXTS = {R.string.intro_text_1, R.string.intro_text_2, R.string.intro_text_3};

    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        findViewById(R.id.buttonIntroNext).setOnClickListener(v -> showPage(page + 1));
        findViewById(R.id.buttonIntroDone).setOnClickListener(v -> {
            PrefsHolder.prefs.edit().putBoolean("is_app_intro_slider_showed", true).apply();
            finish();
        });
        showPage(0);
    }

    private void showPage(int page) {
        this.page = page;
        ((TextView) findViewById(R.id.textViewIntroTitle)).setText(TITLES[page]);
        ((TextView) findViewById(R.id.textViewIntroText)).setText(TEXTS[page]);
        ((TextView) findViewById(R.id.textViewIntroPage)).setText((page + 1) + " / " + TITLES.length);
        findViewById(R.id.buttonIntroNext).setVisibility(page < TITLES.length - 1 ? View.VISIBLE : View.GONE);
    }
}
