/*
 * Turns parsed navigation notifications into direction notifications for the configured watch,
 * filtered by the configuration and a billing-based license flag. Construction creates the
 * direction channel, loads the configuration, builds the parser and a km or miles notification
 * builder from it, and then starts billing. Each incoming notification goes through
 * postNotification, which parses it, fills in direction fields from the image mapper, shifts
 * current to previous and lets shouldNotify decide whether notify posts anything. The
 * configuration, the two direction updates and isAppLicensed are shared by all these steps.
 * loadConfiguration only replaces the configuration, so newConfiguration is the call that also
 * rebuilds the parser and builder.
 */
package com.re.huaweibandmaps

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.service.notification.StatusBarNotification

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

import com.android.billingclient.api.Purchase
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.DirectionUpdate
import com.re.huaweibandmaps.model.Watch
import com.re.huaweibandmaps.services.BillingListener
import com.re.huaweibandmaps.services.BillingService
import com.snatik.storage.Storage

import java.util.Date

/**
 * Manager class holding data about different classes, most importantly watch and configuration
 */
class AppManager(val context: Context) : BillingListener {

    /**
     * Assigned by verifyLicense, which init calls, so it is set before any other member can be
     * used.
     */
    lateinit var billingService: BillingService
    var configuration: Configuration? = null
    var configurationLoadedListener: OnConfigurationLoadedListener? = null

    /**
     * Compared with == in shouldNotify, and an equal pair (two nulls included) suppresses a repeat
     * post.
     */
    var currentDirectionUpdate: DirectionUpdate? = null
    /**
     * Takes the old current value on each parsed update; removedNotification clears both.
     */
    var previousDirectionUpdate: DirectionUpdate? = null
    /**
     * Written only by onBillingPurchaseResult; it gates reworking-route messages and most
     * direction types.
     */
    var isAppLicensed = false
    /**
     * Starts at construction time; postNotification re-runs verifyLicense once more than 86400000
     * ms (24 hours) have passed since this value.
     */
    var lastLicenseCheck: Date = Date()

    val TAG: String? = AppManager::class.java.simpleName

    var directionImageMapper: DirectionImageMapper? = DirectionImageMapper(context)
    var storage: Storage? = Storage(context)
    var notificationManager: NotificationManager? = null
    var notificationParser: NotificationParser? = null
    var directionBandNotification: DirectionBandNotification? = null

    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels exist only from API 26, so older devices post without one.
            val channel = NotificationChannel(
                Constants.CHANNEL_ID,
                context.getString(R.string.direction_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
        }

        // The configuration must exist before the parser and builder are made from it; the
        // listener is still null at this point because it can only be set after construction.
        loadConfiguration()
        this.configuration?.let {
            this.notificationParser = NotificationParser(it, context)
            // Any unit other than UNIT_KM gets the miles builder.
            directionBandNotification = if (it.unitMeasure == Configuration.Unit.UNIT_KM) {
                KmDirectionBandNotification(context,it)
            } else {
                MilesDirectionBandNotification(context,it)
            }
        }

        verifyLicense()
    }

    private fun verifyLicense() {
        billingService = BillingService.getInstance(context)
        billingService.instantiateAndConnectToPlayBillingService()
        billingService.addListener(this)
    }

    // Check if direction update should be sent
    fun evaluateNewDirectionUpdate() {
        val notification = shouldNotify()
        notification?.let { notify(it) }
    }

    /**
     * Turns the direction name from the image mapper into localized text; a name with no string
     * resource gives id 0, and getString then throws Resources.NotFoundException.
     */
    fun getStringResourceByName(resourceName: String): String {
        val packageName = context.packageName
        val resId = context.resources.getIdentifier(resourceName, "string", packageName)
        return context.getString(resId)
    }

    // Load configuration from json, or the default one if the file
    // does not exist or cannot be read
    fun loadConfiguration() {
        // The directory and the constant are joined with no separator added, so the constant's own
        // text sets the layout.
        val fullPath = "${storage?.internalFilesDirectory}${Constants.CONFIGURATION_FILE_PATH}"

        // check if file exist
        val conf: Configuration? = if (storage!!.isFileExist(fullPath)) {
            // Any failure here falls back to the default, including a null read, which makes !!
            // throw inside the try.
            try {
                val confText = storage!!.readTextFile(fullPath)
                Configuration.deserializeFromJson(confText!!)
            } catch (e: Exception) {
                Configuration.getDefaultConfiguration()
            }
        } else {
            Configuration.getDefaultConfiguration()
        }
        configuration = conf
        configurationLoadedListener?.onConfigurationLoaded(conf)
    }

    /**
     * A null argument leaves everything unchanged; otherwise the parser and builder are rebuilt so
     * they read the new units and settings.
     */
    fun newConfiguration(conf: Configuration?) {
        if (conf == null) return

        configuration = conf
        notificationParser = NotificationParser(conf, context)
        directionBandNotification = if (conf.unitMeasure == Configuration.Unit.UNIT_KM) {
            KmDirectionBandNotification(context,conf)
        } else {
            MilesDirectionBandNotification(context,conf)
        }
    }

    // Display notification on the watch
    fun notify(notification: Notification) {
        // These models get the old notifications cleared before the new one is posted
        if (configuration?.watch?.model == Watch.Model.HUAWEIWATCHGT2 ||
            configuration?.watch?.model == Watch.Model.HUAWEIWATCHGT ||
            configuration?.watch?.model == Watch.Model.HUAWEIWATCH ||
            configuration?.watch?.model == Watch.Model.HONORWATCH ||
            configuration?.watch?.model == Watch.Model.HONORMAGICWATCH2 ||
            configuration?.watch?.model == Watch.Model.HUAWEIGT2E ||
            configuration?.watch?.model == Watch.Model.HUAWEIWATCHFIT ||
            configuration?.watch?.model == Watch.Model.HONORWATCHGS ||
            configuration?.watch?.model == Watch.Model.HONORWATCHES
        ) {
            // For these models the old notifications are cleared first, and the new one then stays
            // until replaced.
            notificationManager?.cancelAll()
            // The fixed id 0 means each post replaces the previous direction notification.
            notificationManager?.notify(0, notification)
        } else {
            notificationManager?.notify(0, notification)
            // Handler() binds to the calling thread's Looper, so this needs a Looper thread; the
            // delayed cancelAll also removes the license notification (id 10).
            Handler().postDelayed({
                notificationManager?.cancelAll()
            }, Constants.NOTIFICATION_CLEAR_DELAY)
        }
    }

    /**
     * Each purchase result overwrites the flag: it is true only when the purchase's package name
     * matches this app's package.
     */
    override fun onBillingPurchaseResult(purchase: Purchase) {
        isAppLicensed = purchase.packageName == "com.re.huaweibandmaps"
    }

    // Parse Google Nav notification and forward to watch
    fun postNotification(sbn: StatusBarNotification?) {
        if (Date().time - lastLicenseCheck.time > 86400000) {
            lastLicenseCheck = Date()
            verifyLicense()
        }
        notificationParser?.parse(sbn)?.let {
            // A reworking-route update returns before current and previous are shifted, so the
            // next direction is compared with the one before it.
            if (it.isReworkingRoute) {
                if (this.configuration?.isAppActive!! && isAppLicensed){
                    //show message
                    val notification =
                        ReworkingRouteBandNotification(context, configuration!!).build()
                    this.notify(notification!!)
                }
                return
            }

            // Map the direction image to the direction models
            directionImageMapper?.let { directionMapper ->
                it.directionCharacter =
                    DirectionCharacters().getCharacterByName(directionMapper.getDirectionFromImage(it.directionImage!!))
                it.direction = directionMapper.getDirectionFromImage(it.directionImage!!)
                it.directionString =
                    getStringResourceByName(directionMapper.getDirectionFromImage(it.directionImage!!))
            }

            // The shift must come before evaluation, because shouldNotify compares the new update
            // with the one it replaced.
            previousDirectionUpdate = currentDirectionUpdate
            currentDirectionUpdate = it
            evaluateNewDirectionUpdate()
        }
    }

    // Remove watch notification if Google Nav is stopped
    fun removedNotification(sbn: StatusBarNotification?) {
        // Only the package named by GOOGLE_MAPS_PACKAGE resets state; with both updates null, the
        // next update counts as the first and is sent at once.
        if (sbn?.packageName == Constants.GOOGLE_MAPS_PACKAGE) {
            currentDirectionUpdate = null
            previousDirectionUpdate = null
            notificationManager?.cancelAll()
        }
    }

    fun setOnConfigurationLoadedListener(l: OnConfigurationLoadedListener) {
        configurationLoadedListener = l
    }

    /**
     * Returns a notification only when the app is active, the update differs from the previous
     * one, and its navigation type is not mapped to false (a missing key gives null and passes).
     * With prev 200 and current 500, a rising distance means a new maneuver, so it is sent. With
     * prev 400 and current 300, it is sent only if 300 is one of the threshold options or isNear
     * accepts the pair. Either way, an unlicensed app sends only DEPART, ARRIVE and
     * CONTINUE_RIGHT.
     */
    fun shouldNotify(): Notification? {
        if (configuration != null) {
            if (!configuration?.isAppActive!!) {
                return null
            }
            if (currentDirectionUpdate == previousDirectionUpdate) {
                return null
            }

            if (configuration?.navigationTypes!![currentDirectionUpdate?.navigationType] == false) {
                return null
            }
            val distance = currentDirectionUpdate?.distanceToDirection
            val prevDistance = previousDirectionUpdate?.distanceToDirection

            val direction = currentDirectionUpdate?.direction

            // Without a license only depart, arrive and continue right are sent
            val multiNotify = isAppLicensed || direction == Direction.DEPART || direction == Direction.ARRIVE ||
                    direction == Direction.CONTINUE_RIGHT

            if (prevDistance == null || (distance != null && distance > prevDistance)) {
                if (multiNotify) {
                    return directionBandNotification?.build(currentDirectionUpdate!!)
                }
            }
            if ((configuration?.directionNotificationOptionsMeters!!.contains(distance)) ||
                configuration?.directionNotificationOptionsMeters!!.isNear(
                    distance,
                    prevDistance
                )
            ) {
                if (multiNotify) {
                    return directionBandNotification?.build(currentDirectionUpdate!!)
                }
            }
        } else {
            return null
        }
        return null
    }

    /**
     * Uses its own channel and notification id 10, so direction posts on id 0 never replace it,
     * though their cancelAll calls remove it.
     */
    fun showLicenseNotification(@StringRes title: Int, @StringRes text: Int) {
        val pendingIntent: PendingIntent
        val intent = Intent(context, LicenseVerificationReceiver::class.java)
        pendingIntent = PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("License",
                    context.getString(R.string.license_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(context, "License")
                .setContentTitle(context.resources.getString(title))
                .setContentText(context.resources.getString(text))
                .setSmallIcon(R.drawable.ic_watch)
                .setChannelId("License").build()
        notificationManager?.notify(10, notification)
    }

    class LicenseVerificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {}
    }

    /**
     * Called at the end of each loadConfiguration with the configuration it just chose.
     */
    interface OnConfigurationLoadedListener {
        fun onConfigurationLoaded(conf: Configuration?)
    }
}
