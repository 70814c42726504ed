/*
 * Serves as the app's start screen: it sends an image picked from the gallery, taken with the
 * camera or shared from another app to PhotoEditActivity, passing the image Uri as a string under
 * the "SelectedImageUri" bundle key. Taps go through onClick, which logs an analytics event and
 * then opens a screen or asks imagePicker to start a pick. The results of a pick come back through
 * onRequestPermissionsResult and onActivityResult, which read the path and Uri stored on
 * imagePicker. State is shared through static holders: the app-open ad manager's suppressed flag
 * is cleared before a pick and set again whenever a result arrives, and premium status decides
 * whether ads are hidden and whether the purchase screen opens at launch.
 */
package altezo.photo.editor.photoblur.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.introactivities.AppIntroActivity;

import java.io.File;
import java.util.Locale;

import unnamed.AdController;
import unnamed.AnalyticsHolder;
import unnamed.AnalyticsLogger;
import unnamed.AppLogger;
import unnamed.BillingManager;
import unnamed.AnalyticsEvent;
import unnamed.ImageRepository;
import unnamed.ImagePicker;
import unnamed.MediaScanListener;
import unnamed.PrefsHolder;
import unnamed.PremiumClickListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    //region fields
    public ImagePicker imagePicker;
    /**
     * Built in onCreate, then cleared and set to null on a background thread, so it can already be
     * null at any later point.
     */
    public ImageRepository imageCache;
    public AppCompatButton galleryButton;
    public AppCompatButton cameraButton;
    public RelativeLayout adContainer;
    public AppCompatImageView settingsButton;
    public AppCompatImageView premiumButton;
    public LottieAnimationView premiumAnimation;
    //endregion



    public final void handleIntent(Intent intent) {
        // Acts only on ACTION_SEND with an image MIME type. Any other action, a null type, or a
        // share without EXTRA_STREAM is ignored. Called for the launching intent in onCreate and
        // for later ones in onNewIntent.
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
            AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
            AnalyticsLogger.logEventWithValue("open_image_from_share_intent",
                    AnalyticsLogger.formatEventValue(analytics, "open_image_from_share_intent", "_val", "eventValue"),
                    analytics, "open_image_from_share_intent");
            // getParcelableExtra returns null when the sender put no stream extra, which is why
            // the check below is needed.
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (imageUri != null) {
                openPhotoEditor(imageUri, "SelectedImageUri");
            }
        }
    }


    /**
     * Open photo editor with specified source image
     *
     * @param imageUri - source image
     */
    public void openPhotoEditor(Uri imageUri, String bundleKey) {
        // imageUri must be non-null because of the toString call below, and every caller in this
        // class checks for that first. The Uri travels in the bundle as its string form, not as a
        // Parcelable.
        AdController.adSettings.showAdBeforeEdit(this, null, null, 0);
        Intent intent = new Intent(this, PhotoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(bundleKey, imageUri.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Does nothing for non-premium users. It never turns ads back on or shows the container again,
     * so once hidden the container stays gone for this instance. It runs in both onCreate and
     * onResume.
     */
    public final void hideAds() {
        if (BillingManager.INSTANCE.isPremium()) {
            AdController.adSettings.adsEnabled = false;
            adContainer.setVisibility(View.GONE);
        }
    }

    //region override
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdController.INSTANCE.initAds(this);


        this.imagePicker = new ImagePicker(this);

        //get views
        this.galleryButton = this.findViewById(R.id.buttonGallery);
        this.cameraButton = this.findViewById(R.id.buttonCamera);
        this.adContainer = this.findViewById(R.id.mrecContainer);
        this.settingsButton = this.findViewById(R.id.buttonSettings);
        this.premiumButton = this.findViewById(R.id.buttonPremiumSubscription);
        this.premiumAnimation = this.findViewById(R.id.lottiePremiumSubscription);

        //set click listeners
        this.galleryButton.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        this.premiumButton.setOnClickListener(this);

        // The animation gets its own listener, so its taps never reach onClick.
        this.premiumAnimation.setOnClickListener(new PremiumClickListener(this));

        this.imageCache = new ImageRepository(getApplicationContext(), "imagesPicsBlur");

        // The clear runs off the main thread. Once the thread finishes the field is null, so later
        // code here cannot use imageCache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageCache.clear();
                imageCache = null;
            }
        }).start();

        // The intro screen starts when the flag is missing or false. onCreate keeps running
        // underneath it, so the share intent and premium checks below still run on that launch.
        if (!PrefsHolder.prefs.getBoolean("is_app_intro_slider_showed", false)) {
            Intent intent = new Intent(this, AppIntroActivity.class);
            startActivity(intent);
        }
        handleIntent(getIntent());

        //check if user has bought the premium and hide ads if so
        hideAds();

        //suppressed app open ad while this activity open
        if (AdController.adsEnabled) {
            // Suppression is set only when ads are enabled and the user is not premium. The empty
            // catch swallows any exception, such as a NullPointerException when appOpenAdManager
            // has not been set.
            if (!BillingManager.INSTANCE.isPremium())
                try {
                    AdController.appOpenAdManager.suppressed = true;
                } catch (Exception e) {
                    //no action required
                }
        }

        // Every launch by a non-premium user logs show_premium_onappopen and opens
        // BuyPremiumActivity with request code 130. onActivityResult handles 130 only through the
        // suppression update at its end.
        if (!BillingManager.INSTANCE.isPremium()) {
            AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
            String eventValue = AnalyticsLogger.formatEventValue(analytics, "show_premium_onappopen", "_val", "eventValue");
            Bundle eventBundle = new Bundle();
            eventBundle.putString("show_premium_onappopen", eventValue);
            analytics.logEvent("show_premium_onappopen", eventBundle);
            Intent intent = new Intent(this, BuyPremiumActivity.class);
            startActivityForResult(intent, 130);
        }

    }


    @Override
    public void onNewIntent(Intent intent) {
        // Repeats ad setup and intent handling for an intent delivered to an existing instance.
        // getIntent() is not replaced here, so it still returns the original intent.
        super.onNewIntent(intent);
        AdController.INSTANCE.initAds(this);
        handleIntent(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 121: gallery, 122: camera
        if (requestCode != 121) {
            // Only the first permission's result is checked. An empty grantResults array, which
            // the platform can deliver when a request is interrupted, opens nothing, and other
            // request codes are ignored.
            if (requestCode == 122 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.openCamera();
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagePicker.openGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // 121: gallery, 122: camera
        if (requestCode == 121 || requestCode == 122) {
            Uri imageUri = null;
            if (resultCode == RESULT_OK) {
                if (requestCode == 121 && imageReturnedIntent != null) {
                    imageUri = imageReturnedIntent.getData();
                    this.imagePicker.imageUri = imageUri;
                } else if (requestCode == 122) {
                    // For the camera the result intent is not read. The stored currentPhotoPath
                    // becomes a file Uri and is handed to the media scanner so the new photo is
                    // indexed. A null path here would throw inside the File constructor.
                    this.imagePicker.imageUri = Uri.fromFile(new File(this.imagePicker.currentPhotoPath));
                    MediaScannerConnection.scanFile(this.imagePicker.activity,
                            new String[]{this.imagePicker.currentPhotoPath}, null, MediaScanListener.INSTANCE);
                    imageUri = this.imagePicker.imageUri;
                }
            }
            // A cancelled pick, or a gallery result with a null intent, opens no editor. The
            // suppression reset below runs either way.
            if (imageUri != null) {
                this.openPhotoEditor(imageUri, "SelectedImageUri");
            }
        }

        // Runs for every request code, including 130 from the premium screen. It sets suppression
        // back on after onClick cleared it for a pick, and failures are logged rather than
        // rethrown.
        try {
            AdController.appOpenAdManager.suppressed = true;
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        // A saved language code is applied before the base context is attached, so resources load
        // in that locale. With no saved value the device locale is kept.
        String language = PrefsHolder.prefs.getString("language", null);
        if (language != null) {
            Locale locale = new Locale(language);
            Configuration configuration = base.getResources().getConfiguration();
            // Below API 24 the existing resources are updated in place. From API 24 on, a new
            // context is built from the changed configuration and attached instead. Both branches
            // also change the JVM-wide default locale.
            if (Build.VERSION.SDK_INT < 24) {
                Locale.setDefault(locale);
                configuration.setLocale(locale);
                base.getResources().updateConfiguration(configuration, base.getResources().getDisplayMetrics());
            } else {
                Locale.setDefault(locale);
                configuration.setLocale(locale);
                base = base.createConfigurationContext(configuration);
            }
            super.attachBaseContext(base);

        } else {
            super.attachBaseContext(base);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        //check if user has bought the premium and hide ads if so
        hideAds();

        // Called after hideAds, so adsEnabled is already false for premium users when the banner
        // is requested, and it repeats on every resume.
        AdController.adSettings.loadBanner(this, adContainer);
    }

    //endregion

    @Override
    public void onClick(View view) {
        Intent intent;
        AnalyticsEvent analytics;
        String eventValue;
        Bundle eventBundle;

        // Switching on R.id values needs them to be compile-time constants. Ids not listed here
        // fall through and do nothing.
        switch (view.getId()) {
            case R.id.buttonPremiumSubscription:

                analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                eventValue = AnalyticsLogger.formatEventValue(analytics, "click_dashboard_premium", "_val", "eventValue");
                eventBundle = new Bundle();
                eventBundle.putString("click_dashboard_premium", eventValue);
                analytics.logEvent("click_dashboard_premium", eventBundle);
                intent = new Intent(this, BuyPremiumActivity.class);
                startActivityForResult(intent, 130);
                break;
            case R.id.buttonSettings:

                analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                eventValue = AnalyticsLogger.formatEventValue(analytics, "click_dashboard_settings", "_val", "eventValue");
                eventBundle = new Bundle();
                eventBundle.putString("click_dashboard_settings", eventValue);
                analytics.logEvent("click_dashboard_settings", eventBundle);
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                break;
            case R.id.buttonCamera:
                try {
                    // Suppression is cleared before leaving for the camera, and onActivityResult
                    // sets it again when the result comes back.
                    AdController.appOpenAdManager.suppressed = false;
                } catch (Exception e) {
                    AppLogger.INSTANCE.logError(e);
                }

                analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                AnalyticsLogger.logEventWithValue("click_dashboard_camera",
                        AnalyticsLogger.formatEventValue(analytics, "click_dashboard_camera", "_val", "eventValue"),
                        analytics, "click_dashboard_camera");
                this.imagePicker.openCamera();

                break;
            case R.id.buttonGallery:

                try {
                    AdController.appOpenAdManager.suppressed = false;
                } catch (Exception e) {
                    AppLogger.INSTANCE.logError(e);
                }

                analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                AnalyticsLogger.logEventWithValue("click_dashboard_gallery",
                        AnalyticsLogger.formatEventValue(analytics, "click_dashboard_gallery", "_val", "eventValue"),
                        analytics, "click_dashboard_gallery");
                // The event is logged before the gallery opens, so a pick that is cancelled or
                // denied permission still counts as a click.
                this.imagePicker.openGallery();

                break;
        }
    }
}
