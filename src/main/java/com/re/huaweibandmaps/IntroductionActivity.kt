/*
 * First-run screen that keeps the configuration in step with the rest of the app. It creates
 * Storage, gets the ConfigurationViewModel scoped to this activity and observes its configuration.
 * Each value the LiveData delivers while the activity is started is first broadcast in-process and
 * then saved as JSON, the same way MainActivity does.
 */
package com.re.huaweibandmaps

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.re.huaweibandmaps.model.Configuration
import com.snatik.storage.Storage

class IntroductionActivity : AppCompatActivity(){

    var configurationViewModel: ConfigurationViewModel? = null
    var storage: Storage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)
        storage = Storage(this)

        // Get the ViewModel.
        configurationViewModel = ViewModelProviders.of(this).get(ConfigurationViewModel::class.java)
// Create the observer which sends and saves new configurations.
        val configurationObserver = Observer<Configuration> { configuration ->
            sendConfigurationToServiceAndSave(configuration)
        }
        configurationViewModel?.configuration?.observe(this, configurationObserver)
    }

    fun sendConfigurationToServiceAndSave(conf: Configuration?) {
        // send broadcast to the registered notificationlistenerservice
        val intent = Intent(Constants.BROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED)
        intent.putExtra(Constants.EXTRA_CONFIGURATION, conf)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        Log.d("save", "Sent configuration to notificationListenerService")
        // The path is a plain concatenation of the internal files directory and the constant, with
        // no separator added; a null conf gives null JSON content.
        this.storage?.createFile(storage?.internalFilesDirectory + Constants.CONFIGURATION_FILE_PATH, conf?.serializeToJson())
    }
}
