/*
 * Lists locales as radio buttons, with the index of the checked one held in `selected`. Each new
 * view holder registers its button with the shared GRadioGroup. Binding sets the label, restores
 * the checked state from `selected`, and adds a change listener only when onLanguageSelected is
 * set. A checked row updates `selected` and reports its locale and position. The callback is
 * captured at bind time, so it must be assigned before rows are bound.
 */
package com.re.huaweibandmaps.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.re.huaweibandmaps.GRadioGroup
import com.re.huaweibandmaps.R
import java.util.Locale

class LanguageAdapter(val context: Context,
                      val languages: ArrayList<Locale>,
                      var selected: Int
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
    var onLanguageSelected: OnLanguageSelected? = null
    /**
     * Buttons are added only when a view holder is created, in its init block; rebinding a
     * recycled holder does not add its button again.
     */
    var radioGroup = GRadioGroup()

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(languages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val inflater = LayoutInflater.from(context)
        return LanguageViewHolder(inflater.inflate(R.layout.language_item, parent, false))
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    inner class LanguageViewHolder(view:View) : RecyclerView.ViewHolder(view) {
        init {
            // The root of language_item must be a RadioButton, or this cast throws.
            radioGroup.add(view as RadioButton)
        }

        fun bind(item:Locale) {
            with(itemView as RadioButton) {
                // capitalize() upper-cases only the first character, so "english" becomes
                // "English".
                text = item.displayName.capitalize()
                // Detach the listener so restoring the checked state doesn't trigger it
                setOnCheckedChangeListener(null)
                isChecked = selected == adapterPosition
                // With no callback, no listener is attached, and checking a row leaves `selected`
                // unchanged.
                onLanguageSelected?.let {cb ->
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            // adapterPosition is read when the tap happens, so it reflects where
                            // the row sits at that moment.
                            selected = adapterPosition
                            Log.d("selected", "$adapterPosition")
                            cb.onLanguageSelected(languages[adapterPosition], adapterPosition)
                        }
                    }
                }
            }
        }
    }

    interface OnLanguageSelected {
        fun onLanguageSelected(item:Locale, position:Int)
    }
}
