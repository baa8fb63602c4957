/*
 * Acts as an on/off toggle whose inflated TextView shows the state through its background, text
 * colour and on/off string. init makes this object the TextView's click listener and starts the
 * state at true. Each click then flips enabled, which restyles the view through reload, and
 * forwards the click to the listener stored by setOnClickListener.
 */
package com.re.huaweibandmaps.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.re.huaweibandmaps.R

class ServiceButton: FrameLayout, View.OnClickListener {

    var textview: TextView? = null
    var listener: View.OnClickListener? = null
    var enabled: Boolean? = null
        set(value) {
            field = value
            reload()
        }

    // Constructors
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    // Override
    override fun onClick(v: View?) {
        enabled = !(enabled!!)
        listener?.onClick(v)
    }

    /**
     * This only stores the listener. Clicks come from the inner TextView, and onClick forwards
     * them after flipping the state.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        listener = l
    }

    // Private
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.service_button, this, false).apply {
            addView(this)
            // Inside apply the receiver is the inflated view, so this calls
            // View.setOnClickListener on the child, not the storing override.
            setOnClickListener(this@ServiceButton)
            // The layout root must be a TextView or this cast throws. It is assigned before
            // enabled so that reload has a view to style.
            textview = this as TextView
            enabled = true
        }
    }

    private fun reload() {
        enabled?.apply {
            when(this) {
                true -> {
                    textview?.setBackgroundResource(R.drawable.bg_circle_button_on)
                    textview?.setTextColor(context.resources.getColor(R.color.service_button_on))
                    textview?.text = context.getString(R.string.on)
                }
                false -> {
                    textview?.setBackgroundResource(R.drawable.bg_circle_button_off)
                    textview?.setTextColor(context.resources.getColor(R.color.service_button_off))
                    textview?.text = context.getString(R.string.off)
                }
            }
        }
    }
}
