/*
 * Forces the system to rebind the app's notification listener. Any broadcast this receiver gets
 * disables and then re-enables the NotificationListener component, and from API 24 it also asks
 * for an explicit rebind.
 */
package com.re.huaweibandmaps

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.service.notification.NotificationListenerService
import android.util.Log

import com.re.huaweibandmaps.services.NotificationListener

class BootReceiver : BroadcastReceiver() {

    /**
     * The intent's action is not checked, so every broadcast delivered here triggers the
     * reconnect.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        tryReconnectService(context)
        Log.d("BootReceiver", "Received boot completed")
    }

    fun tryReconnectService(context: Context?) {
        // disconnect and reconnect notification client
        toggleNotificationListenerService(context)
        if (context != null) {
            // requestRebind exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ComponentName(context, NotificationListener::class.java)
                    .apply {
                        NotificationListenerService.requestRebind(this)
                    }
            }
        }
    }

    private fun toggleNotificationListenerService(context: Context?) {
        val pm = context?.packageManager
        // DONT_KILL_APP keeps the process running through the disable/enable cycle; with a null
        // context the safe call skips both calls and their arguments.
        pm?.setComponentEnabledSetting(ComponentName(context, NotificationListener::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)

        pm?.setComponentEnabledSetting(ComponentName(context, NotificationListener::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }
}
