/*
 * Makes a set of RadioButtons act as one exclusive choice without a RadioGroup layout. Every
 * button registered through a constructor or add gets the shared onClick handler, which unchecks
 * the other registered buttons and then calls the optional listener.
 */
package com.re.huaweibandmaps

import android.view.View
import android.widget.RadioButton
import androidx.annotation.IdRes

class GRadioGroup {

    var radios = mutableListOf<RadioButton>()

    constructor(vararg radios: RadioButton) {
        radios.forEach {
            this.radios.add(it)
            it.setOnClickListener(onClick)
        }
    }

    constructor(activity: View, vararg radiosIDs: Int) {
        radiosIDs.forEach {
            val rb = activity.findViewById<RadioButton>(it)
            radios.add(rb)
            rb.setOnClickListener(onClick)
        }
    }

    fun add(rb: RadioButton) {
        radios.add(rb)
        rb.setOnClickListener(onClick)
    }

    fun check(@IdRes rbToCheck: Int) {
        // Matches by view id, so only buttons with rbToCheck's id stay checked; an unknown id
        // unchecks all, and the listener is not called.
        radios.forEach { it.isChecked= (rbToCheck == it.id) }
    }
    fun check(rbToCheck: RadioButton) {
        check(rbToCheck.id)
    }

    fun clear(){
        radios.clear()
    }

    private var listener: ((View)->Unit)? = null

    /**
     * set listener about radio clicks
     * @param listener called with the clicked view after the other radios are unchecked
     */
    fun setOnCheckedChangeListener(listener: (View)->Unit){
        this.listener = listener
    }

    /**
     * Property initializers run before constructor bodies, so onClick is already set when the
     * constructors attach it.
     */
    internal var onClick = View.OnClickListener { v ->
        for (r in radios) {
            if (v == r) continue
            r.isChecked = false
        }
        listener?.invoke(v)
    }
}
