/*
 * Onboarding step that warns about the health app's configuration before moving on to maps.
 * Forward does not navigate directly: it opens a dialog with yes, no and cancel, and only yes goes
 * to the maps step. A separate button opens a detailed guide, and back pops the stack.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.re.huaweibandmaps.IntroductionViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.navigateSafe

class OnboardingFragment3: Fragment() {

    lateinit var introductionViewModel: IntroductionViewModel

    private fun showPopup() {
        AlertDialog.Builder(requireContext()).run {
            setTitle(R.string.huawei_health_configuration_warning_title)
            setMessage(R.string.huawei_health_configuration_warning_message)
            // A null listener still dismisses the dialog, so no and cancel both just close it and
            // leave the user on this step.
            setNegativeButton(R.string.no, null)
            // Inside run, this is the dialog builder, hence the labeled reference to the fragment
            // for findNavController.
            setPositiveButton(R.string.yes) { _, _ ->
                val navController = NavHostFragment.findNavController(this@OnboardingFragment3)
                navController.navigateSafe(R.id.action_onboardingFragment3_to_onboardingMapsFragment)
            }
            setNeutralButton(android.R.string.cancel, null)
        }.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.introduction_forward).setOnClickListener {
            showPopup()
        }

        requireView().findViewById<ImageButton>(R.id.introduction_backward).setOnClickListener {
            val navController = NavHostFragment.findNavController(this)
            navController.popBackStack()
        }

        requireView().run {
            // The receiver of run is the root view, so the guide button's listener must also name
            // the fragment explicitly.
            findViewById<Button>(R.id.detailed_guide_button).setOnClickListener { ignored ->
                val navController = NavHostFragment.findNavController(this@OnboardingFragment3)
                navController.navigateSafe(R.id.action_onboardingFragment3_to_miFitConfiguration2)
            }
        }
    }
}
