/*
 * Hosts the main screen and ties together setup, permission prompts, billing and configuration
 * persistence. onCreate applies the stored locale, then either launches the introduction or runs
 * initialConfigurations; when the introduction returns OK, initialConfigurations runs and any
 * chosen watch goes into the ConfigurationViewModel. Every configuration the ViewModel emits is
 * broadcast locally and saved as JSON. Billing connects in onCreate and on each resume, and a
 * finished purchase marks the activity licensed.
 */
package com.re.huaweibandmaps

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.Purchase
import com.re.huaweibandmaps.fragments.MainFragment
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.Watch
import com.re.huaweibandmaps.services.BillingListener
import com.re.huaweibandmaps.services.BillingService
import com.re.huaweibandmaps.services.NotificationListener
import com.snatik.storage.Storage
import java.util.Locale

class MainActivity : AppCompatActivity(), BillingListener {

    val TAG = MainActivity::class.java.simpleName

    var configurationViewModel: ConfigurationViewModel? = null
    var storage: Storage? = null
    /**
     * Starts false for each activity instance and is set true only by onBillingPurchaseResult.
     */
    var licensed: Boolean = false

    /**
     * Assigned in initBilling from onCreate; calling purchase before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingService: BillingService

    fun isLicensed(): Boolean = licensed

    //check if notificationListenerService permission is granted
    private fun checkNotificationListenerPermission(): Boolean {
        val componentName = ComponentName(this, NotificationListener::class.java)
        // The setting holds the flattened names of enabled listeners and is null when none is
        // stored; a substring match on this component's name counts as granted.
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        return flat != null && flat.contains(componentName.flattenToString())
    }

    //ask the user for notificationLlistenerService permission if not granted
    private fun checkStartNotificationAccess() {
        if (!checkNotificationListenerPermission()) {
            // The dialog can't be cancelled, and the settings screen returns with
            // NOTIFICATION_ACCESS_CHANGE_REQUEST_CODE, which runs this check again, so the prompt
            // comes back until access is granted.
            AlertDialog.Builder(this)
                    .setTitle(R.string.permission)
                    .setMessage(R.string.permission_message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ -> startActivityForResult(Intent().apply { action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS }, Constants.NOTIFICATION_ACCESS_CHANGE_REQUEST_CODE) }
                    .create()
                    .show()
        }
    }

    //ask the user to leave a review in the play store
    private fun checkStartReviewPopup() {
        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val currentStartupTimes = defaultPreference.getInt(Constants.APP_STARTUP_TIMES, 0) + 1
        val needToShowReviewPopup = defaultPreference.getBoolean(Constants.NEED_TO_SHOW_REVIEW_POPUP, true)
        // The count is stored before the test and keeps rising even after the popup is turned off.
        // If FEEDBACK_POPUP_MIN_ACCESS were 5, the sixth call would be the first to show it.
        defaultPreference.edit().putInt(Constants.APP_STARTUP_TIMES, currentStartupTimes).apply()
        if (currentStartupTimes > Constants.FEEDBACK_POPUP_MIN_ACCESS && needToShowReviewPopup) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.review)
                    .setMessage(R.string.review_message)
                    .setNegativeButton(R.string.no) { _, _ -> defaultPreference.edit().putBoolean(Constants.NEED_TO_SHOW_REVIEW_POPUP, false).apply() }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        defaultPreference.edit().putBoolean(Constants.NEED_TO_SHOW_REVIEW_POPUP, false).apply()
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.PACKAGE)))
                    }
                    .setNeutralButton(R.string.remind_me_later) { _, _ -> defaultPreference.edit().putBoolean(Constants.NEED_TO_SHOW_REVIEW_POPUP, true).apply() }
                    .show()
        }
    }

    // instantiate the BillingService singleton instance
    private fun initBilling() {
        billingService = BillingService.getInstance(applicationContext)
        // Runs from both onCreate and onResume, so a fresh start connects and adds this listener
        // twice.
        billingService.instantiateAndConnectToPlayBillingService()
        billingService.addListener(this)
    }

    // instantiate some things like the configuration ViewModel and bind it to an observer
    private fun initialConfigurations() {
        storage = Storage(this)

        // Get the ViewModel.
        configurationViewModel = ViewModelProviders.of(this).get(ConfigurationViewModel::class.java)
        // Create the observer which sends new configurations to the notificationlistenerService and saves them in the storage.
        val configurationObserver = Observer<Configuration> { configuration ->
            sendConfigurationToServiceAndSave(configuration)
        }
        configurationViewModel?.configuration?.observe(this, configurationObserver)

        // Both prompts run on every call, so after the threshold the permission and review dialogs
        // can appear together.
        checkStartNotificationAccess()
        checkStartReviewPopup()
    }

    // set the preferenced locale language
    private fun setLocale() {
        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val preferenceLang = defaultPreference.getString(Constants.LOCALE_LANGUAGE_KEY, Locale.getDefault().language)
        val preferenceCountry = defaultPreference.getString(Constants.LOCALE_COUNTRY_KEY, Locale.getDefault().country)
        // When nothing is stored, the parts fall back to the device's language and country.
        val locale = Locale(preferenceLang, preferenceCountry)
        locale.setAsDefault(this)
    }

    // start the introductionActivity if not already finished
    private fun startIntroduction(): Boolean {
        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val introductionFinished = defaultPreference.getBoolean(Constants.INTRODUCTION_FINISHED_KEY, false)
        if (!introductionFinished) {
            // Returning true tells onCreate to defer initialConfigurations until the
            // introduction's result arrives.
            startActivityForResult(Intent(this, IntroductionActivity::class.java), Constants.INTRODUCTION_FINISHED_REQUEST_CODE)
            return true
        }
        return false
    }


    // results of other activities
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.INTRODUCTION_FINISHED_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                // Any code other than RESULT_OK, such as RESULT_CANCELED from leaving with back,
                // closes the activity.
                finish() // close app if introduction was not completed
            } else {
                // Runs first so the ViewModel and its observer exist before the chosen watch is
                // written.
                initialConfigurations()
                val watchSelected = data?.getSerializableExtra(Constants.EXTRA_WATCH_SELECTED_RESULT)
                if (watchSelected != null) {
                    // If the configuration has no value yet, the safe calls skip the assignment,
                    // but notifyConfigurationChanged still runs.
                    configurationViewModel?.configuration?.value?.watch = watchSelected as Watch
                    configurationViewModel?.notifyConfigurationChanged()
                }
            }
        }
        // A separate check, not an else branch, since each request code is handled on its own.
        if (requestCode == Constants.NOTIFICATION_ACCESS_CHANGE_REQUEST_CODE) {
            checkStartNotificationAccess()
        }
    }

    // result of successful purchase
    override fun onBillingPurchaseResult(purchase: Purchase) {
        licensed = true
        try {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            // Takes the first child of the nav host as MainFragment. If it is missing or of
            // another type, the exception is caught and only the UI update is skipped, since
            // licensed is already true.
            val mainFragment = (navHostFragment?.childFragmentManager?.fragments?.get(0) as MainFragment)
            mainFragment.hidepurcheseitem()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("debug", Unit.toString())
        }
    }

    // on creation
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView, so the layout is inflated after the stored locale is applied.
        setLocale()
        setContentView(R.layout.activity_main)
        // Billing is set up whether or not the introduction starts.
        if (!startIntroduction()) {
            initialConfigurations()
        }
        initBilling()
    }

    override fun onPause() {
        super.onPause()
    }

    // on resume
    override fun onResume() {
        super.onResume()
        initBilling()
    }

    // start the purchase flow
    fun purchase() {
        billingService.launchBillingFlow(this)
    }

    /**
     * Same steps as in IntroductionActivity, but it logs at error level under TAG.
     */
    fun sendConfigurationToServiceAndSave(conf: Configuration?) {
        // send broadcast to the registered notificationlistenerservice
        val intent = Intent(Constants.BROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED)
        intent.putExtra(Constants.EXTRA_CONFIGURATION, conf)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        Log.e(TAG, "Sent configuration to notificationListenerService")
        this.storage?.createFile(storage?.internalFilesDirectory + Constants.CONFIGURATION_FILE_PATH, conf?.serializeToJson())
    }
}
