/*
 * Shows a row with an image, a text line and a checkbox, filled from the XML attributes text,
 * checked and src. The constructor stores the attributes in the properties first, while their
 * setters find no views and only keep the values. init then inflates the layout, adds it as a
 * child and copies each value into its view. From then on, the src and checked setters update the
 * view directly. A tap on the row's ConstraintLayout toggles the checkbox for listeners registered
 * through setOnCheckedChangedListener.
 */
package com.re.huaweibandmaps.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.re.huaweibandmaps.R

class PreferenceCheckboxSingleItemWithImage: FrameLayout {

    /**
     * While the constructor runs, no child exists yet, so the safe call skips and the !! is not
     * reached even when the src attribute is missing. After init, assigning null throws.
     */
    var src: Drawable? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.preference_checkbox_single_item_with_image_image)?.apply {
                setImageDrawable(value!!)
            }
        }
    var text: String? = null
    var checked: Boolean? = null
        set(value) {
            field = value
            findViewById<CheckBox>(R.id.preference_checkbox_single_item_with_image_check)?.apply {
                isChecked = value!!
            }
        }

    // Constructors
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val s = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckboxSingleItemWithImage, 0, 0)
        try {
            text = s.getString(R.styleable.PreferenceCheckboxSingleItemWithImage_text)
            checked = s.getBoolean(R.styleable.PreferenceCheckboxSingleItemWithImage_checked, false)
            // src is read last. Like checked, its setter only stores the value here because init
            // has not yet inflated the layout.
            src = s.getDrawable(R.styleable.PreferenceCheckboxSingleItemWithImage_src)
        } finally {
            s.recycle()
        }
        init()
    }

    // Public
    fun setOnCheckedChangedListener(l: CompoundButton.OnCheckedChangeListener) {
        findViewById<CheckBox>(R.id.preference_checkbox_single_item_with_image_check).setOnCheckedChangeListener(l)
    }

    // Private
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.preference_checkbox_single_item_with_image, this, false).apply {
            addView(this)
            findViewById<TextView>(R.id.preference_checkbox_single_item_with_image_text).apply {
                text = this@PreferenceCheckboxSingleItemWithImage.text
            }
            findViewById<CheckBox>(R.id.preference_checkbox_single_item_with_image_check).apply {
                isChecked = this@PreferenceCheckboxSingleItemWithImage.checked!!
            }
            findViewById<ImageView>(R.id.preference_checkbox_single_item_with_image_image).apply {
                // This passes src without !!, so a missing src attribute leaves the image empty
                // instead of throwing as the setter would.
                setImageDrawable(this@PreferenceCheckboxSingleItemWithImage.src)
            }
            // The whole row is the tap target. toggle goes through CompoundButton, so a listener
            // from setOnCheckedChangedListener sees the new state.
            findViewById<ConstraintLayout>(R.id.preference_checkbox_single_item_with_image_layout).setOnClickListener {
                findViewById<CheckBox>(R.id.preference_checkbox_single_item_with_image_check).toggle()
            }
        }
    }
}
