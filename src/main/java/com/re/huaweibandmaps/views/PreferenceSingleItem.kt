/*
 * Shows a single tappable line of text taken from the XML attribute text. The constructor stores
 * the attribute in the property, then init inflates the layout, adds it as a child and copies the
 * value into the TextView. From then on, the property setter keeps that TextView current.
 */
package com.re.huaweibandmaps.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.re.huaweibandmaps.R

class PreferenceSingleItem: FrameLayout {

    var text: String? = null
        set(value) {
            field = value
            // Inside apply, this.text is the TextView's text. Before init the lookup finds nothing
            // and only the field changes.
            findViewById<TextView>(R.id.preference_single_item)?.apply {
                this.text = value
            }
        }

    // Constructors
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val s = context.obtainStyledAttributes(attrs, R.styleable.PreferenceSingleItem, 0, 0)
        try {
            text = s.getString(R.styleable.PreferenceSingleItem_text)
        } finally {
            s.recycle()
        }
        init()
    }

    // Public
    fun setOnClickListener(listener: (View) -> Any) {
        // This registers on the inner TextView, which is the tap target, not on this FrameLayout.
        // The listener's result is ignored.
        findViewById<TextView>(R.id.preference_single_item).setOnClickListener {
            listener(it)
        }
    }

    // Private
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.preference_single_item, this, false).apply {
            addView(this)
            findViewById<TextView>(R.id.preference_single_item).apply {
                text = this@PreferenceSingleItem.text
            }
        }

    }
}
