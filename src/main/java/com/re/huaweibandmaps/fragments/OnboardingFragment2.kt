/*
 * First onboarding step, in which the user picks a watch model from a vertical list. Both view
 * models come from the activity's provider, so the chosen watch stays in IntroductionViewModel
 * across the onboarding fragments and is also copied into the shared configuration. The forward
 * button starts disabled. It is enabled either by a pick in the adapter's callback or by a
 * selection already stored from an earlier visit. Back pops the navigation stack.
 */
package com.re.huaweibandmaps.fragments

import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.IntroductionViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.navigateSafe
import com.re.huaweibandmaps.adapters.WatchSelectionAdapter
import com.re.huaweibandmaps.model.Watch

class OnboardingFragment2: Fragment() {

    lateinit var introductionViewModel: IntroductionViewModel
    lateinit var watchSelectionAdapter: WatchSelectionAdapter
    var configurationViewModel: ConfigurationViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity rather than this fragment, so the other onboarding steps get the
        // same instances and see the same selection.
        introductionViewModel = ViewModelProviders.of(requireActivity()).get(IntroductionViewModel::class.java)
        configurationViewModel =  ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)
        // Each pick records the watch, unlocks the forward button and, when the configuration
        // LiveData holds a value, sets its watch. notifyConfigurationChanged runs even when there
        // is no value to change.
        watchSelectionAdapter = WatchSelectionAdapter(context, object : WatchSelectionAdapter.OnWatchSelectedListener {
            override fun onWatchSelected(watch: Watch) {
                Log.d(ContentValues.TAG, "Selected ${watch.name}")
                introductionViewModel.bandSelected = watch
                requireView().findViewById<ImageButton>(R.id.introduction_forward).isEnabled = true
                configurationViewModel?.configuration?.value?.also {
                    it.watch = watch
                }
                configurationViewModel?.notifyConfigurationChanged()
            }
        })


        with (requireView().findViewById<RecyclerView>(R.id.onboarding_2_watch_models_recycler_view)) {
            layoutManager = LinearLayoutManager(this@OnboardingFragment2.context, RecyclerView.VERTICAL, false)
            adapter = watchSelectionAdapter
        }

        // Disabled first so the button stays locked until a watch is chosen. If the shared view
        // model already has a band, as after coming back from a later step, the adapter shows it
        // as selected and the button is unlocked again.
        requireView().findViewById<ImageButton>(R.id.introduction_forward).isEnabled = false
        introductionViewModel.bandSelected?.also {
            watchSelectionAdapter.setSelectedItem(it)
            requireView().findViewById<ImageButton>(R.id.introduction_forward).isEnabled = true
        }


        requireView().findViewById<ImageButton>(R.id.introduction_forward).setOnClickListener {
            val navController = NavHostFragment.findNavController(this)
            navController.navigateSafe(R.id.action_onboardingFragment2_to_onboardingFragment3)
        }

        requireView().findViewById<ImageButton>(R.id.introduction_backward).setOnClickListener {
            val navController = NavHostFragment.findNavController(this)
            navController.popBackStack()
        }
    }
}
