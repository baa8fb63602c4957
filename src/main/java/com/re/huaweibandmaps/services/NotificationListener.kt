package com.re.huaweibandmaps.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.re.huaweibandmaps.AppManager
import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.MainActivity
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.setAsDefault
import com.re.huaweibandmaps.toBitmap
import com.re.huaweibandmaps.model.Configuration

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Receives posted and removed notifications and passes them to AppManager. It also shows or
 * removes an ongoing foreground notification based on the configuration, answers test requests
 * sent over local broadcasts, and keeps a repeating alarm that restarts the service to force the
 * listener to rebind.
 */
class NotificationListener : NotificationListenerService() {

    /**
     * Created in onCreate; every callback reaches it through ?. so a null manager turns that
     * callback into a no-op.
     */
    var appManager : AppManager? = null
    var notificationManager : NotificationManager? = null
    /**
     * The three receivers are kept in fields so onDestroy unregisters the same instances that
     * onCreate registered.
     */
    var receiver : ConfigurationChangedReceiver? = null
    var testReceiver : TestReceiver? = null
    var languageReceiver : LanguageReceiver? = null
    /**
     * True only between onListenerConnected and onListenerDisconnected; TestReceiver checks it
     * before reading activeNotifications.
     */
    var isListenerConnected = false
    /**
     * Set by TestReceiver when no matching notification is at hand, and cleared by
     * sendNotificationBackForTest after the next match is sent back.
     */
    var waitForNotification = false
    /**
     * Holds the most recent posted notification from any package; TestReceiver falls back on it
     * when the active list has no match.
     */
    var lastNotification : StatusBarNotification? = null

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    /**
     * The locale is applied before the receivers are registered. Registration goes through
     * LocalBroadcastManager, so only broadcasts sent inside this process reach them.
     */
    override fun onCreate() {
        super.onCreate()
        appManager = AppManager(this)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        receiver = ConfigurationChangedReceiver()
        testReceiver = TestReceiver()
        languageReceiver = LanguageReceiver()
        setLocale()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver!!, IntentFilter(Constants.BROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED))
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver!!, IntentFilter(Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER))
        LocalBroadcastManager.getInstance(this).registerReceiver(languageReceiver!!, IntentFilter(Constants.BROADCAST_LOCALE_CHANGED_RECEIVER))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
        }
        if (testReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(testReceiver!!)
        }
        if (languageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(languageReceiver!!)
        }
    }

    /**
     * Each connect reapplies the locale and the foreground state and reschedules the alarm.
     * Comparing flags with == true makes a null flag count as false, so the service leaves the
     * foreground.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        setLocale()
        isListenerConnected = true
        val configuration = appManager?.configuration
        if (configuration != null) {
            if (configuration.isAppActive == true && configuration.backgroundServiceNotification == true) {
                val notification = createOngoingNotification()
                // notify and startForeground use the same ID 99, so both refer to one
                // notification, which stopForeground(true) later removes.
                notificationManager?.notify(99, notification)
                startForeground(99, notification)
            } else {
                stopForeground(true)
            }
        } else {
            // Configuration not loaded yet: apply it once it is available
            appManager?.setOnConfigurationLoadedListener(object: AppManager.OnConfigurationLoadedListener {
                // Runs only on the deferred path, with the same rule: foreground when both flags
                // are true, otherwise stopForeground; a null configuration changes nothing.
                override fun onConfigurationLoaded(conf: Configuration?) {
                    if (conf != null) {
                        if (conf.isAppActive == true && conf.backgroundServiceNotification == true) {
                            val notification = createOngoingNotification()
                            notificationManager?.notify(99, notification)
                            startForeground(99, notification)
                        } else {
                            stopForeground(true)
                        }
                    }
                }
            })
        }
        // The PendingIntent uses the same request code and an equal intent on every connect, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        setAlarmForReconnection()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        isListenerConnected = false
    }

    /**
     * The test reply is checked before the notification is stored and forwarded, so a waiting test
     * gets the first matching notification even if forwarding later fails.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (waitForNotification) {
            if (sbn?.notification != null) {
                if (sbn.packageName == Constants.GOOGLE_MAPS_PACKAGE) {
                    sendNotificationBackForTest(sbn)
                }
            }
        }
        lastNotification = sbn
        // Exceptions from AppManager are printed and swallowed so they do not leave this system
        // callback.
        try {
            appManager?.postNotification(sbn)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards the removal to AppManager.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        appManager?.removedNotification(sbn)
    }

    /**
     * Builds the low-priority notification used while the service runs in the foreground. Tapping
     * it opens MainActivity; FLAG_UPDATE_CURRENT reuses any existing PendingIntent for that intent
     * and updates its extras.
     */
    private fun createOngoingNotification(): Notification {
        val notifyIntent = Intent(this, MainActivity::class.java)
        val notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channelId = applicationContext.getString(R.string.app_name)
        // Channels exist only on API 26 and above. Creating a channel whose ID already exists does
        // not add a second one, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                    channelId,
                    getString(R.string.background_service_channel_name),
                    NotificationManager.IMPORTANCE_MIN
            )
            notificationManager?.createNotificationChannel(serviceChannel)
        }

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.ic_watch)
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(getString(R.string.background_service_enabled))
        builder.setLargeIcon(getDrawable(R.drawable.ic_launcher_high_res)?.toBitmap())
        builder.setContentIntent(notifyPendingIntent)
        // Ongoing means the user cannot swipe it away, and setShowWhen(false) hides the timestamp.
        builder.setOngoing(true)
        builder.setShowWhen(false)
        return builder.build()
    }

    /**
     * StatusBarNotification is Parcelable, so the whole object travels as an extra. Clearing the
     * flag afterwards means only one notification is sent per test request.
     */
    private fun sendNotificationBackForTest(sbn: StatusBarNotification) {
        val intent = Intent(Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK)
        intent.putExtra(Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF, sbn)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        waitForNotification = false
    }

    /**
     * The alarm delivers an intent with the rebind action; other intents only log. START_STICKY
     * asks the system to restart the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("NotificationListener", "Alarm triggered at ${SimpleDateFormat().format(Date())}")
        if (intent != null) {
            if (intent.action == Constants.REBIND_NOTIFICATION_LISTENER_ACTION) {
                tryReconnectService()
            }
        }
        return START_STICKY
    }

    // Schedules a repeating alarm that asks this service to rebind the listener
    private fun setAlarmForReconnection() {
        Log.d("NotificationListener", "Alarm programmed at ${SimpleDateFormat().format(Date())}")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Calendar is lenient by default, so an overflowing minute rolls into the hour. For
        // example, 14:55 gives minute 65, which becomes 15:05. The alarm fires first at that time
        // and then every half hour, and RTC_WAKEUP wakes the device for it.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10)
        val alarmIntent = Intent(this, NotificationListener::class.java)
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        alarmIntent.action = Constants.REBIND_NOTIFICATION_LISTENER_ACTION
        val alarmManager = (this.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val pendingIntent = PendingIntent.getService(this, 0, alarmIntent, 0)
        try {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent)
        } catch (e: Exception) {
            Log.d("NotificaitonListener", "Unable to set alarm")
            e.printStackTrace()
        }
    }

    /**
     * Toggles the component first. On API 24 and above it also asks the system directly to rebind
     * this listener.
     */
    fun tryReconnectService() {
        toggleNotificationListenerService()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(ComponentName(applicationContext, NotificationListener::class.java))
        }
    }

    // Disabling and re-enabling the component forces the system to rebind the listener
    private fun toggleNotificationListenerService() {
        val pm = packageManager
        // DONT_KILL_APP keeps the process alive while the component is briefly disabled.
        pm.setComponentEnabledSetting(ComponentName(this, NotificationListener::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        pm.setComponentEnabledSetting(ComponentName(this, NotificationListener::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }

    private fun setLocale() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        //type the locale language and country eg: fr, FR. if not set, use the default locale
        Locale(preference.getString(Constants.LOCALE_LANGUAGE_KEY, Locale.getDefault().language), preference.getString(Constants.LOCALE_COUNTRY_KEY, Locale.getDefault().country)).setAsDefault(this)
    }

    /**
     * Handles a new configuration: stores it in AppManager, then starts or stops the foreground
     * notification with the same rule as onListenerConnected.
     */
    inner class ConfigurationChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                Constants.BROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED -> {
                    // The extra must be present and a Configuration, otherwise the cast throws
                    // inside onReceive.
                    val configuration = intent?.extras?.get(Constants.EXTRA_CONFIGURATION) as Configuration
                    appManager?.newConfiguration(configuration)
                    if (configuration.isAppActive == true && configuration.backgroundServiceNotification == true) {
                        val notification = createOngoingNotification()
                        notificationManager?.notify(99, notification)
                        startForeground(99, notification)
                    } else {
                        stopForeground(true)
                    }
                }
            }
        }
    }

    /**
     * Answers a test request with one notification from the package in
     * Constants.GOOGLE_MAPS_PACKAGE. It searches in order: active notifications when connected,
     * then lastNotification, and otherwise waits for the next posted one.
     */
    inner class TestReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER -> {
                    if (isListenerConnected) {
                        for (notification in activeNotifications) {
                            if (notification?.notification != null) {
                                if (notification.packageName == Constants.GOOGLE_MAPS_PACKAGE) {
                                    sendNotificationBackForTest(notification)
                                    // return stops the search after the first match, so at most
                                    // one reply is sent for each request.
                                    return
                                }
                            }
                        }
                    }
                    if (lastNotification?.notification != null) {
                        if (lastNotification?.packageName == Constants.GOOGLE_MAPS_PACKAGE) {
                            sendNotificationBackForTest(lastNotification!!)
                            return
                        }
                    }
                    // No maps notification available yet: send the next one that arrives
                    waitForNotification = true
                }
            }
        }
    }

    /**
     * Applies a locale sent by broadcast to this service. The extra must be a Locale, otherwise
     * the cast throws. It does not read or write the preferences that setLocale uses.
     */
    inner class LanguageReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                Constants.BROADCAST_LOCALE_CHANGED_RECEIVER -> {
                    val locale = intent?.extras?.getSerializable(Constants.BROADCAST_LOCALE_CHANGED_LOCALE_KEY) as Locale
                    locale.setAsDefault(this@NotificationListener)
                }
            }
        }
    }
}
