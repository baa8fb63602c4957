package com.re.huaweibandmaps

import android.app.Application
import com.inrista.loggliest.Loggly

/**
 * Application class
 */

class MainApp : Application() {

    override fun onCreate() {
        // Uploads are triggered by 1000 log entries or 1800 s (60 * 30), and disk use is capped at
        // 500000 bytes. Every entry carries the Android ID.
        Loggly.with(this, Constants.LOGGLY_TOKEN) // init
            .appendDefaultInfo(true) // advanced info in logs
            .uploadIntervalLogCount(1000) // in log count
            .uploadIntervalSecs((60 * 30).toLong()) // in secs
            .maxSizeOnDisk(500000L)
            .appendStickyInfo("android-model", getAndroidId(contentResolver))
            .init()
        super.onCreate()
    }
}
