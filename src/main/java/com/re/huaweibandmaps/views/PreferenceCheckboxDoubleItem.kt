/*
 * Shows a row with two text lines and a checkbox, set up from the XML attributes primary_text,
 * secondary_text and checked. The constructor first reads those attributes into the properties and
 * then calls init. init inflates the layout, adds it as a child and copies the property values
 * into its views. A tap anywhere on the row's ConstraintLayout toggles the checkbox, and callers
 * observe that change through setOnCheckedChangedListener.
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

class PreferenceCheckboxDoubleItem: FrameLayout {

    /**
     * Only init reads this, so the view shows the value held at construction and later assignments
     * change only this field.
     */
    var primaryText: String? = null
    var secondaryText: String? = null
    var checked: Boolean? = null
        set(value) {
            field = value
            findViewById<CheckBox>(R.id.preference_checkbox_double_item_check)?.apply {
                isChecked = value!!
            }
        }

    // Constructors
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val s = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckboxDoubleItem, 0, 0)
        try {
            primaryText = s.getString(R.styleable.PreferenceCheckboxDoubleItem_primary_text)
            secondaryText = s.getString(R.styleable.PreferenceCheckboxDoubleItem_secondary_text)
            checked = s.getBoolean(R.styleable.PreferenceCheckboxDoubleItem_checked, false)
        } finally {
            s.recycle()
        }
        init()
    }

    // Public
    fun setOnCheckedChangedListener(l: CompoundButton.OnCheckedChangeListener) {
        findViewById<CheckBox>(R.id.preference_checkbox_double_item_check).setOnCheckedChangeListener(l)
    }

    // Private
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.preference_checkbox_double_item, this, false).apply {
            addView(this)
            findViewById<TextView>(R.id.preference_checkbox_double_item_primary_text).apply {
                text = primaryText
            }
            findViewById<TextView>(R.id.preference_checkbox_double_item_secondary_text).apply {
                text = secondaryText
            }
            findViewById<CheckBox>(R.id.preference_checkbox_double_item_check).apply {
                isChecked = checked!!
            }
            findViewById<ConstraintLayout>(R.id.preference_checkbox_double_item_layout).setOnClickListener {
                findViewById<CheckBox>(R.id.preference_checkbox_double_item_check).toggle()
            }
        }
    }
}
