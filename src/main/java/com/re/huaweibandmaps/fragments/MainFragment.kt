/*
 * Shows the app's home screen: a service on/off button, a purchase row and rows that open the
 * help, configuration, info and test screens. The configuration comes from a
 * ConfigurationViewModel shared with the activity. The service button flips isAppActive, posts the
 * changed configuration back to that model, then cycles the NotificationListener component. The
 * purchase row's visibility follows MainActivity.isLicensed, and the activity can also show or
 * hide it directly through two public methods. Everything that touches views needs the fragment's
 * view to exist, because requireView throws otherwise.
 */
package com.re.huaweibandmaps.fragments

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment

import com.inrista.loggliest.Loggly
import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.DirectionBandNotification
import com.re.huaweibandmaps.InfoActivity
import com.re.huaweibandmaps.KmDirectionBandNotification
import com.re.huaweibandmaps.MainActivity
import com.re.huaweibandmaps.MilesDirectionBandNotification
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.navigateSafe
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.DirectionUpdate
import com.re.huaweibandmaps.services.NotificationListener
import com.re.huaweibandmaps.views.ServiceButton

import java.util.Date

class MainFragment : Fragment() {

    /**
     * Assigned in onViewCreated and null before it, so every read goes through safe calls and does
     * nothing if it runs earlier.
     */
    var configurationViewModel: ConfigurationViewModel? = null

    private fun getFakeNotification(): DirectionUpdate {
        val update = DirectionUpdate(if (Math.random() < 0.5) 1770 else 820, "Main Street", 13, 1500, Date(), null)
        update.directionCharacter = "↑"
        return update
    }

    private fun playTestNotification() {
        val notification = getFakeNotification()

        configurationViewModel?.configuration?.value?.let { configuration ->
            val builder: DirectionBandNotification =
                if (configuration.unitMeasure == Configuration.Unit.UNIT_KM) KmDirectionBandNotification(
                    requireContext(),
                    configuration
                ) else MilesDirectionBandNotification(requireContext(), configuration)
            val finalNotification = builder.build(notification)

            val notificationManager : NotificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.notify(0, finalNotification)

            Handler().postDelayed({
                notificationManager.cancelAll()
            }, Constants.NOTIFICATION_CLEAR_DELAY)
        }
    }

    /**
     * The negative button only logs the choice. The positive button logs it and then hands the
     * purchase flow to the hosting MainActivity.
     */
    private fun showPurchasePopup() {
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.purchase_alert_title)
                .setMessage(R.string.purchase_alert_message)
                .setIcon(R.drawable.ic_key)
                .setNegativeButton(R.string.not_now) { _, _ ->
                    Loggly.i("purchase_popup", "negative")
                }
                .setPositiveButton(R.string.purchase_now) { _, _ ->
                    Loggly.i("purchase_popup", "positive")
                    (activity as MainActivity).purchase()
                }
                .show()
    }

    /**
     * Turning the listener component off and back on makes the system drop its binding to the
     * listener and bind it again. If the fragment is detached, context is null and the method
     * returns without doing anything.
     */
    private fun toggleNotificationListenerService() {
        val context = context ?: return
        val pm = context.packageManager
        // The disable call must come before the enable call so the component ends up enabled.
        // DONT_KILL_APP keeps this app's process alive while its component state changes.
        pm.setComponentEnabledSetting(ComponentName(context, NotificationListener::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        pm.setComponentEnabledSetting(ComponentName(context, NotificationListener::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }

    /**
     * Public so the host activity can call it, but requireView throws IllegalStateException when
     * the fragment has no view.
     */
    fun hidepurcheseitem(){
        val buy = this.requireView().findViewById<ViewGroup>(R.id.purchase_item)
        buy.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the model to the activity means this fragment gets the same instance as the
        // configuration screens, so their edits are visible here.
        configurationViewModel = ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)

        // If there is no configuration value yet, or isAppActive is null, the button keeps the
        // enabled state from its layout.
        configurationViewModel?.configuration?.value?.isAppActive?.let {
            requireView().findViewById<ServiceButton>(R.id.service_button).enabled = it
        }

        updateUI()

        // A click does nothing while the configuration or its isAppActive is null. Otherwise it
        // flips the flag, posts the configuration, restarts the listener and shows a toast for the
        // new state.
        requireView().findViewById<ServiceButton>(R.id.service_button).setOnClickListener {
            configurationViewModel?.configuration?.value?.let { configuration ->
                configuration.isAppActive?.let {
                    // The same configuration object is changed in place before it is posted. For
                    // example, true becomes false and the toast reads service_disabled.
                    configuration.isAppActive = !it
                    configurationViewModel?.postConfiguration(configuration)
                    // This runs after the post, so the rebound listener starts while the new
                    // isAppActive value is already posted.
                    toggleNotificationListenerService()
                    Toast.makeText(context, if (configuration.isAppActive == true)
                        R.string.service_enabled else R.string.service_disabled, Toast.LENGTH_SHORT).show()
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.purchase_item).setOnClickListener {
            showPurchasePopup()
        }

        requireView().findViewById<ConstraintLayout>(R.id.help_item).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_mainFragment_to_helpFragment)
        }

        requireView().findViewById<ConstraintLayout>(R.id.configuration_item).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_mainFragment_to_configurationFragment)
        }

        requireView().findViewById<ConstraintLayout>(R.id.information_item).setOnClickListener {
            // InfoActivity is started as a separate activity rather than reached through the
            // navigation graph used by the other rows.
            startActivity(Intent(context, InfoActivity::class.java))
        }

        requireView().findViewById<ConstraintLayout>(R.id.test_item).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_mainFragment_to_testFragment)
        }

    }

    /**
     * Counterpart of hidepurcheseitem, with the same requirement that the view exists.
     */
    fun setvisiblepurchaseitem(){
        val buy = this.requireView().findViewById<ViewGroup>(R.id.purchase_item)
        buy.visibility = View.VISIBLE
    }


    /**
     * The row is hidden when the activity reports a license and shown otherwise. When the host is
     * not a MainActivity, or the fragment is detached, the row is left as it is.
     */
    fun updateUI() {
        val activity = activity
        if(activity is MainActivity){
            requireView().findViewById<ViewGroup>(R.id.purchase_item).visibility =
                if(activity.isLicensed()) View.GONE else View.VISIBLE
        }
    }

}
