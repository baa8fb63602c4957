/*
 * Builds a minimal notification on the app channel that carries only the launcher icon and the
 * localized reworking-route text, with no title.
 */
package com.re.huaweibandmaps

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.re.huaweibandmaps.model.Configuration

class ReworkingRouteBandNotification (val context: Context, val configuration: Configuration){

    fun build() : Notification? {
        return NotificationCompat.Builder(context, Constants.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentText(getContent())
            .build()
    }

    /**
     * The text comes from string resources, so it follows the device language.
     */
    private fun getContent() : String{
        return context.getString(R.string.reworking_route)
    }
}
