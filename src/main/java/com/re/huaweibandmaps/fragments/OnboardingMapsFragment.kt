/*
 * Shows an onboarding page about the maps app, with forward and back buttons and an instruction
 * text that may contain a tappable link. The forward button does not move on directly: it opens a
 * dialog, and only "yes" calls navigateForward, which picks the next page from whether
 * notification access has been granted. When the link text is found inside the instruction text,
 * tapping it opens the system app details screen for the maps package.
 */
package com.re.huaweibandmaps.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.checkNotificationAccessPermission
import com.re.huaweibandmaps.navigateSafe

class OnboardingMapsFragment : Fragment() {

    /**
     * With notification access already granted the flow goes to onboardingFragment5, otherwise to
     * onboardingFragment4; both actions go through navigateSafe.
     */
    private fun navigateForward() {
        val context = requireContext()
        if(checkNotificationAccessPermission(context)){
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_onboardingMapsFragment_to_onboardingFragment5)
        }else{
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_onboardingMapsFragment_to_onboardingFragment4)
        }
    }

    /**
     * "No" and cancel pass null listeners, so both only dismiss the dialog and the user stays on
     * this page.
     */
    private fun showPopup(){
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.maps_notification_warning_title)
            .setMessage(R.string.maps_notification_warning_message)
            .setNegativeButton(R.string.no,null)
            .setPositiveButton(R.string.yes,object :DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, which: Int) {
                    navigateForward()
                }
            })
            .setNeutralButton(android.R.string.cancel,null)
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_maps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.introduction_forward).setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View) {
                    showPopup()
                }
        })
        requireView().findViewById<ImageButton>(R.id.introduction_backward).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                NavHostFragment.findNavController(this@OnboardingMapsFragment).popBackStack()
            }
        })

        val str:String = getString(R.string.onboarding_maps_text)
        val linkText:String = getString(R.string.onboarding_maps_text_link)
        // The span covers only the first occurrence of the link text; for example, the text "Open
        // Maps settings now" with the link "settings" gives linkStart 10 and linkEnd 18.
        val linkStart = str.indexOf(linkText)
        // If the link text is absent, the instruction is shown as plain text and no span is
        // created.
        if(linkStart == -1){
            requireView().findViewById<TextView>(R.id.onboarding_maps_instruction).text = str
            return
        }
        val linkEnd = linkStart + linkText.length
        val ss = SpannableString(str)
        ss.setSpan(object:ClickableSpan(){
            override fun onClick(widget: View) {
                // Builds an intent for the system app details page of the maps package, given as a
                // package: URI; the flags start it in a new task that keeps no history entry and
                // stays out of recents.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + Constants.GOOGLE_MAPS_PACKAGE)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                // A detached fragment has a null context, so a tap then does nothing.
                context?.startActivity(intent)
            }
        },linkStart,linkEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.onboarding_maps_instruction).apply{
            text = ss
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    
}
