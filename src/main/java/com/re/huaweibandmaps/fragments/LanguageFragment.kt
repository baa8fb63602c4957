/*
 * Shows Constants.LOCALES in a RecyclerView through LanguageAdapter, preselecting the entry that
 * best matches the current default locale. When a language is picked, its language and country go
 * into the default SharedPreferences and it is applied with setAsDefault. A local broadcast then
 * announces the new locale, and the host activity is recreated so the screens rebuild under it.
 */
package com.re.huaweibandmaps.fragments

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.re.huaweibandmaps.Constants
import com.re.huaweibandmaps.R
import com.re.huaweibandmaps.setAsDefault
import com.re.huaweibandmaps.adapters.LanguageAdapter

import java.util.Locale

class LanguageFragment: Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.language_recycler_view).layoutManager = LinearLayoutManager(context)
        // The adapter receives -1 from getSelectedLanguage when no listed locale shares the
        // default language.
        val myAdapter = LanguageAdapter(requireContext(),
            Constants.LOCALES, getSelectedLanguage())
        requireView().findViewById<RecyclerView>(R.id.language_recycler_view).adapter = myAdapter
        requireView().findViewById<RecyclerView>(R.id.language_recycler_view).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )

        // Each pick runs changeLanguage first and then logs the chosen language code.
        myAdapter.onLanguageSelected = object : LanguageAdapter.OnLanguageSelected {
            override fun onLanguageSelected(item: Locale, position: Int) {
                changeLanguage(item)
                Log.d("Selected language", item.language)
            }
        }

    }

    /**
     * The steps run in order: persist, apply, broadcast, then recreate. The activity is recreated
     * only while the fragment is attached, because activity is null otherwise.
     */
    private fun changeLanguage(newLocale: Locale) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        // Persist the chosen locale
        sharedPrefs.edit()
            .putString(Constants.LOCALE_LANGUAGE_KEY, newLocale.language).apply()

        // Each edit uses its own apply, which commits to memory at once and writes to disk
        // asynchronously.
        sharedPrefs.edit()
            .putString(Constants.LOCALE_COUNTRY_KEY, newLocale.country).apply()

        // Now set this in the app
        newLocale.setAsDefault(requireContext())

        // Notify the app about the locale change
        val broadcastIntent = Intent(Constants.BROADCAST_LOCALE_CHANGED_RECEIVER)
        // Locale is Serializable, so the Serializable overload of putExtra carries it.
        broadcastIntent.putExtra(Constants.BROADCAST_LOCALE_CHANGED_LOCALE_KEY,newLocale)
        // Delivered only within this app's process, to receivers registered for that action.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(broadcastIntent)

        // Recreate the activity now
        activity?.recreate()
    }

    /**
     * For example, with LOCALES [en_US, en_GB, it_IT] and a default of en_GB, the variants are
     * [en_US, en_GB]. The country loop picks en_GB, so the result is 1. With en_AU it keeps en_US
     * and returns 0, and with de it returns -1.
     */
    private fun getSelectedLanguage(): Int {
        //get all variants of the language
        val allLanguageVariants = ArrayList<Locale>()
        for (locale in Constants.LOCALES) {
            if (locale.language == Locale.getDefault().language) {
                allLanguageVariants.add(locale)
            }
        }

        if (allLanguageVariants.size == 0) {
            return -1 //no selection
        }

        //prefer a variant whose country also matches
        var selectedLocale = allLanguageVariants[0]
        for (locale in allLanguageVariants) {
            // When several variants share the country, the last one seen wins.
            if (Locale.getDefault().country == locale.country) {
                selectedLocale = locale
            }
        }

        // indexOf compares with equals and returns the first matching position.
        return Constants.LOCALES.indexOf(selectedLocale)
    }
}
