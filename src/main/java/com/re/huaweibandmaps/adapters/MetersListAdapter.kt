/*
 * Shows each distance in Constants.METERS_LIST as a checkbox row. checkedList is the caller's
 * mutable list of checked distances, and this adapter changes it in place. Binding looks up the
 * distance by adapterPosition, labels it and restores the check from checkedList. Toggling a box
 * first notifies the listener, then adds the distance to checkedList or removes it.
 */
package com.re.huaweibandmaps.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.R

class MetersListAdapter(var context: Context,
                        var checkedList:MutableList<Int>,
                        var meterSelectedListener: OnMeterSelectedListener?
) : RecyclerView.Adapter<MetersListAdapter.MeterViewHolder>() {
    val fullList = Constants.METERS_LIST
    override fun onBindViewHolder(holder: MeterViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeterViewHolder {
        val inflater = LayoutInflater.from(context)
        return MeterViewHolder(inflater.inflate(R.layout.meters_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return fullList.size
    }

    inner class MeterViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            with(itemView as CheckBox) {
                // The distance comes from adapterPosition rather than from a bind argument.
                text = getTextByDistance(fullList[adapterPosition])
                // Detach the listener so restoring the checked state doesn't trigger it
                setOnCheckedChangeListener(null)
                // Membership is tested by distance value, not by position.
                isChecked = checkedList.contains(fullList[adapterPosition])
                // The listener runs before checkedList changes, so during the callback the list
                // still holds the previous state.
                setOnCheckedChangeListener { buttonView, isChecked ->
                    meterSelectedListener?.onMeterSelected(fullList[adapterPosition], isChecked)
                    if (isChecked) {
                        checkedList.add(fullList[adapterPosition])
                    } else {
                        // Removal is by value and drops the first matching entry.
                        checkedList.remove(fullList[adapterPosition])
                    }
                }
            }
        }
    }

    interface OnMeterSelectedListener {
        fun onMeterSelected(meter:Int, isChecked: Boolean)
    }

    /**
     * Values under 1000 read as metres, and the rest are divided by 1000.0, so 500 gives "500 m",
     * 1500 gives "1.5 km" and 2000 gives "2.0 km".
     */
    private fun getTextByDistance(value:Int):String {
        return if (value < 1000) {
            value.toString() + " m"
        } else {
            ((value / 1000.0)).toString() + " km"
        }
    }
}
