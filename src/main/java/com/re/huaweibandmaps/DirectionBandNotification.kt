/*
 * Turns a DirectionUpdate into an Android notification for a paired watch, with subclasses
 * supplying each formatted value. build sets the title from the direction and the distance to it,
 * the body from getContent, and the large icon from the update's image. getContent reads the
 * Configuration to choose which trip lines to include. The title layout depends on whether the
 * configured watch model is in a fixed list of Huawei and Honor models, and a null watch always
 * takes the other layout.
 */
package com.re.huaweibandmaps

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.DirectionUpdate
import com.re.huaweibandmaps.model.Watch

/**
 * Subclasses decide how each value is worded, while this class decides which values appear and in
 * what order.
 */
abstract class DirectionBandNotification(val context: Context, val configuration: Configuration) {

    abstract fun getDirection(directionUpdate: DirectionUpdate): String

    abstract fun getDistanceToDirection(directionUpdate: DirectionUpdate): String

    abstract fun getAddress(directionUpdate: DirectionUpdate): String

    abstract fun getTimeRemaining(directionUpdate: DirectionUpdate): String

    abstract fun getDistanceRemaining(directionUpdate: DirectionUpdate): String

    abstract fun getArriveTime(directionUpdate: DirectionUpdate): String

    /**
     * Builds the body text. In any display mode other than SIMPLE nothing is appended, so the
     * result is the empty string.
     */
    fun getContent(directionUpdate: DirectionUpdate): String {
        val builder = StringBuilder()
        if (configuration.notificationDisplayMode == Configuration.NotificationDisplayMode.SIMPLE) {
            // The map must hold an entry for DISTANCE_REMAINING, TIME_REMAINING, ARRIVE_TIME and
            // ADDRESS, because each !! throws a NullPointerException when a lookup returns null.
            val showDistanceRemaining =
                configuration.directionNotificationElements[Configuration.DirectionNotificationElement.DISTANCE_REMAINING]!!
            val showTimeRemaining =
                configuration.directionNotificationElements[Configuration.DirectionNotificationElement.TIME_REMAINING]!!
            val showArriveTime =
                configuration.directionNotificationElements[Configuration.DirectionNotificationElement.ARRIVE_TIME]!!
            // A null watch makes every safe-call comparison false, so it lands in the else branch.
            // Both branches append the same lines in the same order.
            when {
                ((configuration.watch?.model == Watch.Model.HUAWEIWATCHGT2) || (configuration.watch?.model == Watch.Model.HUAWEIWATCHGT) || (configuration.watch?.model == Watch.Model.HUAWEIWATCH) || (configuration.watch?.model == Watch.Model.HONORWATCH) || (configuration.watch?.model == Watch.Model.HONORMAGICWATCH2) || (configuration.watch?.model == Watch.Model.HUAWEIGT2E) || (configuration.watch?.model == Watch.Model.HUAWEIWATCHFIT) || (configuration.watch?.model == Watch.Model.HONORWATCHGS) || (configuration.watch?.model == Watch.Model.HONORWATCHES)) -> {
                    // Each enabled line is its label string, then the subclass value, then a
                    // newline. For example, with only distance remaining and address enabled, the
                    // text is the distance label, the distance, a newline, then the address.
                    if (showDistanceRemaining) {
                        builder.append(context.getString(R.string.notification_distance_remaining) + getDistanceRemaining(directionUpdate) + "\n")
                    }
                    if (showTimeRemaining) {
                        builder.append(context.getString(R.string.notification_time_remaining) + getTimeRemaining(directionUpdate) + "\n")
                    }
                    if (showArriveTime) {
                        builder.append(context.getString(R.string.notification_arrive_time) + getArriveTime(directionUpdate) + "\n")
                    }
                    val showAddress =
                        configuration.directionNotificationElements[Configuration.DirectionNotificationElement.ADDRESS]!!
                    // The address is appended last and has no trailing newline, so it closes the
                    // text.
                    if (showAddress) {
                        builder.append(getAddress(directionUpdate))
                    }
                }
                else -> {
                    if (showDistanceRemaining) {
                        builder.append(context.getString(R.string.notification_distance_remaining) + getDistanceRemaining(directionUpdate) + "\n")
                    }
                    if (showTimeRemaining) {
                        builder.append(context.getString(R.string.notification_time_remaining) + getTimeRemaining(directionUpdate) + "\n")
                    }
                    if (showArriveTime) {
                        builder.append(context.getString(R.string.notification_arrive_time) + getArriveTime(directionUpdate) + "\n")
                    }
                    val showAddress =
                        configuration.directionNotificationElements[Configuration.DirectionNotificationElement.ADDRESS]!!
                    if (showAddress) {
                        builder.append(getAddress(directionUpdate))
                    }
                }
            }
        }
        return builder.toString()
    }

    /**
     * Each call makes a fresh notification on Constants.CHANNEL_ID. On Android 8 and later, that
     * channel must already be registered for the notification to show.
     */
    fun build(directionUpdate: DirectionUpdate): Notification? {
        val builder =
            NotificationCompat.Builder(context, Constants.CHANNEL_ID)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentText(getContent(directionUpdate))
        // For the listed models, the title is directionCharacter joined directly to the distance
        // with no space between them. Every other model, including a null watch, gets the
        // distance, a space, and then directionString.
        when {
            ((configuration.watch?.model == Watch.Model.HUAWEIWATCHGT2) || (configuration.watch?.model == Watch.Model.HUAWEIWATCHGT) || (configuration.watch?.model == Watch.Model.HUAWEIWATCH) || (configuration.watch?.model == Watch.Model.HONORWATCH) || (configuration.watch?.model == Watch.Model.HONORMAGICWATCH2) || (configuration.watch?.model == Watch.Model.HUAWEIGT2E) || (configuration.watch?.model == Watch.Model.HUAWEIWATCHFIT) || (configuration.watch?.model == Watch.Model.HONORWATCHGS) || (configuration.watch?.model == Watch.Model.HONORWATCHES)) -> {
                builder.setContentTitle(directionUpdate.directionCharacter + getDistanceToDirection(directionUpdate))
            }
            else -> {
                builder.setContentTitle(getDistanceToDirection(directionUpdate) + " " + directionUpdate.directionString)
            }
        }
        // The large icon is taken unchanged from the update, so whatever image it carries appears
        // beside the text.
        builder.setLargeIcon(directionUpdate.directionImage)
        return builder.build()
    }
}
