/*
 * Final onboarding step, which shows the chosen watch's front image and name and then ends the
 * onboarding activity. Forward puts the selected watch into the result Intent, finishes the
 * activity and stores true in default shared preferences under the introduction-finished key.
 */
package com.re.huaweibandmaps.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment

import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.IntroductionViewModel
import com.re.huaweibandmaps.MainActivity
import com.re.huaweibandmaps.R

class OnboardingFragment5: Fragment() {

    lateinit var introductionViewModel: IntroductionViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        introductionViewModel = ViewModelProviders.of(requireActivity()).get(IntroductionViewModel::class.java)

        // The image is set whenever a band is selected, even if that band has no name.
        introductionViewModel.bandSelected?.also {
            requireView().findViewById<ImageView>(R.id.onboarding_5_image).setImageResource(it.imageFront)
        }

        introductionViewModel.bandSelected?.also {
            // A watch without a name returns from this block, so the description and both
            // navigation buttons get no listeners.
            val watchName = it.name ?: return@also
            requireView().findViewById<TextView>(R.id.onboarding_5_description).apply {
                text = getString(R.string.onboarding_text_5, watchName)
            }

            requireView().findViewById<Button>(R.id.introduction_forward).setOnClickListener {
                activity?.also { activity ->
                    Intent().run {
                        // The watch is read again from the view model at click time, not taken
                        // from the block's captured value.
                        putExtra(Constants.EXTRA_WATCH_SELECTED_RESULT, introductionViewModel.bandSelected)
                        // The result must be set before finish() so the launching activity
                        // receives RESULT_OK with the watch as an extra.
                        activity.setResult(Activity.RESULT_OK, this)
                    }
                }


                // finish() only schedules the end of the activity, so the preference write below
                // still runs in this click.
                activity?.finish()
                // apply() saves the flag asynchronously without blocking the click handler.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(Constants.INTRODUCTION_FINISHED_KEY, true)
                    .apply()
            }

            requireView().findViewById<ImageButton>(R.id.introduction_backward).setOnClickListener {
                val navController = NavHostFragment.findNavController(this)
                navController.popBackStack()
            }
        }

        // Purchase prompt; built here but never invoked
        val showPurchaseDialog = {
            AlertDialog.Builder(requireContext()).run {
                setTitle(R.string.purchase_alert_title)
                setMessage(R.string.purchase_alert_message)
                setIcon(R.drawable.ic_key)
                setNegativeButton(R.string.not_now, null)
                setPositiveButton(R.string.purchase_now) { _, _ ->
                    (activity as MainActivity).purchase()
                }
            }.show()
        }
    }
}
