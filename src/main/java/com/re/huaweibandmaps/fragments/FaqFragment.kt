/*
 * Displays a fixed FAQ from two string-array resources in a vertical list with dividers. The
 * questions and answers arrays go side by side to FaqListAdapter, and no ViewModel or shared state
 * is involved.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.adapters.FaqListAdapter

class FaqFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.faq_recycler_view).layoutManager = linearLayoutManager
        // The divider orientation is taken from the layout manager, which is vertical by default,
        // so dividers fall between rows.
        requireView().findViewById<RecyclerView>(R.id.faq_recycler_view).addItemDecoration(DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.faq_recycler_view).context, linearLayoutManager.orientation))
        // Both arrays are read from resources each time the view is created and passed in
        // questions, answers order.
        requireView().findViewById<RecyclerView>(R.id.faq_recycler_view).adapter = FaqListAdapter(requireContext(), resources.getStringArray(R.array.questions), resources.getStringArray(R.array.answers))
    }
}
