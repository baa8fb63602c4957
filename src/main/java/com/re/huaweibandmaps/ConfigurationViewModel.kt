/*
 * Exposes the configuration as LiveData for the UI. It reads the same file as AppManager and falls
 * back to the default on the same failures. Later changes are pushed with postValue.
 */
package com.re.huaweibandmaps

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.re.huaweibandmaps.model.Configuration
import com.snatik.storage.Storage

class ConfigurationViewModel(application: Application) : AndroidViewModel(application) {

    val storage = Storage(application)
    var configuration : MutableLiveData<Configuration>? = null

    init {
        configuration = MutableLiveData()
        // Set directly rather than posted, so observers see the loaded value as soon as they
        // subscribe.
        configuration?.value = loadConfigurationFromStorage()
        Log.d("ConfigurationViewModel", "created")
    }

    private fun loadConfigurationFromStorage(): Configuration? {
        val confFile = storage.getInternalFilesDirectory() + Constants.CONFIGURATION_FILE_PATH

        return if (storage.isFileExist(confFile)) try {
            val confText = storage.readTextFile(confFile)
            Configuration.deserializeFromJson(confText)
        } catch (e: Exception) {
            Configuration.getDefaultConfiguration()
        } else Configuration.getDefaultConfiguration()
    }

    fun notifyConfigurationChanged() {
        // Re-posting the same object makes observers react after the configuration was changed in
        // place.
        configuration?.postValue(configuration?.value)
    }

    fun postConfiguration(configuration: Configuration?) {
        // postValue works from any thread; null is delivered as null, and of several posts made
        // before the main thread runs, only the last one arrives.
        this.configuration?.postValue(configuration)
    }

}
