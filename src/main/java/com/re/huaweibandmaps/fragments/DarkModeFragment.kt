/*
 * Lets the user pick auto, dark or light by wrapping three RadioButtons in a GRadioGroup. The
 * button that matches AppCompatDelegate's current default night mode is preselected, and on change
 * the chosen mode is written back as the new default. The mapping matches the one
 * ConfigurationFragment uses for its dark mode summary.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.re.huaweibandmaps.GRadioGroup
import com.re.huaweibandmaps.R

class DarkModeFragment : Fragment() {
    lateinit var radioGroup : GRadioGroup

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dark_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built in onViewCreated because the buttons exist only once the layout is inflated; the
        // lateinit field must not be read before this.
        radioGroup = GRadioGroup(
            *arrayOf(
                requireView().findViewById<RadioButton>(R.id.dark_mode_auto),
                requireView().findViewById<RadioButton>(R.id.dark_mode_dark),
                requireView().findViewById<RadioButton>(R.id.dark_mode_light)
            )
        )

        // MODE_NIGHT_NO selects light and MODE_NIGHT_YES selects dark; every other mode, including
        // follow-system or unspecified, selects auto.
        radioGroup.check(
            when (AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.MODE_NIGHT_NO -> R.id.dark_mode_light
                AppCompatDelegate.MODE_NIGHT_YES -> R.id.dark_mode_dark
                else -> R.id.dark_mode_auto
            }
        )

        radioGroup.setOnCheckedChangeListener {
            AppCompatDelegate.setDefaultNightMode(
                when (it.id) {
                    R.id.dark_mode_auto -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    R.id.dark_mode_light -> AppCompatDelegate.MODE_NIGHT_NO
                    R.id.dark_mode_dark -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            )
        }
    }
}
