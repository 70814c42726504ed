/*
 * Sets up and drives ads and billing from one singleton, starting from built-in defaults that
 * shared preferences and a remote config JSON can override. initAds is the entry point: it loads
 * preferences, builds an AdSettings object through applyConfig and buildPlatforms, and starts the
 * AdMob app-open manager. When a remote read is due, it also fetches remote config; the fetch
 * listener saves the values to preferences and calls refreshAdSettings. showInterstitial and
 * showNativeAdTemplate use only the AdMob source held in adSettings, so they do nothing until
 * applyConfig has run. disableAds is called from the premium checks on the init, fetch and
 * billing-restore paths, and initBilling opens the billing service connection step by step.
 */
package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.android.billingclient.api.BillingClientImpl
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.internal.play_billing.zza
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.helikanonlib.admanager.AdmobAppOpenAdManager

import altezo.photo.editor.photoblur.R

import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds every setting as shared mutable state, so initAds, the fetch listener and the display
 * methods all see the same values.
 */
object AdController {
    /**
     * These ids are read by the factory objects below each time buildPlatforms creates a platform,
     * so a change takes effect on the next rebuild.
     */
    var admobAppId = "YOUR_ADMOB_APP_ID"
    var startAppId = "YOUR_STARTAPP_APP_ID"
    var ironSourceAppKey = "YOUR_IRONSOURCE_APP_KEY"
    var unityGameId = "YOUR_UNITY_GAME_ID"

    val adUtils = AdUtils()

    /**
     * Stays null until applyConfig runs. The display methods reach it through ?. and do nothing
     * while it is null.
     */
    @JvmField var adSettings: AdSettings? = null
    @JvmField var appOpenAdManager: AdmobAppOpenAdManager? = null

    /**
     * Set at the end of initAds even when its body threw. A later call therefore repeats the full
     * setup only while adSettings is still null.
     */
    var initialized = false

    /**
     * Main ad switch. Inside this object only disableAds writes it, and only to false. applyConfig
     * and refreshAdSettings copy it into AdSettings.
     */
    @JvmField var adsEnabled = true
    @JvmField var showAdsInEditingScreens = false
    private var showAdOnStart = false
    private var showAdOnExitActivity = false

    /**
     * Interstitial timing copied into AdSettings: the delay becomes interstitialTimeoutSeconds,
     * and the min and random seconds become the two interval fields.
     */
    private var autoloadInterstitial = true
    private var autoloadInterstitialDelay = 15L
    private var interstitialMinSeconds = 150
    private var interstitialRandomSeconds = 30
    /**
     * Passed to the AdmobAppOpenAdManager constructor in initAds, so a later change does not reach
     * a manager that already exists.
     */
    private var appOpenAdDelay = 30

    var showNativeAd = false
    var nativeAdFrequency = 9
    /**
     * Rotating index into the AdMob native ad list. -1 means no ad has been placed yet, so the
     * first call to showNativeAdTemplate uses index 0.
     */
    private var nativeAdIndex = -1

    /**
     * Passed as the frequency argument of loadAndShowInterstitial.
     */
    private var interstitialFrequency = 3
    /**
     * Applied by showInterstitial only when at least one native ad is loaded; with none loaded, a
     * 30-second limit is used instead.
     */
    private var interstitialCooldown = 300 // seconds
    /**
     * Starts at object creation, so the first cooldown is counted from then.
     * InterstitialTimestampListener resets it when an interstitial closes.
     */
    var lastInterstitialShown = Date()

    private var appOpenAdEnabled = true
    /**
     * initAds repeats its remote-config check only after more than 60 minutes have passed since
     * this time.
     */
    private var lastInitTime = Date()

    /**
     * Default platform list. Each object names a platform, carries an is_active flag and gives a
     * placement id per format. loadPreferences or the fetch listener replace this string, and
     * buildPlatforms parses it.
     */
    private var platformsJson = "[\n" +
            "            {\n" +
            "\t\t\t\t\"format_banner\" : \"YOUR_PLACEMENT_ID\",\n" +
            "\t\t\t\t\"format_interstitial\" : \"YOUR_PLACEMENT_ID\",\n" +
            "\t\t\t\t\"format_mrec\" : \"YOUR_PLACEMENT_ID\",\n" +
            "\t\t\t\t\"format_rewarded\" : \"YOUR_PLACEMENT_ID\",\n" +
            "\t\t\t\t\"is_active\" : false,\n" +
            "\t\t\t\t\"platform\" : \"facebook\"\n" +
            "\t\t\t}, {\n" +
            "\t\t\t\t\"format_banner\" : \"YOUR_ADMOB_BANNER_UNIT_ID\",\n" +
            "\t\t\t\t\"format_interstitial\" : \"YOUR_ADMOB_INTERSTITIAL_UNIT_ID\",\n" +
            "\t\t\t\t\"format_mrec\" : \"YOUR_ADMOB_MREC_UNIT_ID\",\n" +
            "\t\t\t\t\"format_rewarded\" : \"YOUR_ADMOB_REWARDED_UNIT_ID\",\n" +
            "                \"format_open_app_ad\" : \"YOUR_ADMOB_APP_OPEN_UNIT_ID\",\n" +
            "                \"format_native\" : \"YOUR_ADMOB_NATIVE_UNIT_ID\",\n" +
            "\t\t\t\t\"is_active\" : true,\n" +
            "\t\t\t\t\"platform\" : \"admob\"\n" +
            "\t\t\t}, {\n" +
            "\t\t\t\t\"format_banner\" : \"DefaultBanner\",\n" +
            "\t\t\t\t\"format_interstitial\" : \"DefaultInterstitial\",\n" +
            "\t\t\t\t\"format_mrec\" : \"MREC_BANNER\",\n" +
            "\t\t\t\t\"format_rewarded\" : \"DefaultRewardedVideo\",\n" +
            "\t\t\t\t\"is_active\" : true,\n" +
            "\t\t\t\t\"platform\" : \"ironsource\"\n" +
            "\t\t\t}, {\n" +
            "                \"format_banner\" : \"ban\",\n" +
            "                \"format_interstitial\" : \"ins\",\n" +
            "                \"format_mrec\" : \"mrc\",\n" +
            "                \"format_rewarded\" : \"rew\",\n" +
            "                \"is_active\" : true,\n" +
            "                \"platform\" : \"startapp\"\n" +
            "            }, {\n" +
            "\t\t\t\t\"format_banner\" : \"PicsBlurBanner\",\n" +
            "                \"format_interstitial\" : \"PicsBlurInterstitial\",\n" +
            "                \"format_mrec\" : \"NOT_SET\",\n" +
            "                \"format_rewarded\" : \"PicsBlurRewarded\",\n" +
            "                \"is_active\" : true,\n" +
            "\t\t\t\t\"platform\" : \"unityads\"\n" +
            "\t\t\t}\n" +
            "        ]"

    /**
     * Default ordering per format. Each value is a comma-separated list of platform names; a
     * platform gets that format enabled when its name appears in the list, and the same string is
     * passed to setSort.
     */
    private var sortConfigJson = "{\n" +
            "            \"banner\": \"admob,startapp\",\n" +
            "            \"interstitial\": \"ironsource,admob\",\n" +
            "            \"mrec\": \"admob,ironsource,startapp\",\n" +
            "            \"rewarded\": \"ironsource,admob,startapp\"\n" +
            "      }"

    /**
     * Parsed form of sortConfigJson. buildPlatforms parses it again on every rebuild, so it
     * follows changes to the string.
     */
    private var sortConfig: JSONObject = JSONObject(sortConfigJson)
    /**
     * buildPlatforms clears and refills this one list object, and applyConfig and
     * refreshAdSettings then assign it to adSettings.adPlatforms.
     */
    private val adPlatforms = arrayListOf<AdPlatform>()

    private val appUuid = "YOUR_APP_UUID"

    /**
     * Each read uses the current in-memory value as its default, so a key that was never written
     * keeps the built-in value. The keys match the ones the fetch listener writes, which is how
     * remote values are kept across restarts.
     */
    fun loadPreferences(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        showAdOnStart = sharedPreferences.getBoolean("show_ad_on_start", showAdOnStart)
        showAdOnExitActivity = sharedPreferences.getBoolean("show_ad_on_exit_activity", showAdOnExitActivity)

        autoloadInterstitial = sharedPreferences.getBoolean("autoload_interstitial", autoloadInterstitial)
        autoloadInterstitialDelay = sharedPreferences.getLong("autoload_interstitial_delay", autoloadInterstitialDelay)
        interstitialMinSeconds = sharedPreferences.getInt("interstitial_min_seconds", interstitialMinSeconds)
        interstitialRandomSeconds = sharedPreferences.getInt("interstitial_random_seconds", interstitialRandomSeconds)

        platformsJson = sharedPreferences.getString("ad_platforms_json_str", platformsJson).toString()
        sortConfigJson = sharedPreferences.getString("ad_platforms_sort_json_str", sortConfigJson).toString()
        appOpenAdEnabled = sharedPreferences.getBoolean("app_open_ad_enabled", appOpenAdEnabled)
        appOpenAdDelay = sharedPreferences.getInt("appopenad_delay", appOpenAdDelay)
        showAdsInEditingScreens = sharedPreferences.getBoolean("show_ads_in_editing_screens", showAdsInEditingScreens)
        showNativeAd = sharedPreferences.getBoolean("show_native_ad", showNativeAd)
        nativeAdFrequency = sharedPreferences.getInt("native_ad_frequency", nativeAdFrequency)
    }

    /**
     * Has two independent stages. Setup runs on the first call or while adSettings is null; the
     * remote-config check runs on the first call or once more than an hour has passed. Any
     * exception is logged and not rethrown.
     */
    fun initAds(activity: AppCompatActivity) {
        try {
            if (!initialized || adSettings == null) {
                // Load config values from SharedPreferences
                val context = activity.applicationContext
                loadPreferences(context)

                // Make sure User has no premium
                if (BillingManager.isPremium()) {
                    // Runs before applyConfig, so the new AdSettings is created with adsEnabled
                    // already false.
                    disableAds()
                }

                // Must come before the init calls below, which go through adSettings?. and are
                // skipped if it is still null.
                applyConfig(context)
                adSettings?.init(context)

                adSettings?.initActivity(activity)

                // Initialize Ad Managers
                adSettings?.initCanvasAdManagers(activity)

                // appOpenAdManager stays null until this block runs on the main looper. A
                // disableAds call made before then does not reach it, so the manager is made
                // enabled only while ads are on and app-open ads are enabled.
                Handler(Looper.getMainLooper()).post {
                    appOpenAdManager =
                        AdmobAppOpenAdManager(activity, appOpenAdDelay, null, false)
                    appOpenAdManager?.setEnabled(adsEnabled && appOpenAdEnabled)
                }

                // On the first call the remote check below still runs, because initialized is
                // false. On a repeat setup with initialized true, this reset makes the time
                // difference about zero, which skips that check.
                lastInitTime = Date()
            }
            val minDiffInMins = TimeUtils.getDateDiff(Date(), lastInitTime, TimeUnit.MINUTES)
            if (!initialized || minDiffInMins > 60) {
                // Get config prefs from Firebase and save them to prefs but refresh them after 6 hours
                val context: Context = activity.applicationContext
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val lastDateConfigsReadFromFirebaseMillis: Long = sharedPreferences.getLong(
                    "last_date_configs_read_from_firebase", 0)
                // If getDateDiff reports 5 hours since the stored read, no fetch happens; at 6 or
                // more the fetch starts. A stored 0 means no read has been recorded, so a fetch is
                // due.
                val isAfter6Hours: Boolean = if (lastDateConfigsReadFromFirebaseMillis > 0) {
                    val lastDateConfigsReadFromFirebase = Date(lastDateConfigsReadFromFirebaseMillis)
                    TimeUtils.getDateDiff(Date(), lastDateConfigsReadFromFirebase, TimeUnit.HOURS) >= 6
                } else {
                    // configs were never read from Firebase
                    true
                }
                if (isAfter6Hours) {
                    // Setup Remote Config
                    val firebaseCore = FirebaseCore.getInstance()
                    // Called before the component lookup, which casts the registry result.
                    firebaseCore.ensureActive()
                    val remoteConfig: RemoteConfig =
                        (firebaseCore.components.get(RemoteConfigRegistry::class.java) as RemoteConfigRegistry).getDefault()
                    val settingsBuilder = RemoteConfigSettings.Builder()
                    // Six hours is 21600 seconds, used as the minimum fetch interval to match the
                    // six-hour gate above.
                    val minimumFetchInterval = TimeUnit.HOURS.toSeconds(6)
                    if (minimumFetchInterval < 0L) {
                        throw IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. "
                                + minimumFetchInterval + " is an invalid argument")
                    }
                    settingsBuilder.minimumFetchIntervalSeconds = minimumFetchInterval
                    val settings = RemoteConfigSettings(settingsBuilder, null)
                    // Applies the settings on remoteConfig's executor. The fetch starts right
                    // after this without waiting for that task.
                    Tasks.call(remoteConfig.executor, ConfigSettingsTask(remoteConfig, settings, 6))
                    // Registering with the activity ties the listener to the activity's lifecycle
                    // under the Tasks API, so it is removed when the activity stops.
                    remoteConfig.fetchConfig().addOnCompleteListener(activity, RemoteConfigFetchListener(remoteConfig, sharedPreferences, activity))
                }

                // Updated whether or not a fetch was started, so the next check is again at least
                // an hour away.
                lastInitTime = Date()
            }
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
        // Placed after the catch so a failed run still counts as initialized.
        initialized = true
    }

    /**
     * On a successful fetch it parses the "picsblur_configs" JSON, lays each key of its "configs"
     * object over the current value, and saves everything plus a timestamp. The finally block runs
     * whatever the outcome: it checks premium again and rebuilds ad settings from the current
     * fields.
     */
    private class RemoteConfigFetchListener<TResult>(private val remoteConfig: RemoteConfig, private val sharedPreferences: SharedPreferences, private val activity: AppCompatActivity): OnCompleteListener<TResult> {

        override fun onComplete(task: Task<TResult>) {

            try {
                if (task.isSuccessful) {
                    val remoteConfigsJson = remoteConfig.getString("picsblur_configs")
                    val obj = JSONObject(remoteConfigsJson)
                    // Missing or malformed JSON throws here, before any field changes. The catch
                    // logs it, and finally still reapplies the current values.
                    val cObj = obj.getJSONObject("configs")

                    // Each opt call falls back to the current value when the key is missing or
                    // cannot be converted, so a partial config changes only the keys it has.
                    showAdOnStart = cObj.optBoolean("show_ad_on_start", showAdOnStart)
                    showAdOnExitActivity =
                        cObj.optBoolean("show_ad_on_exit_activity", showAdOnExitActivity)

                    autoloadInterstitial =
                        cObj.optBoolean("autoload_interstitial", autoloadInterstitial)
                    autoloadInterstitialDelay =
                        cObj.optLong("autoload_interstitial_delay", autoloadInterstitialDelay)
                    interstitialMinSeconds =
                        cObj.optInt("interstitial_min_seconds", interstitialMinSeconds)
                    interstitialRandomSeconds =
                        cObj.optInt("interstitial_random_seconds", interstitialRandomSeconds)

                    // Stored as the raw string; it is first parsed in refreshAdSettings, where an
                    // unparseable value makes the JSONArray or JSONObject constructor throw.
                    platformsJson = cObj.optString("ad_platforms", platformsJson)
                    sortConfigJson = cObj.optString("ad_platforms_sort", sortConfigJson)
                    appOpenAdEnabled =
                        cObj.optBoolean("app_open_ad_enabled", appOpenAdEnabled)
                    appOpenAdDelay = cObj.optInt("appopenad_delay", appOpenAdDelay)
                    showAdsInEditingScreens = cObj.optBoolean(
                        "show_ads_in_editing_screens",
                        showAdsInEditingScreens
                    )
                    showNativeAd = cObj.optBoolean("show_native_ad", showNativeAd)
                    nativeAdFrequency =
                        cObj.optInt("native_ad_frequency", nativeAdFrequency)

                    // save changes to prefs
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("show_ad_on_start", showAdOnStart)
                    editor.putBoolean("show_ad_on_exit_activity", showAdOnExitActivity)
                    editor.putBoolean("autoload_interstitial", autoloadInterstitial)
                    editor.putLong("autoload_interstitial_delay", autoloadInterstitialDelay)
                    editor.putInt("interstitial_min_seconds", interstitialMinSeconds)
                    editor.putInt("interstitial_random_seconds", interstitialRandomSeconds)
                    editor.putString("ad_platforms_json_str", platformsJson)
                    editor.putString("ad_platforms_sort_json_str", sortConfigJson)
                    editor.putBoolean("app_open_ad_enabled", appOpenAdEnabled)
                    editor.putInt("appopenad_delay", appOpenAdDelay)
                    editor.putBoolean("show_ads_in_editing_screens", showAdsInEditingScreens)
                    editor.putBoolean("show_native_ad", showNativeAd)
                    editor.putInt("native_ad_frequency", nativeAdFrequency)
                    // Read by the six-hour gate in initAds. It is written only after a successful
                    // fetch and parse, so a failed fetch is tried again at the next due check.
                    editor.putLong("last_date_configs_read_from_firebase", Date().time)
                    editor.apply()
                }
            } catch (e: Exception) {
                AppLogger.logError(e)
            } finally {
                // Checked again here so that refreshAdSettings below copies adsEnabled = false if
                // premium is now reported.
                if (BillingManager.isPremium()) {
                    disableAds()
                }

                //reapply
                refreshAdSettings(activity.applicationContext)
            }
        }
    }


    /**
     * Parses both JSON strings, rebuilds adPlatforms, then creates a new AdSettings that replaces
     * any earlier one. Invalid JSON throws JSONException to the caller; initAds catches it.
     */
    fun applyConfig(context: Context) {
        val platforms = JSONArray(platformsJson)
        val sort = JSONObject(sortConfigJson)
        // Passes the freshly parsed sort for enabling formats. buildPlatforms also resets
        // sortConfig from the same string, so the setSort calls below use matching data.
        buildPlatforms(context, platforms, sort)

        val settings = AdSettings()
        settings.testKeywords = mutableListOf("default")
        settings.adsEnabled = adsEnabled
        settings.canLoadInterstitialAgain = autoloadInterstitial
        settings.interstitialTimeoutSeconds = autoloadInterstitialDelay
        settings.interstitialRandomIntervalSeconds = interstitialRandomSeconds
        settings.interstitialMinimumIntervalSeconds = interstitialMinSeconds
        settings.adPlatforms = adPlatforms
        settings.testMode = false
        settings.appId = appUuid
        // Assigned before the sort calls so that they reach this new object through adSettings?.
        adSettings = settings

        //sort
        sortConfig.optString("interstitial", null)?.let { adSettings?.setSort(0, "interstitial", it) }
        sortConfig.optString("banner", null)?.let { adSettings?.setSort(0, "banner", it) }
        sortConfig.optString("rewarded", null)?.let { adSettings?.setSort(0, "rewarded", it) }
        sortConfig.optString("mrec", null)?.let { adSettings?.setSort(0, "mrec", it) }

        adSettings?.adListener = LoggingAdListener()
    }

    /**
     * Unlike applyConfig, this updates the existing AdSettings in place, so the instance initAds
     * set up stays in use. If adSettings is null, it falls back to applyConfig and logs an error.
     */
    fun refreshAdSettings(context: Context) {
        if (adSettings == null) {
            applyConfig(context)
            AppLogger.logError("updateAdManagerFromConstants adManager null error")
            // Returns early because applyConfig has already built the platforms and set sorting.
            return
        }
        val platforms = JSONArray(platformsJson)
        val sort = JSONObject(sortConfigJson)
        buildPlatforms(context, platforms, sort)

        adSettings?.let {
            // overwrite prefs for
            it.adsEnabled = adsEnabled
            it.canLoadInterstitialAgain = autoloadInterstitial
            it.interstitialTimeoutSeconds = autoloadInterstitialDelay
            it.interstitialRandomIntervalSeconds = interstitialRandomSeconds
            it.interstitialMinimumIntervalSeconds = interstitialMinSeconds
            it.adPlatforms = adPlatforms

            sortConfig.optString("interstitial", null)?.let { s -> it.setSort(0, "interstitial", s) }
            sortConfig.optString("banner", null)?.let { s -> it.setSort(0, "banner", s) }
            sortConfig.optString("rewarded", null)?.let { s -> it.setSort(0, "rewarded", s) }
            sortConfig.optString("mrec", null)?.let { s -> it.setSort(0, "mrec", s) }
        }
    }

    /**
     * Installed as the global listener by applyConfig. It logs ad errors with the provider name
     * and ignores closes.
     */
    class LoggingAdListener : AdListener() {
        override fun onAdError(error: AdError, providerName: String?, provider: AdProvider?) {
            AppLogger.log("onError globalInterstitialLoadListener $error >> $providerName, ${provider?.name}")
        }

        override fun onAdClosed(provider: AdProvider?) {
        }
    }


    /**
     * Example: with banner sort "admob,startapp", the admob entry gets bannerEnabled true and the
     * ironsource entry false. contains is a substring test that ignores case. In the default list
     * the facebook entry has is_active false, so it is skipped before the factory lookup.
     */
    fun buildPlatforms(context: Context, platforms: JSONArray, sort: JSONObject) {
        sortConfig = JSONObject(sortConfigJson)
        adPlatforms.clear()
        // getString throws JSONException for a missing format key. The list has already been
        // cleared by then, so it is left empty.
        val sInterstitial = sort.getString("interstitial")
        val sBanner = sort.getString("banner")
        val sRewarded = sort.getString("rewarded")
        val sMrec = sort.getString("mrec")

        // Maps the JSON "platform" value to a factory; each invoke creates a new AdPlatform.
        val platformFactories = mutableMapOf<String, () -> AdPlatform>(
            "admob" to AdmobPlatformFactory,
            "startapp" to StartAppPlatformFactory,
            "ironsource" to IronSourcePlatformFactory,
            "unityads" to UnityAdsPlatformFactory
        )

        for (i in 0 until platforms.length()) {
            val adPlatformJson = platforms.getJSONObject(i)
            val platform = adPlatformJson.getString("platform")
            // An entry without is_active counts as active.
            val isActive = adPlatformJson.optBoolean("is_active", true)
            if (!isActive) continue

            // an unknown platform name stops building the list
            val adPlatform = platformFactories[platform]?.invoke() ?: return

            adPlatform.interstitialEnabled = sInterstitial.contains(platform, ignoreCase = true)
            // Missing placement keys give empty strings.
            val interstitialPlacement = adPlatformJson.optString("format_interstitial", "")
            adPlatform.bannerEnabled = sBanner.contains(platform, ignoreCase = true)
            val bannerPlacement = adPlatformJson.optString("format_banner", "")
            adPlatform.rewardedEnabled = sRewarded.contains(platform, ignoreCase = true)
            val rewardedPlacement = adPlatformJson.optString("format_rewarded", "")
            adPlatform.mrecEnabled = sMrec.contains(platform, ignoreCase = true)
            val mrecPlacement = adPlatformJson.optString("format_mrec", "")

            val nativePlacement = adPlatformJson.optString("format_native", "")
            val openAdPlacement = adPlatformJson.optString("format_open_app_ad", "")
            val adPlacements = AdPlacements(
                "default",
                interstitialPlacement ?: "ins",
                rewardedPlacement ?: "rew",
                bannerPlacement ?: "ban",
                mrecPlacement ?: "mrc",
                nativePlacement ?: "nat",
                openAdPlacement ?: "aoa",
            )
            // Each platform gets one AdPlacements entry named "default" with its per-format ids.
            adPlatform.provider.adPlacements.add(adPlacements)

            adPlatforms.add(adPlatform)
        }

        // Reached only when the loop finishes. The early return on an unknown platform name skips
        // this event.
        if (adPlatforms.size == 0) { // no active ad platform was configured
            val eventValue = "no_ad_platforms" + "_val"
            AnalyticsLogger.logEvent(eventValue, "eventValue", "no_ad_platforms", eventValue,
                AnalyticsHolder.firebaseAnalyticWrapper, "no_ad_platforms")
        }
    }

    /**
     * Reads admobAppId when invoked, not when created, so a changed id applies on the next
     * rebuild; the three factories below work the same way with their own ids.
     */
    private object AdmobPlatformFactory: () -> AdPlatform {
        override operator fun invoke(): AdPlatform {
            return AdPlatform(AdmobSource(admobAppId))
        }
    }
    private object StartAppPlatformFactory : () -> AdPlatform {
        override operator fun invoke(): AdPlatform {
            return AdPlatform(StartAppSource(startAppId))
        }
    }
    private object IronSourcePlatformFactory : () -> AdPlatform {
        override operator fun invoke(): AdPlatform {
            return AdPlatform(IronSourceSource(ironSourceAppKey))
        }
    }
    private object UnityAdsPlatformFactory : () -> AdPlatform {
        override operator fun invoke(): AdPlatform {
            return AdPlatform(UnityAdsSource(unityGameId))
        }
    }
    /**
     * Updates the flag, the live settings and the app-open manager. Nothing is saved, so in a new
     * process adsEnabled starts true again until a premium check calls this.
     */
    fun disableAds() {
        adsEnabled = false
        adSettings?.adsEnabled = false
        appOpenAdManager?.setEnabled(false)
    }
    /**
     * Example: with one native ad loaded and the last interstitial closed 200 seconds ago, 200 <
     * 300, so it returns. With no native ads loaded, the limit is 30 seconds and it goes on.
     * Passing checkCooldown = false skips the timing check. Only the AdMob provider is used.
     */
    fun showInterstitial(activity: AppCompatActivity, checkCooldown: Boolean = true) {
        try {
            if (!adsEnabled) return

            if (checkCooldown) {
                val minDiffInSeconds = TimeUtils.getDateDiff(Date(),
                    lastInterstitialShown, TimeUnit.SECONDS)
                // Despite the name, both limits are in seconds, to match minDiffInSeconds.
                val minDiffMin = if (getNativeAdCount(activity) < 1) 30 else interstitialCooldown
                if (minDiffInSeconds < minDiffMin) return
            }

            // The listener resets lastInterstitialShown only on close, so an ad that errors does
            // not restart the cooldown.
            adSettings?.getSourceById(AdProvider.ADMOB)?.provider?.loadAndShowInterstitial(activity, interstitialFrequency,
                InterstitialTimestampListener(), 0)

        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.logError(e)
        }
    }
    /**
     * Returns true only when an ad was placed in the container. Example with three native ads: the
     * index goes -1 → 0, then 1, 2, and then 3 ≥ size wraps it to 0. If the list shrinks to two
     * while the index is 1, the next index 2 wraps to 0.
     */
    fun showNativeAdTemplate(activity: Activity, nativeAdContainer: ViewGroup, templateSize: String): Boolean {
        if (!adsEnabled) return false

        val admobSource = adSettings?.getSourceById(AdProvider.ADMOB)

        if (admobSource == null) return false

        if (admobSource.provider.getNativeAds(activity).size < 1) return false

        nativeAdIndex = if (nativeAdIndex == -1) 0 else nativeAdIndex + 1
        if (admobSource.provider.getNativeAds(activity).size <= nativeAdIndex) nativeAdIndex = 0

        val ad: NativeAd? = admobSource.provider?.getNativeAd(activity, nativeAdIndex, null, 0)

        if (ad != null) {
            lateinit var template: TemplateView
            lateinit var templateRoot: View
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // templateSize must be one of these three strings; with any other value, template is
            // never assigned, and the apply call below throws
            // UninitializedPropertyAccessException.
            when (templateSize) {
                "unsplash_preview" -> {
                    templateRoot = inflater.inflate(R.layout.admob_native_image_list, null)
                    template = templateRoot.findViewById(R.id.admanager_native_image_list)!!
                }
                "small" -> {
                    templateRoot = inflater.inflate(R.layout.admob_native_small, null)
                    template = templateRoot.findViewById(R.id.admanager_native_small)!!
                }
                "medium" -> {
                    templateRoot = inflater.inflate(R.layout.admob_native_medium, null)
                    template = templateRoot.findViewById(R.id.admanager_native_medium)!!
                }
            }

            val styles = TemplateStyles()
            template.apply {
                setStyles(styles)
                setNativeAd(ad)
            }
            // Clearing first leaves this ad as the container's only child.
            nativeAdContainer.removeAllViews()
            nativeAdContainer.addView(templateRoot)
        }
        return ad != null
    }

    /**
     * Passed to loadAndShowInterstitial; only its close callback updates state.
     */
    private class InterstitialTimestampListener : AdListener() {
        override fun onAdClosed(provider: AdProvider?) {
            lastInterstitialShown = Date()
        }

        override fun onAdError(error: AdError, providerName: String?, provider: AdProvider?) { }
    }
    /**
     * Gives 0 when adSettings, the AdMob source or its list is missing, which makes
     * showInterstitial use its 30-second limit.
     */
    fun getNativeAdCount(activity: AppCompatActivity) = adSettings?.getSourceById(AdProvider.ADMOB)?.provider?.getNativeAds(activity)?.size ?: 0

    /**
     * Installed on BillingManager by initBilling. It restores purchases at most once per six
     * hours, with its timestamp kept under its own key in PrefsHolder.prefs.
     */
    private class PurchaseRestoreTask: PurchaseRestoreCallback {
        override fun restorePurchasesIfDue() {
            // Restore purchases once every 6 hours
            val sharedPreferences = PrefsHolder.prefs
            // get dateParams as millis
            val lastDateAutoRestoredPurchasesMillis = sharedPreferences.getLong(
                "last_date_auto_restore_purchases", 0)
            // A stored 0 means no restore has been recorded, so one is due; otherwise a restore
            // runs after 6 or more hours.
            val shouldRestore: Boolean = if (lastDateAutoRestoredPurchasesMillis > 0) {
                val lastDateAutoRestoredPurchases = Date(
                    lastDateAutoRestoredPurchasesMillis)
                TimeUtils.getDateDiff(Date(), lastDateAutoRestoredPurchases, TimeUnit.HOURS) >= 6
            } else true
            if (shouldRestore) {
                // restore purchases
                BillingManager.restorePurchases()
                // isPremium() is read right after restorePurchases returns. A result that arrives
                // later is not seen here.
                if (BillingManager.isPremium()) {
                    AppLogger.log("Billing > Has Premium = True")
                    disableAds()
                }
                // remember purchase restore time
                val editor = sharedPreferences.edit()
                // Written whether or not premium was found, so the next restore waits six hours
                // either way.
                editor.putLong("last_date_auto_restore_purchases", BillingUtils.currentTimeMillis())
                editor.apply()
            }
        }
    }
    /**
     * Puts the restore callback and a new BillingHelper on BillingManager, creates a
     * BillingClientImpl, then starts its connection. Each path either returns after a successful
     * bindService without calling setupListener, or calls onSetupFinished exactly once with a
     * result.
     */
    fun initBilling(applicationContext: Context) {
        BillingManager.purchaseRestoreCallback = PurchaseRestoreTask()
        BillingManager.billingHelper = BillingHelper(applicationContext, BillingPurchaseListener())
        val billingHelper = BillingManager.billingHelper
        val helperContext = billingHelper.context
        val purchasesUpdatedCallback = PurchasesUpdatedCallback(billingHelper, 26)
        // This check runs after the helper and callback were built; a null context throws
        // IllegalArgumentException out of initBilling, since nothing here catches it.
        if (helperContext == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        billingHelper.billingClient = BillingClientImpl(null, helperContext, purchasesUpdatedCallback)
        val setupListener = BillingSetupListener(billingHelper)
        val billingClient = billingHelper.billingClient as BillingClientImpl
        // When this is true, CONNECTION_VALID is reported and no new bind is made.
        if (billingClient.a()) {
            zza.zza("BillingClient", "Service connection is valid. No need to re-initialize.")
            setupListener.onSetupFinished(BillingResults.CONNECTION_VALID)
        } else {
            val clientState = billingClient.a
            // A value of 1 reports ALREADY_CONNECTING and 3 reports CLIENT_CLOSED; any other value
            // starts a new connection.
            if (clientState == 1) {
                zza.zzb("BillingClient", "Client is already in the process of connecting to billing service.")
                setupListener.onSetupFinished(BillingResults.ALREADY_CONNECTING)
            } else if (clientState == 3) {
                zza.zzb("BillingClient",
                    "Client was already closed and can't be reused. Please create another instance.")
                setupListener.onSetupFinished(BillingResults.CLIENT_CLOSED)
            } else {
                // Set to 1 before the bind attempt and set back to 0 below when no service could
                // be bound.
                billingClient.a = 1
                val receiverManager = billingClient.d
                val purchasesReceiver = receiverManager.receiver as PurchasesReceiver
                val receiverContext = receiverManager.context as Context
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                // The registered flag keeps a receiver object from being registered twice.
                if (!purchasesReceiver.registered) {
                    receiverContext.registerReceiver(purchasesReceiver.manager.receiver as PurchasesReceiver, filter)
                    purchasesReceiver.registered = true
                }
                zza.zza("BillingClient", "Starting in-app billing setup.")
                billingClient.g = BillingServiceConnection(billingClient, setupListener)
                // The intent is limited to the Play Store package; only the first service that
                // queryIntentServices returns is used.
                val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                intent.setPackage("com.android.vending")
                val services: List<ResolveInfo>? = billingClient.e.packageManager.queryIntentServices(intent, 0)
                if (services != null && !services.isEmpty()) {
                    val serviceInfo: ServiceInfo? = services[0].serviceInfo
                    if (serviceInfo != null) {
                        val packageName = serviceInfo.packageName
                        val name = serviceInfo.name
                        // Binding goes ahead only when the resolved service belongs to
                        // com.android.vending and has a class name.
                        if ("com.android.vending" == packageName && name != null) {
                            val componentName = ComponentName(packageName, name)
                            // Copies the query intent and sets the exact component found, and adds
                            // the library version extra from the client.
                            val bindIntent = Intent(intent)
                            bindIntent.component = componentName
                            bindIntent.putExtra("playBillingLibraryVersion", billingClient.b)
                            // When bindService returns true, the connection outcome arrives later
                            // through the BillingServiceConnection assigned above.
                            if (billingClient.e.bindService(bindIntent, billingClient.g, 1)) {
                                zza.zza("BillingClient", "Service was bonded successfully.")
                                return
                            }
                            zza.zzb("BillingClient", "Connection to Billing service is blocked.")
                        } else {
                            zza.zzb("BillingClient", "The device doesn't have valid Play Store.")
                        }
                    }
                }
                // Reached when no service was found, the service was not the Play Store's, or
                // bindService returned false; each case ends by reporting BILLING_UNAVAILABLE.
                billingClient.a = 0
                zza.zza("BillingClient", "Billing service unavailable on device.")
                setupListener.onSetupFinished(BillingResults.BILLING_UNAVAILABLE)
            }
        }
    }
}
