/*
 * Settings screen that wires each preference row in fragment_configuration to an action: opening
 * the system notification-listener settings, a km/mile picker dialog, or a navigation action to a
 * sub-screen. It uses one ConfigurationViewModel scoped to the activity, so edits made here act on
 * the configuration that other users of that activity's view model read. Permission and dark mode
 * summaries are read once in onViewCreated, and the permission summary is read again when the
 * settings screen returns. The watch name and the background-notification checkbox follow the view
 * model's configuration LiveData.
 */
package com.re.huaweibandmaps.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.checkNotificationAccessPermission
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.navigateSafe
import com.re.huaweibandmaps.views.PreferenceCheckboxSingleItem
import com.re.huaweibandmaps.views.PreferenceDoubleItem
import com.re.huaweibandmaps.views.PreferenceSingleItem
import java.util.Locale

class ConfigurationFragment : Fragment() {
    /**
     * Filled in onViewCreated from the activity's ViewModelProvider; it is null before that, which
     * the ?. chains below tolerate.
     */
    var configurationViewModel: ConfigurationViewModel? = null

    private fun showNotificationAccessPermission() {
        val intent = Intent()
        intent.action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
        // Request code 0 is not checked in onActivityResult, which refreshes the permission text
        // on any result, since the user may grant or revoke access on the settings screen.
        startActivityForResult(intent, 0)
    }

    private fun showUnitsChangeDialog() {
        // Index 0 is km and 1 is mile, matching the order of listItems; any unit other than
        // UNIT_MILE, including a null configuration, preselects km.
        var currentIndex =
            if (configurationViewModel?.configuration?.value?.unitMeasure == Configuration.Unit.UNIT_MILE) 1 else 0
        val listItems = arrayOf(getString(R.string.unit_km), getString(R.string.unit_mile))
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.units_change_primary_text))
            .setSingleChoiceItems(listItems, currentIndex) { dialogI, which ->
                currentIndex = which

                // Each tap stores the unit at once rather than waiting for OK, which only closes
                // the dialog; if configuration.value is null nothing is stored. Example: tapping
                // the second entry gives which = 1, so UNIT_MILE is set.
                configurationViewModel?.configuration?.value?.unitMeasure =
                    if (currentIndex == 0)
                        Configuration.Unit.UNIT_KM
                    else
                        Configuration.Unit.UNIT_MILE
                // The configuration object is edited in place instead of being replaced, so this
                // call follows each edit.
                configurationViewModel?.notifyConfigurationChanged()
            }
            .setPositiveButton("OK", null)
            .show()
    }

    private fun updateDarkModeSecondaryText() {
        requireView()
            .findViewById<PreferenceDoubleItem>(R.id.dark_mode_item)
            .secondaryText = (
                getString(
                    when (AppCompatDelegate.getDefaultNightMode()) {
                        AppCompatDelegate.MODE_NIGHT_NO -> R.string.dark_mode_no
                        AppCompatDelegate.MODE_NIGHT_YES -> R.string.dark_mode_yes
                        else -> R.string.dark_mode_auto
                    }
                )
            )
    }

    private fun updateNotificationAccessPermissionSecondaryText() {
        requireView()
            .findViewById<PreferenceDoubleItem>(R.id.notification_access_permission)
            .secondaryText = (
                getString(
                    if (checkNotificationAccessPermission(requireContext()))
                        R.string.notification_access_secondary_text_grant
                    else
                        R.string.notification_access_secondary_text_denied
                )
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result regardless of requestCode or resultCode, because the permission
        // state is re-read from the system rather than taken from data.
        updateNotificationAccessPermissionSecondaryText()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_configuration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to requireActivity() means this instance is shared with other fragments of the
        // same activity rather than created per fragment.
        configurationViewModel =
            ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)

        requireView().findViewById<PreferenceDoubleItem>(R.id.notification_access_permission)
            .setOnClickListener {
                showNotificationAccessPermission()
            }
        requireView().findViewById<PreferenceDoubleItem>(R.id.units_change_item).setOnClickListener {
                showUnitsChangeDialog()
            }
        requireView().findViewById<PreferenceSingleItem>(R.id.notification_options_item)
            .setOnClickListener {
                findNavController().navigateSafe(R.id.action_configurationFragment_to_notificationOptions)
            }
        requireView().findViewById<PreferenceDoubleItem>(R.id.language_item).setOnClickListener {
            findNavController().navigateSafe(R.id.action_configurationFragment_to_languageFragment)
        }
        requireView().findViewById<PreferenceDoubleItem>(R.id.dark_mode_item).setOnClickListener {
            findNavController().navigateSafe(R.id.action_configurationFragment_to_darkModeFragment)
        }
        requireView().findViewById<PreferenceDoubleItem>(R.id.fragment_configuration_watch_selection_item).setOnClickListener {
            findNavController().navigateSafe(R.id.action_configurationFragment_to_watchSelectionFragment)
        }

        updateNotificationAccessPermissionSecondaryText()
        updateDarkModeSecondaryText()
        // Display name of the default locale's language, shown in that locale with its first
        // letter upper-cased; it is set once here and the configuration observer does not update
        // it.
        requireView().findViewById<PreferenceDoubleItem>(R.id.language_item)
            .secondaryText = Locale.getDefault().displayLanguage.capitalize()

        // Observed with the view lifecycle owner so updates stop when the view is destroyed; a
        // null configuration leaves both rows unchanged.
        configurationViewModel?.configuration?.observe(this@ConfigurationFragment.viewLifecycleOwner) {
                config ->
            config?.let {
                // A null watch sets the secondary text to null.
                requireView().findViewById<PreferenceDoubleItem>(R.id.fragment_configuration_watch_selection_item)
                    .secondaryText = config.watch?.name

                // The checkbox is shown inverted relative to the stored setting
                requireView().findViewById<PreferenceCheckboxSingleItem>(R.id.background_service_notification_item)
                    .checked = !config.backgroundServiceNotification!!
            }
        }

        requireView().findViewById<PreferenceCheckboxSingleItem>(R.id.background_service_notification_item)
            .setOnCheckedChangedListener { _, isChecked ->
                configurationViewModel?.configuration?.value?.backgroundServiceNotification = !isChecked
                configurationViewModel?.notifyConfigurationChanged()

                // The warning appears only when the box becomes checked, that is when the stored
                // setting turns false; unchecking stores true and shows nothing.
                if (isChecked) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.background_service_notification_warning_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
    }
}
