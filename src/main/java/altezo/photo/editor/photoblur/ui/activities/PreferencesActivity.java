package altezo.photo.editor.photoblur.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;

import altezo.photo.editor.photoblur.R;
import unnamed.PrefsHolder;

/**
 * Settings: the app language (read by attachBaseContext of MainActivity and PhotoEditActivity, so
 * it applies from their next start) and "remember brush".
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Light preference text on the app's dark background.
        getTheme().applyStyle(R.style.ThemeOverlay_MaterialComponents_Dark, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preferencesContainer, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // "System default" ("") is stored as no "language" at all, which is what
            // attachBaseContext reads as "keep the system locale".
            getPreferenceManager().setPreferenceDataStore(new PreferenceDataStore() {
                @Override
                public void putString(String key, String value) {
                    if (value.isEmpty()) {
                        PrefsHolder.prefs.edit().remove(key).apply();
                    } else {
                        PrefsHolder.prefs.edit().putString(key, value).apply();
                    }
                }

                @Override
                public String getString(String key, String defValue) {
                    return PrefsHolder.prefs.getString(key, defValue);
                }

                @Override
                public void putBoolean(String key, boolean value) {
                    PrefsHolder.prefs.edit().putBoolean(key, value).apply();
                }

                @Override
                public boolean getBoolean(String key, boolean defValue) {
                    return PrefsHolder.prefs.getBoolean(key, defValue);
                }
            });
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
