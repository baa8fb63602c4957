/*
 * Shows a menu for the notification settings with three rows: distance to notify, direction
 * display and navigation type. Each row's click navigates through the navigation graph with
 * navigateSafe to its own settings screen. The fragment changes no configuration itself.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment

import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.navigateSafe
import com.re.huaweibandmaps.views.PreferenceSingleItem

class NotificationOptionsFragment : Fragment() {

    var configurationViewModel: ConfigurationViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configurationViewModel = ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)

        // Each click names a navigation graph action starting from notificationOptions, so these
        // rows work only while that destination is current in the graph.
        requireView().findViewById<PreferenceSingleItem>(R.id.notification_options_meters).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_notificationOptions_to_distanceToNotifyFragment)
        }

        requireView().findViewById<PreferenceSingleItem>(R.id.notification_display_options_item).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_notificationOptions_to_directionDisplayOptionsFragment)
        }

        requireView().findViewById<PreferenceSingleItem>(R.id.notification_navigation_type_item).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_notificationOptions_to_navigationTypeFragment)
        }

    }
}
