/*
 * Tests the ad and billing singletons: the ad platform list built from JSON stored in preferences,
 * remote config reads limited to every six hours, the interstitial cooldown, and purchase restores
 * with their effect on ads. AdController keeps its state in static fields, so reset restores them
 * before each test. storeSays plays the store's answer by calling the billing client's purchases
 * listener directly, and then idles the main looper so its follow-up work runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.helikanonlib.admanager.AdmobAppOpenAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /**
     * One hour in milliseconds; the six-hour limits are checked at one hour (not due) and seven
     * hours (due).
     */
    private static final long HOUR = 3600_000L;
    private SharedPreferences prefs;

    /**
     * AdController's non-final static field values as captured on the first reset in this JVM,
     * written back before each test.
     */
    private static Map<Field, Object> fresh;

    @Before
    public void reset() throws Exception {
        // AdController is one object for every test in this JVM: start each test as a fresh process.
        if (fresh == null) {
            fresh = new HashMap<>();
            for (Field field : AdController.class.getDeclaredFields()) {
                field.setAccessible(true);
                // Final fields are skipped because Field.set would throw on them.
                if (!Modifier.isFinal(field.getModifiers())) fresh.put(field, field.get(null));
            }
        }
        for (Map.Entry<Field, Object> entry : fresh.entrySet()) entry.getKey().set(null, entry.getValue());
        // Set explicitly on top of the restored values, so every test starts uninitialised, with
        // no settings and with ads on, whatever the capture held.
        AdController.INSTANCE.setInitialized(false);
        AdController.adSettings = null;
        AdController.adsEnabled = true;
        prefs = PrefsHolder.prefs;
        storeSays(0); // the store lists no purchase
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null log message into "null" instead of throwing.
            if (String.valueOf(item.msg).contains(text)) return true;
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean appOpenAdsEnabled() throws Exception {
        Field enabled = AdmobAppOpenAdManager.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // Reads the private flag of the app-open ad manager that AdController holds.
        return enabled.getBoolean(AdController.appOpenAdManager);
    }

    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Test code alone plays the store's answer to the app's purchases listener (the stand-in never sends one). */
    private static void storeSays(int code, String... purchaseJson) throws Exception {
        List<Purchase> purchases = new ArrayList<>();
        for (String json : purchaseJson) {
            // Each purchase is built from its JSON with an empty signature.
            purchases.add(new Purchase(json, ""));
        }
        BillingManager.INSTANCE.getBillingHelper().getBillingClient().d.listener.onPurchasesUpdated(new BillingResult(code, ""), purchases);
        // Lets the main-thread work caused by the answer run before the caller asserts.
        idle();
    }

    @Test
    public void startingTheAppBuildsAdsAndFindsNoBilling() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        List<AdPlatform> platforms = AdController.adSettings.adPlatforms;
        // Four platforms follow from the stored default JSON.
        assertEquals(4, platforms.size()); // the inactive facebook entry is skipped
        assertEquals(AdProvider.ADMOB, platforms.get(0).provider.type);
        assertTrue(platforms.get(0).interstitialEnabled);
        assertFalse(platforms.get(2).interstitialEnabled); // startapp is not in "ironsource,admob"
        // No MREC view is added to the main screen's container.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.mrecContainer)).getChildCount());
        assertTrue(appOpenAdsEnabled());

        // no remote values: the fetch time is not stored
        assertEquals(0, prefs.getLong("last_date_configs_read_from_firebase", 0));

        BillingClientImpl client = BillingManager.INSTANCE.getBillingHelper().getBillingClient();
        assertFalse(client.a());
        assertEquals(0, client.a);
        // The billing setup result is only visible through this log line.
        assertTrue(logged("Billing setup finished: 3"));
        assertFalse(BillingManager.INSTANCE.isPremium());
        // Asking to buy while billing is unavailable returns false and leaves the user
        // non-premium.
        assertFalse(BillingManager.INSTANCE.purchasePremium(main));
        assertFalse(BillingManager.INSTANCE.isPremium());
    }

    @Test
    public void platformsFromJson() {
        // unityads has no is_active key yet is kept, inactive admob is dropped, and the list keeps
        // JSON order. The sort JSON enables each ad type only for the names it lists, and the
        // empty "mrec" enables it for none.
        prefs.edit().putString("ad_platforms_json_str", "[{\"platform\":\"unityads\"},"
                + "{\"platform\":\"admob\",\"is_active\":false},{\"platform\":\"startapp\",\"is_active\":true}]")
                .putString("ad_platforms_sort_json_str",
                        "{\"banner\":\"startapp\",\"interstitial\":\"unityads\",\"mrec\":\"\",\"rewarded\":\"startapp,unityads\"}")
                .commit();
        AdController.INSTANCE.initAds(activity());
        List<AdPlatform> platforms = AdController.adSettings.adPlatforms;
        assertEquals(2, platforms.size());
        AdPlatform unity = platforms.get(0), startApp = platforms.get(1);
        assertEquals(AdProvider.UNITYADS, unity.provider.type);
        assertTrue(unity.interstitialEnabled && unity.rewardedEnabled && !unity.bannerEnabled && !unity.mrecEnabled);
        assertTrue(!startApp.interstitialEnabled && startApp.rewardedEnabled && startApp.bannerEnabled);
        // A dropped provider cannot be looked up in the settings.
        assertNull(AdController.adSettings.getSourceById(AdProvider.ADMOB));

        // nothing active: the missing platforms are reported to analytics
        prefs.edit().putString("ad_platforms_json_str", "[{\"platform\":\"admob\",\"is_active\":false}]").commit();
        // The flag is cleared so that the second initAds rebuilds the settings from the new JSON.
        AdController.INSTANCE.setInitialized(false);
        AdController.INSTANCE.initAds(activity());
        assertTrue(AdController.adSettings.adPlatforms.isEmpty());
        assertTrue(logged("no_ad_platforms_val"));
    }

    @Test
    public void malformedPlatformJsonIsLoggedAndRetriedOnNextCall() {
        prefs.edit().putString("ad_platforms_json_str", "[{\"platform\":").commit();
        AppCompatActivity activity = activity();
        AdController.INSTANCE.initAds(activity);
        // Parsing fails, so no settings are set and the exception is logged.
        assertNull(AdController.adSettings);
        assertTrue(logged("JSONException"));

        prefs.edit().putString("ad_platforms_json_str", "[{\"platform\":\"admob\"}]").commit();
        // Called again without clearing the flag, so the failed parse left the controller
        // uninitialised.
        AdController.INSTANCE.initAds(activity);
        assertEquals(1, AdController.adSettings.adPlatforms.size());
    }

    @Test
    public void remoteConfigIsReadAtMostEvery6Hours() {
        RemoteConfig config = ((RemoteConfigRegistry) FirebaseCore.getInstance().components.get(RemoteConfigRegistry.class)).getDefault();
        // A remote value that sets the native ad frequency to 5.
        config.activated.put("picsblur_configs", "{\"configs\":{\"native_ad_frequency\":5}}");
        long oneHourAgo = System.currentTimeMillis() - HOUR;
        prefs.edit().putLong("last_date_configs_read_from_firebase", oneHourAgo).commit();
        AppCompatActivity activity = activity();
        AdController.INSTANCE.initAds(activity);
        idle();
        // Read one hour ago, under six hours, so no read happens: the frequency keeps the value it
        // had (9 here), and the stored time is unchanged.
        assertEquals(9, AdController.INSTANCE.getNativeAdFrequency());
        assertEquals(oneHourAgo, prefs.getLong("last_date_configs_read_from_firebase", 0));

        prefs.edit().putLong("last_date_configs_read_from_firebase", System.currentTimeMillis() - 7 * HOUR).commit();
        AdController.INSTANCE.setInitialized(false);
        AdController.INSTANCE.initAds(activity);
        idle();
        // Seven hours exceed the limit, so the remote 5 is applied, stored in preferences and the
        // read time is refreshed.
        assertEquals(5, AdController.INSTANCE.getNativeAdFrequency());
        assertEquals(5, prefs.getInt("native_ad_frequency", 0));
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_date_configs_read_from_firebase", 0) < HOUR);

        // a read that fails leaves no fetch time, so the next check fetches again
        config.activated.put("picsblur_configs", "{}");
        prefs.edit().remove("last_date_configs_read_from_firebase").commit();
        AdController.INSTANCE.setInitialized(false);
        AdController.INSTANCE.initAds(activity);
        idle();
        assertEquals(0, prefs.getLong("last_date_configs_read_from_firebase", 0));
        // Clears the remote value so later tests in this JVM see none.
        config.activated.clear();
    }

    /** An AdMob source that has the given native ads and shows each interstitial asked for. */
    private static class ShowingSource extends AdSource {
        /**
         * Counts interstitials shown.
         */
        int shown;
        final List<NativeAd> nativeAds = new ArrayList<>();

        ShowingSource() {
            super(AdProvider.ADMOB, "app");
        }

        @Override
        public void loadAndShowInterstitial(AppCompatActivity activity, int frequency, AdListener listener, int group) {
            shown++;
            // Closes at once, so the closing path runs immediately after each show.
            listener.onAdClosed(type);
        }

        @Override
        public List<NativeAd> getNativeAds(Activity activity) {
            return nativeAds;
        }
    }

    @Test
    public void interstitialKeepsToItsCooldown() {
        ShowingSource source = new ShowingSource();
        AdController.adSettings = new AdSettings();
        AdController.adSettings.adPlatforms.add(new AdPlatform(source));
        AppCompatActivity activity = activity();
        // With no native ads loaded, the template is not shown.
        assertFalse(AdController.INSTANCE.showNativeAdTemplate(activity, new FrameLayout(activity), "small"));

        // 10 s ago is inside the 30 s cooldown, so nothing is shown; 40 s ago is outside it, so
        // one is shown.
        AdController.INSTANCE.setLastInterstitialShown(new Date(System.currentTimeMillis() - 10_000));
        AdController.INSTANCE.showInterstitial(activity, true);
        assertEquals(0, source.shown); // 30 s without native ads

        AdController.INSTANCE.setLastInterstitialShown(new Date(System.currentTimeMillis() - 40_000));
        AdController.INSTANCE.showInterstitial(activity, true);
        assertEquals(1, source.shown);
        AdController.INSTANCE.showInterstitial(activity, true); // closing it restarted the clock
        assertEquals(1, source.shown);

        // A null entry is enough to make the native ad list non-empty.
        source.nativeAds.add(null); // with a native ad loaded the cooldown is 300 s
        AdController.INSTANCE.setLastInterstitialShown(new Date(System.currentTimeMillis() - 100_000));
        // 100 s is inside the 300 s cooldown, so again nothing is shown.
        AdController.INSTANCE.showInterstitial(activity, true);
        assertEquals(1, source.shown);

        // With ads disabled, no interstitial is shown.
        AdController.adsEnabled = false;
        AdController.INSTANCE.showInterstitial(activity, false);
        assertEquals(1, source.shown);
    }

    @Test
    public void purchaseRestoreEvery6HoursAndPremiumTurnsAdsOff() throws Exception {
        long oneHourAgo = System.currentTimeMillis() - HOUR;
        prefs.edit().putLong("last_date_auto_restore_purchases", oneHourAgo).commit();
        // Restored one hour ago, under six hours, so the restore is not due and the time stays.
        BillingManager.INSTANCE.getPurchaseRestoreCallback().restorePurchasesIfDue();
        assertEquals(oneHourAgo, prefs.getLong("last_date_auto_restore_purchases", 0));

        // A purchase with purchaseState 0 makes the user premium.
        storeSays(0, "{\"purchaseState\":0}");
        assertTrue(BillingManager.INSTANCE.isPremium());
        prefs.edit().putLong("last_date_auto_restore_purchases", System.currentTimeMillis() - 7 * HOUR).commit();
        // Seven hours ago is due, so the restore runs, refreshes the time and, with the user
        // premium, turns ads off.
        BillingManager.INSTANCE.getPurchaseRestoreCallback().restorePurchasesIfDue();
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_date_auto_restore_purchases", 0) < HOUR);
        assertFalse(AdController.adsEnabled);

        // Ads are switched back on to check that the start turns them off again for a premium
        // user.
        AdController.adsEnabled = true;
        // configs read an hour ago: no fetch, so only the start can turn the app-open ads off
        prefs.edit().putLong("last_date_configs_read_from_firebase", System.currentTimeMillis() - HOUR).commit();
        AdController.INSTANCE.initAds(activity());
        idle();
        assertFalse(AdController.adsEnabled);
        assertFalse(AdController.adSettings.adsEnabled);
        // The start turns off the global flag, the settings' flag and the app-open ads.
        assertFalse(appOpenAdsEnabled());

        // An empty purchase list takes premium away again.
        storeSays(0); // the store no longer lists the purchase
        assertFalse(BillingManager.INSTANCE.isPremium());
    }
}
