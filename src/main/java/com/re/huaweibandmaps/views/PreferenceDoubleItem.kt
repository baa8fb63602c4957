/*
 * Shows a row with a primary and a secondary text line taken from XML attributes, and lets a
 * caller react to taps on it. Attribute values are stored in the properties during construction.
 * init then inflates the layout, adds it as a child and copies the values into the two TextViews.
 * After that, the property setters keep the TextViews in step with the fields.
 */
package com.re.huaweibandmaps.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.re.huaweibandmaps.R

class PreferenceDoubleItem: FrameLayout {

    var primaryText: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.preference_double_item_primary_text)?.apply {
                text = value
            }
        }
    var secondaryText: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.preference_double_item_secondary_text)?.apply {
                text = value
            }
        }

    // Constructors
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val s = context.obtainStyledAttributes(attrs, R.styleable.PreferenceDoubleItem, 0, 0)
        try {
            primaryText = s.getString(R.styleable.PreferenceDoubleItem_primary_text)
            secondaryText = s.getString(R.styleable.PreferenceDoubleItem_secondary_text)
        } finally {
            s.recycle()
        }
        init()
    }

    // Public
    fun setOnClickListener(listener: (View) -> Any) {
        findViewById<LinearLayout>(R.id.preference_double_item).setOnClickListener {
            listener(it)
        }
    }

    // Private
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.preference_double_item, this, false).apply {
            addView(this)
            findViewById<TextView>(R.id.preference_double_item_primary_text).apply {
                text = primaryText
            }
            findViewById<TextView>(R.id.preference_double_item_secondary_text).apply {
                text = secondaryText
            }
        }
    }
}
