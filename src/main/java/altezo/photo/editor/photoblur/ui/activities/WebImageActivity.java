package altezo.photo.editor.photoblur.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import altezo.photo.editor.photoblur.R;

/**
 * Asks for the address of an image on the web; OK returns it (extra "imageUrl") to the blur
 * tool. No rewarded ad runs here, so "watched_rewarded" is false.
 */
public class WebImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_image);
        EditText address = findViewById(R.id.editTextImageUrl);
        Button ok = findViewById(R.id.buttonWebImageOk);
        ok.setOnClickListener(v -> {
            String url = address.getText().toString().trim();
            if (url.isEmpty()) {
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("imageUrl", url).putExtra("watched_rewarded", false));
            finish();
        });
    }
}
