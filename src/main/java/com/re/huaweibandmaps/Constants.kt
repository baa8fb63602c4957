/*
 * Gathers the app's fixed values in one singleton object: string keys for preferences, intent
 * extras and broadcasts, request codes, delays, unit-conversion factors, the catalog of supported
 * watches and the locales offered for the interface. It holds no mutable state. Every member is
 * either a compile-time constant or a list built once, when the object is first accessed.
 */
package com.re.huaweibandmaps

import com.re.huaweibandmaps.model.Watch
import java.io.File
import java.util.Locale

object Constants {
    const val DEFAULT_IMAGE_SIZE = 120
    const val PACKAGE = "com.re.huaweibandmaps"
    const val EXTRA_CONFIGURATION = "EXTRA_CONFIGURATION"
    /**
     * Begins with the platform separator, so on Android the value is "/user_configuration.json"
     * and can be appended straight to a directory path without adding a slash.
     */
    val CONFIGURATION_FILE_PATH = File.separator + "user_configuration.json"
    const val INTRODUCTION_FINISHED_KEY = "INTRODUCTION_FINISHED_KEY"
    const val NEED_TO_SHOW_REVIEW_POPUP = "NEED_TO_SHOW_REVIEW_POPUP"

    /**
     * The first entry is the ASCII hyphen-minus. The other eleven are single characters written as
     * Unicode escapes.
     */
    val DASHES = listOf(
            "-",
            "\u1806",
            "\u2010",
            "\u2011",
            "\u2012",
            "\u2013",
            "\u2014",
            "\u2015",
            "\u207b",
            "\u208b",
            "\u2212",
            "\uFE58"
    )

    /**
     * Multiply a length in feet by this to get meters, e.g. 100 ft × 0.3048 = 30.48 m. It is
     * declared as a Float, unlike the Double kilometer factor further down.
     */
    const val FEET_TO_METERS = .3048f

    const val NOTIFICATION_CLEAR_DELAY = 500L

    const val APP_STARTUP_TIMES = "APP_STARTUP_TIMES"

    const val FEEDBACK_POPUP_MIN_ACCESS = 2
    const val DEVELOPER_MAIL = "developer@mail.example"

    const val PRIVACY_POLICY_URL = "https://developer.example/apps/privacy"

    const val IDPURCHASE = "unlock_features"

    const val CHANNEL_ID = "huawei_band_maps"

    /**
     * PACKAGE and the suffix are joined at compile time with no separator between them, so the
     * value is "com.re.huaweibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER"; the same applies to
     * the other PACKAGE-prefixed actions.
     */
    const val BROADCAST_INTENT_ACTION_TEST_RECEIVER = PACKAGE + "BROADCAST_INTENT_ACTION_TEST_RECEIVER"
    const val BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK = PACKAGE + "BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK"
    const val BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF = PACKAGE + "BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF"
    /**
     * The two request codes differ (1 and 2), so a returning result can be told apart by its code.
     */
    const val INTRODUCTION_FINISHED_REQUEST_CODE = 1
    const val NOTIFICATION_ACCESS_CHANGE_REQUEST_CODE = 2
    /**
     * 15000 ms, i.e. 15 seconds.
     */
    const val PROBLEM_SOLVER_WAIT_MILLIS: Long = 15000

    const val DOT_ICON = "\u25CF"

    /**
     * Each entry pairs a model value and a display name with two drawable resource ids. Several
     * models reuse the same pair of drawables, so only the enum value, which is distinct in every
     * entry, identifies a model.
     */
    val WATCH_MODELS_LIST = listOf(
            Watch(Watch.Model.HUAWEIWATCHGT2, "Huawei Watch GT2 / Pro", R.drawable.huawei_gt, R.drawable.gt_front),
            Watch(Watch.Model.HUAWEIWATCHFIT, "Huawei Watch Fit", R.drawable.honor_watch_es_sbies, R.drawable.huawei_watch_fit_front),
            Watch(Watch.Model.HUAWEIWATCHGT, "Huawei Watch GT", R.drawable.huawei_gt, R.drawable.gt_front),
            Watch(Watch.Model.HUAWEIGT2E, "Huawei Watch GT2e", R.drawable.gt2e, R.drawable.gt2efront),
            Watch(Watch.Model.HUAWEIWATCH, "Huawei Watch", R.drawable.huawei_gt, R.drawable.gt_front),
            Watch(Watch.Model.HUAWEIBAND4, "Huawei Band 4", R.drawable.huawei_band_3_pro, R.drawable.band_3_pro_front),
            Watch(Watch.Model.HUAWEIBAND3, "Huawei Band 2/3", R.drawable.huawei_band_3_pro, R.drawable.band_3_pro_front),
            Watch(Watch.Model.HONORWATCHGS, "Honor Watch GS", R.drawable.honorwatchgs, R.drawable.gt_front),
            Watch(Watch.Model.HONORWATCH, "Honor Watch", R.drawable.huawei_gt, R.drawable.gt_front),
            Watch(Watch.Model.HONORWATCHES, "Honor Watch ES", R.drawable.honor_watch_es_sbies, R.drawable.huawei_watch_fit_front),
            Watch(Watch.Model.HONORMAGICWATCH2, "Honor Magic Watch 2", R.drawable.huawei_gt, R.drawable.gt_front),
            Watch(Watch.Model.HONORBAND6, "Honor Band 6", R.drawable.honor_band_4, R.drawable.honor_band_4_front),
            Watch(Watch.Model.HONORBAND5, "Honor Band 5 ", R.drawable.honor_band_4, R.drawable.honor_band_4_front),
            Watch(Watch.Model.HONORBAND4, "Honor Band 4", R.drawable.honor_band_4, R.drawable.honor_band_4_front),
            Watch(Watch.Model.HONORBAND3, "Honor Band 3", R.drawable.honor_band_4, R.drawable.honor_band_4_front),
            Watch(Watch.Model.HUAWEIBAND6, "Huawei Band 6", R.drawable.honor_watch_es_sbies, R.drawable.huawei_watch_fit_front),
    )

    const val MODELS_DIRECTORY_PATH = "models"
    const val NEW_MODELS_DIRECTORY_PATH = "new_models"
    /**
     * Declared as a Char rather than a String, so it fits APIs that take a single-character
     * delimiter.
     */
    const val MODELS_NAME_SEPARATOR = '$'

    const val LOGGLY_TOKEN = "YOUR_LOGGLY_TOKEN"

    const val REBIND_NOTIFICATION_LISTENER_ACTION = "REBIND_NOTIFICATION_LISTENER_ACTION"

    const val BROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED = PACKAGE + "BROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED"
    const val BROADCAST_LOCALE_CHANGED_RECEIVER = "BROADCAST_LOCALE_CHANGED_RECEIVER"
    const val BROADCAST_LOCALE_CHANGED_LOCALE_KEY = "BROADCAST_LOCALE_CHANGED_LOCALE_KEY"
    const val EXTRA_WATCH_SELECTED_RESULT = "EXTRA_WATCH_SELECTED_RESULT"
    const val LOCALE_LANGUAGE_KEY = "LOCALE_LANGUAGE_KEY"
    const val LOCALE_COUNTRY_KEY = "LOCALE_COUNTRY_KEY"

    const val GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps"

    const val MAX_IMAGE_PERCENTAGE_RESULT = 35.0
    const val CLIP_TRANSPARENT_STEP = 1
    const val MAX_WALK_VELOCITY = 15

    /**
     * Multiply kilometers by this to get miles, e.g. 5 km × 0.621371 ≈ 3.107 mi. Combined with
     * MILES_TO_FEET, 1 km ≈ 0.621371 × 5280 ≈ 3280.8 ft.
     */
    const val KILOMETERS_TO_MILES = 0.621371
    const val MILES_TO_FEET = 5280

    /**
     * Seventeen ascending steps: every 10 up to 50, every 100 up to 500, every 1000 up to 5000,
     * then one jump to 10000.
     */
    val METERS_LIST = arrayOf(0, 10, 20, 30, 40, 50, 100, 200, 300, 400, 500, 1000, 2000, 3000, 4000, 5000, 10000)
    /**
     * The plain Latin abbreviation is the last entry here and in kilometersSymbols; the other
     * entries are written as Unicode escapes.
     */
    val milesSymbols = arrayListOf(
            "\u092e\u0940\u0932",
            "mil",
            "\u0e44\u0e21\u0e25\u0e4c",
            "\u043c\u043b",
            "\u043c\u0438\u043b.",
            "mi"
    )
    val kilometersSymbols = arrayListOf(
            "\u056f\u0574",
            "\u0915\u093f\u0970\u092e\u093f\u0970",
            "\u0e01\u0e21.",
            "\u043a\u043c",
            "\u043a\u043c",
            "\u03c7\u03bb\u03bc.",
            "\u10d9\u10db",
            "\u1782.\u1798",
            "\u0e81\u0ea1",
            "\u516c\u91cc",
            "km"
    )
    /**
     * Nine locales, with Locale("pt", "br") as a regional variant next to plain "pt". Java's
     * Locale constructor upper-cases the country, so it equals a locale built with "BR".
     */
    val LOCALES = arrayListOf<Locale>(
            Locale("it"),
            Locale("en"),
            Locale("es"),
            Locale("de"),
            Locale("fr"),
            Locale("pt"),
            Locale("pt", "br"),
            Locale("pl"),
            Locale("ru")
    )
}
