/*
 * Runs a step-by-step check of the configuration and of notification handling, then lists the
 * results recorded in an AppTest. Pressing the run button shows advice, and confirming it loads
 * the shared configuration, registers a receiver, sends a local test broadcast and starts a
 * countdown. Whichever comes first, the reply carrying a StatusBarNotification or the end of the
 * countdown, goes through afterReceivingNotification, which records whether the notification came
 * from the maps package and could be parsed. Two dialogs then ask the user about the unit of
 * measure and about a test notification, and finish renders run.toViews() into the results layout.
 * previousActions runs first in startRun, because the later steps read the configuration and
 * notification manager it sets.
 */
package com.re.huaweibandmaps.fragments

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.service.notification.StatusBarNotification
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.re.huaweibandmaps.ConfigurationViewModel
import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.NotificationParser
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.model.Configuration

class ProblemSolverFragment : Fragment() {

    /**
     * This field and the two below are set by previousActions and stay null until the user starts
     * a run.
     */
    var configurationViewModel:ConfigurationViewModel? = null
    var configurationLiveData:MutableLiveData<Configuration>? = null
    var notificationManager:NotificationManager? = null

    /**
     * Created in onViewCreated; each step writes one of its flags, and finish reads them back
     * through toViews.
     */
    var run:AppTest? = null

    /**
     * Set by the first full call of afterReceivingNotification, so a late reply and the timeout
     * cannot both start the dialog chain.
     */
    var notificationReceived:Boolean = false
    var receiver:NotificationBackReceiver? = null
    var timer:CountDownTimer? = null

    var log = ""

    val TAG = ProblemSolverFragment::class.java.simpleName

    private fun afterUnitOfMeasure() {
        //send a simple test notification
        notificationManager?.notify(0,getSimpleNotification())
        //cancel it
        Handler().postDelayed(object:Runnable{
            override fun run() {
                notificationManager?.cancelAll()
            }
        },Constants.NOTIFICATION_CLEAR_DELAY)

        // The name falls back to "device" when the configuration, watch or name is null, and it
        // replaces every "%s" in the message literally rather than through getString formatting.
        var name = configurationLiveData?.value?.watch?.name?:"device"
        AlertDialog.Builder(context)
            .setTitle(R.string.problem_solver_advice_title)
            .setMessage(getString(R.string.problem_solver_notification_test_and_cancel_message).replace("%s",name,false))
            .setCancelable(true)
            .setPositiveButton(R.string.yes, object:DialogInterface.OnClickListener{
                // Whichever answer is given, it is stored as notificationTest and the results are
                // then shown.
                override fun onClick(di: DialogInterface?, which: Int) {
                    run?.notificationTest = true
                    finish()
                }

            })
            .setNegativeButton(R.string.no, object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, which: Int) {
                    run?.notificationTest = false
                    finish()
                }

            })
            .show()
    }

    private fun getSimpleNotification(): Notification {
        return NotificationCompat.Builder(requireContext(),Constants.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentText("Test")
            .build()
    }

    private fun showUnitOfMeasure() {
        context ?: return
        var unit: String? = null
        // Any unit other than UNIT_KM, including a missing configuration, is described as miles.
        if(configurationLiveData?.value?.unitMeasure == Configuration.Unit.UNIT_KM){
            unit = context?.getString(R.string.unit_km)
        }else{
            unit = context?.getString(R.string.unit_mile)
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.problem_solver_advice_title)
            .setMessage(getString(R.string.problem_solver_unit_of_measure_message,unit))
            .setCancelable(true)
            .setPositiveButton(R.string.yes, object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, which: Int) {
                    // Either answer is recorded as unitOfMeasure before the flow moves on to the
                    // notification test dialog.
                    run?.unitOfMeasure = true
                    afterUnitOfMeasure()
                }
            })
            .setNegativeButton(R.string.no, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, which: Int) {
                    run?.unitOfMeasure = false
                    afterUnitOfMeasure()
                }
            }).show()
    }

    private fun afterReceivingNotification(sbn: StatusBarNotification?) {
        // Both the reply handler and the countdown's onFinish call this, and the flag lets only
        // the first of them through.
        if(notificationReceived == true) return
        // Without an application context it returns before setting notificationReceived, so a
        // later call can still run the chain.
        activity?.applicationContext?:return
        if (sbn != null) {
            // Only a notification posted by the maps package marks the maps notification as on; a
            // null sbn, as passed at timeout, leaves the flag unchanged.
            if (sbn.notification != null && sbn.packageName == Constants.GOOGLE_MAPS_PACKAGE) run?.mapsNotificationIsOn =
                true
        }
        if (sbn!=null) {
            // A non-null parse result marks the maps notification as parsable, and a null result
            // leaves the flag unchanged; the configuration value is asserted non-null here.
            NotificationParser(configurationLiveData?.value!!, activity?.applicationContext ?: throw NullPointerException()).parse(
                sbn
            )?.let {
                run?.mapsNotificationIsParsable = true
            }
        }


        notificationReceived = true
        showUnitOfMeasure()
    }

    //show advice
    private fun showAdvice(){
        AlertDialog.Builder(context)
            .setTitle(R.string.problem_solver_advice_title)
            .setMessage(R.string.problem_solver_advice_message)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok,object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, which: Int) {
                    startRun()
                }

            })
            .setNegativeButton(android.R.string.cancel,null)
            .show()
    }

    private fun startRun(){
        // The run button is hidden while progress shows, so a run cannot be started again from
        // this screen.
        requireView().findViewById<ProgressBar>(R.id.problem_solver_progress).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.problem_solver_run_button).visibility = View.GONE

        previousActions()
        //do the run
        try {
            // An exception anywhere in this block, including the non-null assertion when the
            // configuration is missing, is caught with its message stored in run.error, and the
            // steps after it are skipped.
            if(configurationLiveData?.value?.isAppActive!!) run?.isAppActive = true
            //do the test with a broadcast
            val broadcastIntent = Intent(Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER)
            //add the receiver
            receiver = NotificationBackReceiver()
            context?.let {
                // The receiver is registered before the test broadcast goes out, so it is already
                // in place for the reply.
                LocalBroadcastManager.getInstance(it).registerReceiver(
                    receiver!!, IntentFilter(
                        Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK
                    )
                )
                //send the test broadcast; the countdown below waits for the answer
                LocalBroadcastManager.getInstance(it).sendBroadcast(broadcastIntent)
            }

            // Ticks once per second for PROBLEM_SOLVER_WAIT_MILLIS, and reaching the end is
            // treated as no reply.
            timer = object:CountDownTimer(Constants.PROBLEM_SOLVER_WAIT_MILLIS,1000){
                override fun onFinish() {
                    requireView().findViewById<TextView>(R.id.problem_solver_countdown_timer)?.visibility = View.GONE
                    // Passing null sets neither maps flag, but the chain still goes on to the unit
                    // of measure question.
                    afterReceivingNotification(null)
                    context?.let {
                        // The receiver stays registered until the countdown ends or the screen
                        // closes, so a reply at any point in the 15 s is still handled.
                        LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver!!)
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division drops the remainder: with 14,300 ms left the text shows 14,
                    // and 14 also picks the plural form.
                    val sec = (millisUntilFinished/1000).toInt()
                    requireView().findViewById<TextView>(R.id.problem_solver_countdown_timer)?.text = resources.getQuantityString(R.plurals.countdown_text,sec,sec)
                }
            }
            timer?.start()
            requireView().findViewById<TextView>(R.id.problem_solver_countdown_timer)?.visibility = View.VISIBLE
        } catch (e: Exception) {
            run?.error = e.message.toString()
        }
    }

    private fun finish() {
        requireView().findViewById<ProgressBar>(R.id.problem_solver_progress).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.problem_solver_results).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.problem_solver_countdown_timer)?.visibility = View.GONE

        val views = run!!.toViews()
        // An empty list from toViews means no problem was recorded, so a single message saying so
        // is added instead.
        if(views.size == 0){
            val rootView = requireView().findViewById<LinearLayout>(R.id.problem_solver_results)
            val message = TextView(context)
            message.text = getString(R.string.no_issues_detected)
            message.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            rootView?.addView(message)
        }else {
            views.forEach {
                requireView().findViewById<LinearLayout>(R.id.problem_solver_results).addView(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_problem_solver, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaving the screen ends the run: no countdown step or reply reaches the closed view.
        timer?.cancel()
        receiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new AppTest per created view, so results from an earlier view are not carried over.
        run = AppTest(requireContext())

        requireView().findViewById<Button>(R.id.problem_solver_run_button).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                showAdvice()
            }

        })
    }

    /**
     * An inner class, so onReceive can call the fragment's afterReceivingNotification and reach
     * its state.
     */
    inner class NotificationBackReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // Ignores any action other than the reply action it was registered for.
            if(intent?.action != Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK) return
            // The reply carries the StatusBarNotification in an extra under
            // BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF.
            val notification = intent?.extras?.get(Constants.BROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF) as StatusBarNotification
            afterReceivingNotification(notification)
        }
    }

    private fun previousActions() {
        // Because it is scoped to the activity, this is the same configuration view model that
        // other fragments of that activity obtain.
        configurationViewModel = ViewModelProviders.of(requireActivity()).get(ConfigurationViewModel::class.java)
        configurationLiveData = configurationViewModel?.configuration
        notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
