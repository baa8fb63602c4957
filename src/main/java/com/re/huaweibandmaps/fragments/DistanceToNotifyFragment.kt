/*
 * Shows the configured notification distances as a list and keeps
 * directionNotificationOptionsMeters in the shared activity-scoped configuration in step with the
 * user's choices. The adapter gets a copy of the current values, while the listener adds or
 * removes meters on the configuration's own collection and then calls notifyConfigurationChanged.
 * If the configuration has no value when the view is created, no adapter is set and the list stays
 * empty.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.adapters.MetersListAdapter

class DistanceToNotifyFragment : Fragment() {

    var configurationViewModel: ConfigurationViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_distance_to_notify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configurationViewModel = ViewModelProviders.of(requireActivity()).get(
            ConfigurationViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.meters_recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.meters_recycler_view).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // toMutableList gives the adapter its own list, so later adds and removes on the
        // configuration do not change what the adapter was built with.
        configurationViewModel?.configuration?.value?.directionNotificationOptionsMeters?.let {
            requireView().findViewById<RecyclerView>(R.id.meters_recycler_view).adapter =
                MetersListAdapter(
                    requireContext(),
                    it.toMutableList(),
                    object :
                        MetersListAdapter.OnMeterSelectedListener {
                        override fun onMeterSelected(meter: Int, isChecked: Boolean) {
                            // The collection is looked up again on each callback, so the change
                            // goes to whichever Configuration is current then; with none, only the
                            // notify runs.
                            configurationViewModel?.configuration?.value?.directionNotificationOptionsMeters?.let {
                                if (isChecked)
                                    it.add(meter)
                                else
                                    it.remove(meter)
                            }
                            configurationViewModel?.notifyConfigurationChanged()
                        }
                    })
        }
    }
}
