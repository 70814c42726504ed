/*
 * Robolectric tests that drive the main screen, the premium screen and the settings screen through
 * their real views. Each test builds an activity, clicks buttons, feeds permission and activity
 * results through the shadow activity, and checks which activities were started and with which
 * extras. The started helper drains the shadow's queue of started intents, so tests call it to
 * throw away earlier launches before checking the next one. launch marks the intro as already
 * shown in PrefsHolder.prefs before MainActivity is built, then drains whatever its start
 * launched.
 */
package altezo.photo.editor.photoblur.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.introactivities.AppIntroActivity;
import unnamed.AdController;
import unnamed.BillingManager;
import unnamed.PrefsHolder;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, used for the cache folder, permission grants and string
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only passed along as a string extra and compared, so nothing has to exist behind this URI.
     */
    private final Uri photo = Uri.parse("content://media/external/images/media/7");

    /** Class names of the activities started so far, oldest first. */
    private static List<String> started(Activity activity) {
        // getNextStartedActivity pops the most recent intent first, so each one is inserted at the
        // front to give oldest-first order.
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents such as ACTION_PICK have no component and are recorded by their
            // action instead.
            names.add(0, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    private MainActivity launch() {
        // Without this key MainActivity starts AppIntroActivity, as the first test shows. apply()
        // updates the in-memory value at once, so the activity built next already sees it.
        PrefsHolder.prefs.edit().putBoolean("is_app_intro_slider_showed", true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards launches made while the activity was created, so a test's assertions see only
        // what its own clicks cause.
        started(activity);
        return activity;
    }

    /**
     * The editor receives the URI as the string extra "SelectedImageUri", not as intent data, so
     * it is compared as a string.
     */
    private static void assertOpensEditor(Activity activity, Uri uri) {
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(uri.toString(), edit.getStringExtra("SelectedImageUri"));
    }

    @Test
    public void firstLaunchOpensIntroAndPremiumAndClearsTempFolder() throws Exception {
        // A leftover file in the imagesPicsBlur cache folder; the start is expected to empty that
        // folder.
        File old = new File(new File(app.getCacheDir(), "imagesPicsBlur"), "version1.jpg");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Popping from the for-result queue does not remove the intent from the plain started
        // queue, which is why the premium screen still appears in the list below.
        IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BuyPremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(130, premium.requestCode);
        assertEquals(List.of(AppIntroActivity.class.getName(), BuyPremiumActivity.class.getName()), started(activity));
        // The folder may be emptied off the main thread, so the check polls up to 50 times at 20
        // ms, about one second, before failing.
        for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(20);
        assertFalse(old.exists());
    }

    @Test
    public void galleryPickOpensEditorAndCancelStays() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.buttonGallery).performClick();
        // Without the permission the first click only asks for it. The same request code 121 is
        // then used for the pick request.
        assertEquals(121, shadow.getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The test delivers the permission result by hand so that the activity goes on to the pick
        // request.
        activity.onRequestPermissionsResult(121, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(121, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Clears the pick intent from the plain started queue so the next check sees only what the
        // result causes.
        started(activity);
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the user on the main screen, and nothing is started.
        assertEquals(List.of(), started(activity));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertOpensEditor(activity, photo);
    }

    @Test
    public void cameraPhotoOpensEditor() throws Exception {
        // FileProvider caches its roots statically; each test has its own temp folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Launched after the cache is cleared, so the provider resolves its paths against this
        // test's folders.
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.buttonCamera).performClick();
        // Like the gallery button, the first click only asks for the permission.
        assertEquals(122, shadow.getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, a second click goes straight to the capture intent; no permission result
        // is delivered by hand here.
        activity.findViewById(R.id.buttonCamera).performClick();
        IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(122, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("altezo.photo.editor.photoblur.fileprovider", output.getAuthority());
        // The activity creates the target file before starting the camera, and the capture writes
        // into it through the EXTRA_OUTPUT URI.
        File file = new File(activity.imagePicker.currentPhotoPath);
        assertTrue(file.exists());
        started(activity);
        // The camera result carries no data. The editor is opened with a file URI for the path the
        // activity prepared.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertOpensEditor(activity, Uri.fromFile(file));
    }

    @Test
    public void sharedImageOpensEditorOnCreateAndOnNewIntent() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        // Other launches from the start may also be queued, so only the editor's presence is
        // checked.
        assertTrue(started(controller.get()).contains(PhotoEditActivity.class.getName()));
        // A text/plain share and a VIEW intent both start nothing; only an image share goes on to
        // the editor.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, photo));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, photo));
        assertEquals(List.of(), started(controller.get()));
        // Reuses the first image share, now arriving through onNewIntent on the running activity.
        controller.newIntent(send);
        assertOpensEditor(controller.get(), photo);
    }

    @Test
    public void chosenLanguageAppliesOnNextStart() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferencesActivity.SettingsFragment fragment = (PreferencesActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.preferencesContainer);
        ListPreference language = fragment.findPreference("language");
        // Three entry values, the first of them empty.
        assertEquals(List.of("", "en", "de"), List.of(language.getEntryValues()).stream().map(Object::toString).toList());
        language.setValue("de");
        // A MainActivity built after the change reads the stored language, so its gallery button
        // shows the German resource text.
        assertEquals("Galerie", ((Button) launch().findViewById(R.id.buttonGallery)).getText().toString());
        language.setValue("");
        // Choosing the empty value removes the key instead of storing an empty string.
        assertFalse(PrefsHolder.prefs.contains("language"));
    }

    @Test
    public void buyingIsRefusedAndUserStaysNonPremium() {
        BuyPremiumActivity activity = Robolectric.buildActivity(BuyPremiumActivity.class).setup().get();
        activity.findViewById(R.id.buttonBuyPremium).performClick();
        // Buying fails with a toast. The user is not made premium, ads stay on and the screen
        // stays open until the close button is pressed.
        assertEquals(app.getString(R.string.premium_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.INSTANCE.isPremium());
        assertTrue(AdController.adsEnabled);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.buttonClosePremium).performClick();
        assertTrue(activity.isFinishing());
    }
}
