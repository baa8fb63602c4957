/*
 * Shows the watch list in a RecyclerView and keeps it in sync with the configuration held by an
 * activity-scoped ConfigurationViewModel. A tap writes the chosen watch into the current
 * configuration and asks the view model to notify observers. The fragment's own observer then
 * marks that watch as selected in the adapter.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.adapters.WatchSelectionAdapter
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.Watch

/**
 * A fragment that contains the possible watches to select.
 */
class WatchSelectionFragment : Fragment() {
    val TAG = WatchSelectionFragment::class.java.simpleName

    lateinit var configurationViewModel: ConfigurationViewModel
    lateinit var watchSelectionAdapter: WatchSelectionAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_watch_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the fragments of that activity that fetch it the same way
        // share one view model and one configuration.
        configurationViewModel =
            ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)

        watchSelectionAdapter =
            WatchSelectionAdapter(context, object : WatchSelectionAdapter.OnWatchSelectedListener {
                override fun onWatchSelected(watch: Watch) {
                    // If the LiveData or its value is null, the assignment is skipped, but
                    // notifyConfigurationChanged still runs.
                    configurationViewModel.configuration?.value?.watch = watch
                    configurationViewModel.notifyConfigurationChanged()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.watch_selection_fragment_list).also { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.watch_selection_fragment_list)
            .also { recyclerView ->
                recyclerView.adapter = watchSelectionAdapter
            }

        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed
        // and added again when the view is recreated. A null configuration or watch leaves the
        // adapter's selection unchanged.
        configurationViewModel.configuration?.observe(viewLifecycleOwner, Observer<Configuration> {
            it?.watch?.also { w ->
                watchSelectionAdapter.setSelectedItem(w)
            }
        })
    }

}
