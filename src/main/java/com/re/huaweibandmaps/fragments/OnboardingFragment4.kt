/*
 * Onboarding step that asks for notification access. Forward and back move through the navigation
 * graph, and the extra button sends the user to the system screen for notification listener
 * settings, where the user grants access.
 */
package com.re.huaweibandmaps.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.navigateSafe

class OnboardingFragment4: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.introduction_forward).setOnClickListener {
            val navController = NavHostFragment.findNavController(this)
            navController.navigateSafe(R.id.action_onboardingFragment4_to_onboardingFragment5)
        }

        requireView().findViewById<ImageButton>(R.id.introduction_backward).setOnClickListener {
            val navController = NavHostFragment.findNavController(this)
            navController.popBackStack()
        }

        requireView().run {
            // Opens the system settings screen instead of requesting a runtime permission. The
            // fragment does not check afterwards whether access was granted, so forward works
            // either way.
            findViewById<Button>(R.id.enable_permission_button).setOnClickListener {
                Intent().apply {
                    action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
                }.also {
                    startActivity(it)
                }
            }
        }

    }
}
