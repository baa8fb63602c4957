/*
 * Shows the app's name, its version and two tappable texts, the developer's mail address and the
 * privacy policy address. Tapping either text builds an Intent and passes it to open.
 */
package com.re.huaweibandmaps

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Information screen: the app's name and version, the developer's mail and the privacy policy.
 */
class InfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        findViewById<TextView>(R.id.info_app_name).text = getString(R.string.app_name)
        // info_version is a format string, and the build's version name fills it, so the shown
        // version always matches the build.
        findViewById<TextView>(R.id.info_version).text = getString(R.string.info_version, BuildConfig.VERSION_NAME)
        findViewById<TextView>(R.id.info_developer_mail).apply {
            text = Constants.DEVELOPER_MAIL
            // ACTION_SENDTO with a mailto URI goes only to apps that send mail. If no such app
            // exists, open swallows the failure.
            setOnClickListener { open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.DEVELOPER_MAIL))) }
        }
        findViewById<TextView>(R.id.info_privacy_policy).apply {
            text = Constants.PRIVACY_POLICY_URL
            setOnClickListener { open(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY_URL))) }
        }
    }

    // Without an app for the Intent the tap does nothing
    private fun open(intent: Intent) {
        try {
            startActivity(intent)
        } catch (ignored: Exception) {}
    }
}
