/*
 * Edits the direction-notification part of a shared Configuration held by an activity-scoped
 * ConfigurationViewModel. On view creation the fragment observes the configuration LiveData once.
 * That first value shows or hides the simple-mode layout, ticks the enabled element checkboxes and
 * fills the advanced template field; the fragment then installs the checkbox listeners and
 * detaches the observer. After that, every checkbox change and every edit of the template writes
 * straight into the current Configuration value and calls notifyConfigurationChanged. The template
 * text is recoloured on each edit so that the placeholder tokens in words stand out in the accent
 * colour.
 */
package com.re.huaweibandmaps.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.views.PreferenceCheckboxSingleItemWithImage

class DirectionDisplayOptionsFragment : Fragment() , TextWatcher {

    val TAG = DirectionDisplayOptionsFragment::class.java.simpleName

    var configurationViewModel: ConfigurationViewModel? = null
    var configurationLiveData: MutableLiveData<Configuration>? = null
    /**
     * Placeholder tokens coloured in the advanced template; they are matched exactly and
     * case-sensitively with String.indexOf.
     */
    val words = arrayListOf(
        "{direction}",
        "{distance}",
        "{address}",
        "{timeRemaining}",
        "{distanceRemaining}",
        "{arriveTime}"
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_direction_display_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is scoped to the activity, so each fragment of that activity that asks for
        // ConfigurationViewModel shares this instance and its configuration.
        configurationViewModel = ViewModelProviders.of(requireActivity()).get(
            ConfigurationViewModel::class.java)

        configurationLiveData = configurationViewModel?.configuration
        // This runs before the observer is registered and reads the LiveData value directly, so
        // with no value set yet the count is zero and the alert stays hidden.
        alertBox()
        configurationLiveData?.observe(viewLifecycleOwner, observer)
    }

    private fun removeObserver(){
        configurationLiveData?.removeObserver(observer)
    }

    /**
     * Handles only the first configuration it receives and then removes itself, so the checkboxes
     * and template field are filled once per view and later emissions do not overwrite what the
     * user is editing.
     */
    val observer: Observer<Configuration> = object : Observer<Configuration> {

        override fun onChanged(configuration: Configuration?) {

            requireView().findViewById<LinearLayout>(R.id.simple_layout)
                .visibility =
                if(configuration?.notificationDisplayMode == Configuration.NotificationDisplayMode.SIMPLE)
                    View.VISIBLE
                else
                    View.GONE

            // Only entries mapped to true are applied, and only the four elements with a checkbox
            // are handled; false entries leave the checkbox as the view already has it.
            configuration!!.directionNotificationElements.forEach {
                if (it.value) {
                    when (it.key) {
                        Configuration.DirectionNotificationElement.ADDRESS -> requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_address).checked =
                            true
                        Configuration.DirectionNotificationElement.ARRIVE_TIME -> requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_arrive_time).checked =
                            true
                        Configuration.DirectionNotificationElement.DISTANCE_REMAINING -> requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_distance_remaining).checked =
                            true
                        Configuration.DirectionNotificationElement.TIME_REMAINING -> requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_time_remaining).checked =
                            true
                        else -> {}
                    }
                }
            }
            // The advanced template, coloured and stored by this fragment as its watcher
            requireView().findViewById<EditText>(R.id.notification_display_advanced).apply {
                // The watcher is attached before setText, so loading the stored template at once
                // fires afterTextChanged, which colours the tokens and writes the same text back
                // to the configuration.
                addTextChangedListener(this@DirectionDisplayOptionsFragment)
                setText(configuration.notificationDisplayAdvanced)
            }
            // Listeners are attached only after the checkboxes were ticked from the configuration,
            // so those programmatic ticks happen while no listener exists and cannot write back or
            // notify.
            setCheckedListeners()
            removeObserver()
        }
    }

    /**
     * Each of the four listeners puts its element into the map inside the current Configuration in
     * place, then notifies and reruns alertBox so the warning follows the new total; if the
     * LiveData has no value the put is skipped but notify and alertBox still run.
     */
    fun setCheckedListeners(){

        requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_address).setOnCheckedChangedListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                configurationLiveData?.value?.directionNotificationElements
                    ?.put(Configuration.DirectionNotificationElement.ADDRESS, isChecked)
                configurationViewModel?.notifyConfigurationChanged()
                alertBox()
            }
        })

        requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_arrive_time).setOnCheckedChangedListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                configurationLiveData?.value?.directionNotificationElements
                    ?.put(Configuration.DirectionNotificationElement.ARRIVE_TIME, isChecked)
                configurationViewModel?.notifyConfigurationChanged()
                alertBox()
            }
        })

        requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_distance_remaining).setOnCheckedChangedListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                configurationLiveData?.value?.directionNotificationElements
                    ?.put(Configuration.DirectionNotificationElement.DISTANCE_REMAINING, isChecked)
                configurationViewModel?.notifyConfigurationChanged()
                alertBox()
            }
        })

        requireView().findViewById<PreferenceCheckboxSingleItemWithImage>(R.id.element_time_remaining).setOnCheckedChangedListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                configurationLiveData?.value?.directionNotificationElements
                    ?.put(Configuration.DirectionNotificationElement.TIME_REMAINING, isChecked)
                configurationViewModel?.notifyConfigurationChanged()
                alertBox()
            }
        })
    }

    //Showing the alert box when more than four elements are enabled
    fun alertBox(){
        // Counts every true entry in the whole map, not only the four with checkboxes; for example
        // five true entries give count 5 and show the alert, while four keep it hidden.
        var count = 0
        configurationLiveData?.value?.directionNotificationElements?.forEach {
            if(it.value)
                count++
        }

        requireView().findViewById<TextView>(R.id.alert_box).visibility =
            if(count> 4)
                View.VISIBLE
            else
                View.GONE
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //unused
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //unused
    }

    //highlight search text feature in advanced mode
    fun setHighLightedText(editable:Editable?, textToHighlight:String) {

        // A null editable becomes the string "null" here, which contains no token, so the loop
        // does not run.
        val text = editable.toString()
        // Each search resumes at the end of the previous match; for "{distance} {distance}" the
        // spans cover 0 to 10 and 11 to 21.
        var start = text.indexOf(textToHighlight, 0)
         while (start>=0) {
             //changing specific word color in sentence
            val color = context?.resources?.getColor(R.color.color_accent)!!
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a token from taking the
            // accent colour.
            editable?.setSpan(ForegroundColorSpan(color), start, start + textToHighlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            Log.d("highlight", text.substring(start, start + textToHighlight.length))
            start = text.indexOf(textToHighlight, start + textToHighlight.length)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        //setting default black color
        val color = Color.BLACK

        // The black span over the whole text is set first so that text outside the tokens renders
        // black; the token spans are added after it.
        s?.setSpan(ForegroundColorSpan(color), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //highlight search text feature in advanced mode
        for (word in words){
            setHighLightedText(s,word)
        }
        // The full template is stored and announced on every edit, including the one caused by the
        // initial setText.
        configurationLiveData?.value?.notificationDisplayAdvanced = s.toString()
        configurationViewModel?.notifyConfigurationChanged()
    }
}
