/*
 * Inflates the help screen and attaches click handlers to its PreferenceSingleItem rows. One row
 * opens a confirmation dialog that starts a mail composer. Two rows go through the navigation
 * controller to the FAQ and configuration destinations. The others launch IntroductionActivity or
 * open an external web link. The handlers are attached in onViewCreated because requireView only
 * works after onCreateView has returned the inflated layout.
 */
package com.re.huaweibandmaps.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.re.huaweibandmaps.IntroductionActivity
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.getAndroidId
import com.re.huaweibandmaps.navigateSafe
import com.re.huaweibandmaps.views.PreferenceSingleItem

class HelpFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<PreferenceSingleItem>(R.id.contact_developer).setOnClickListener {
            // The dialog can be cancelled with back or an outside tap. The negative and neutral
            // buttons pass null listeners, so they only dismiss it; only the positive button
            // builds the intent.
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.contact_developer_confirm_title)
                .setMessage(R.string.contact_developer_confirm_message)
                .setCancelable(true)
                .setPositiveButton(R.string.yes) { _, _ ->
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.setData(Uri.parse("mailto:contact@mail.example"))
                    // The subject line ends with whatever getAndroidId returns for this context's
                    // content resolver.
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                        "Ticket #" + getAndroidId(requireContext().contentResolver))
                    // resolveActivity returns null when no installed app handles the mailto
                    // ACTION_SENDTO intent. Calling startActivity then would throw, so a toast is
                    // shown instead.
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Toast.makeText(context, getString(R.string.install_mail_client_first),
                            Toast.LENGTH_LONG).show()
                    }
                }
                .setNegativeButton(R.string.no, null)
                .setNeutralButton(android.R.string.cancel, null)
                .create()
            dialog.show()
        }

        requireView().findViewById<PreferenceSingleItem>(R.id.help_faq_item).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_helpFragment_to_faqFragment)
        }

        requireView().findViewById<PreferenceSingleItem>(R.id.help_mi_fit_configuration).setOnClickListener {
            NavHostFragment.findNavController(this).navigateSafe(R.id.action_helpFragment_to_miFitConfiguration)
        }

        requireView().findViewById<PreferenceSingleItem>(R.id.help_initial_configuration_item).setOnClickListener {
            startActivity(Intent(context, IntroductionActivity::class.java))
        }

        requireView().findViewById<PreferenceSingleItem>(R.id.help_join_telegram).setOnClickListener {
            // startActivity throws if no app can handle the VIEW intent for the link. The
            // exception is swallowed, so the tap then does nothing.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))
                startActivity(intent)
            } catch (ignored: Exception) {}
        }
    }
}
