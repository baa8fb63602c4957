/*
 * Shows one text line beside a checkbox, filled from the XML attributes text and checked. The
 * constructor stores the attributes in the properties before init inflates the layout, adds it as
 * a child and writes those values into its views. A tap on the row's ConstraintLayout toggles the
 * checkbox, and that change reaches any listener given to setOnCheckedChangedListener.
 */
package com.re.huaweibandmaps.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.re.huaweibandmaps.R

class PreferenceCheckboxSingleItem: FrameLayout {

    var text: String? = null
    var checked: Boolean? = null
        set(value) {
            field = value
            findViewById<CheckBox>(R.id.preference_checkbox_single_item_check)?.apply {
                isChecked = value!!
            }
        }

    // Constructors
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val s = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckboxSingleItem, 0, 0)
        try {
            text = s.getString(R.styleable.PreferenceCheckboxSingleItem_text)
            checked = s.getBoolean(R.styleable.PreferenceCheckboxSingleItem_checked, false)
        } finally {
            s.recycle()
        }
        init()
    }

    // Public
    fun setOnCheckedChangedListener(l: CompoundButton.OnCheckedChangeListener) {
        // CompoundButton calls this listener only when the state actually changes. Both a row tap
        // and an assignment to checked that differs from the current state reach it.
        findViewById<CheckBox>(R.id.preference_checkbox_single_item_check).setOnCheckedChangeListener(l)
    }

    // Private
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.preference_checkbox_single_item, this, false).apply {
            addView(this)
            findViewById<TextView>(R.id.preference_checkbox_single_item_text).apply {
                // The qualified name is needed because inside the TextView's apply a bare text
                // would name the TextView's own text.
                text = this@PreferenceCheckboxSingleItem.text
            }
            findViewById<CheckBox>(R.id.preference_checkbox_single_item_check).apply {
                isChecked = this@PreferenceCheckboxSingleItem.checked!!
            }
            findViewById<ConstraintLayout>(R.id.preference_checkbox_single_item_layout).setOnClickListener {
                findViewById<CheckBox>(R.id.preference_checkbox_single_item_check).toggle()
            }
        }
    }
}
