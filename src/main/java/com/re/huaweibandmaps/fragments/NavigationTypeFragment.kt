/*
 * Lets the user choose which navigation types, walk and car, are in effect. The fragment observes
 * the shared configuration LiveData and mirrors its navigationTypes entries into two checkboxes. A
 * checkbox change writes the new value into that same map in place and then calls
 * notifyConfigurationChanged so the model can let other listeners know. The description text
 * includes a speed string chosen by the configured unit.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.NavigationType
import com.re.huaweibandmaps.views.PreferenceCheckboxSingleItemWithImage

class NavigationTypeFragment : Fragment(), Observer<Configuration> {

    var configurationViewModel: ConfigurationViewModel? = null

    /**
     * Returns the km/h text only for UNIT_KM. Any other unit, or a configuration that is still
     * null, gets the mph text.
     */
    private fun getMaxWalkVelocity(): String {
        val configuration = configurationViewModel?.configuration?.value
        return if (configuration?.unitMeasure == Configuration.Unit.UNIT_KM)
                    "15 km/h" else
                        "9.320565 mph"
    }

    /**
     * A null value is ignored. Otherwise each checkbox takes the entry stored for its navigation
     * type.
     */
    override fun onChanged(t: Configuration?) {
        t?.let {
            requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.navigation_type_walk).checked = t.navigationTypes[NavigationType.WALK]
            requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.navigation_type_car).checked = t.navigationTypes[NavigationType.CAR]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configurationViewModel = ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)
        val description = requireView().findViewById<TextView>(R.id.navigation_type_description)
        // The description is filled in once here and is not refreshed by onChanged, so a unit
        // change shows up only when the view is created again.
        description.text = getString(R.string.navigation_type_description, getMaxWalkVelocity())

        // Observing with viewLifecycleOwner stops updates when the view is destroyed. LiveData
        // hands over its current value once the view is active, which sets the checkboxes to their
        // initial state.
        configurationViewModel?.configuration?.observe(viewLifecycleOwner, this)

        // The map inside the current configuration value is changed directly, so
        // notifyConfigurationChanged has to follow for the change to be announced.
        requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.navigation_type_walk).setOnCheckedChangedListener { _, isChecked ->
            configurationViewModel?.configuration?.value?.navigationTypes?.set(NavigationType.WALK, isChecked)
            configurationViewModel?.notifyConfigurationChanged()
        }

        requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.navigation_type_car).setOnCheckedChangedListener { _, isChecked ->
            configurationViewModel?.configuration?.value?.navigationTypes?.set(NavigationType.CAR, isChecked)
            configurationViewModel?.notifyConfigurationChanged()
        }
    }
}
