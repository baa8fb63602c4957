/*
 * Shows the fixed list of watch models in a RecyclerView, lets the user pick one, and tells the
 * listener which watch was chosen. The selection lives in two places that must stay in step:
 * selectedIndex, which later binds read to decide which row gets the check mark, and the
 * last-selected image and check views, which are flipped back when another row is checked.
 * setSelectedItem only records the index, so the check appears only when that position is bound
 * afterward.
 */
package com.re.huaweibandmaps.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.model.Watch

class WatchSelectionAdapter(val context: Context?, val listener : OnWatchSelectedListener) : RecyclerView.Adapter<WatchSelectionAdapter.ViewHolder>() {

    interface OnWatchSelectedListener {
        fun onWatchSelected(watch: Watch)
    }

    val items = Constants.WATCH_MODELS_LIST
    /**
     * -1 means no row is checked; it also results when setSelectedItem gets a watch that indexOf
     * cannot find in items.
     */
    var selectedIndex = -1

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
        // Holders are kept out of recycling so the views stored in lastSelectedItemImage and
        // lastSelectedItemCheck stay tied to the row they were taken from.
        holder.setIsRecyclable(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.watch_models_list_item, parent, false)
        )
    }

    // Image and check views of the currently checked item, restored when another item gets selected
    var lastSelectedItemImage: View? = null
    var lastSelectedItemCheck: View? = null

    fun setSelectedItem(watch: Watch){
        selectedIndex = items.indexOf(watch)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {

            // For the selected position, this hides the image and shows the check, then restores
            // the previously checked row before remembering this row's views.
            if(position == selectedIndex){
                itemView.findViewById<ImageView>(R.id.watch_models_list_item_image).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.watch_models_list_item_check).visibility = View.VISIBLE
                lastSelectedItemImage?.visibility = View.VISIBLE
                lastSelectedItemCheck?.visibility = View.GONE
                lastSelectedItemImage = itemView.findViewById(R.id.watch_models_list_item_image)
                lastSelectedItemCheck = itemView.findViewById(R.id.watch_models_list_item_check)
            }

            itemView.findViewById<TextView>(R.id.watch_models_list_item_name).text =
                items[position].name
            itemView.findViewById<ImageView>(R.id.watch_models_list_item_image).setImageResource(
                items[position].image
            )


            itemView.findViewById<ConstraintLayout>(R.id.watch_models_list_item_layout)
                .setOnClickListener {
                    // The listener is called before the views change, and position is the value
                    // captured when this row was bound.
                    listener.onWatchSelected(items[position])

                    lastSelectedItemImage?.visibility = View.VISIBLE
                    lastSelectedItemCheck?.visibility = View.GONE

                    itemView.findViewById<ImageView>(R.id.watch_models_list_item_image).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.watch_models_list_item_check).visibility = View.VISIBLE

                    lastSelectedItemImage = itemView.findViewById(R.id.watch_models_list_item_image)
                    lastSelectedItemCheck = itemView.findViewById(R.id.watch_models_list_item_check)


                    // Stored so that a later bind of this position shows the check again.
                    selectedIndex = position
                }

        }

    }
}
