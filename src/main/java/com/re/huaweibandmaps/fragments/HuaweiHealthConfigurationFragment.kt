/*
 * Fills four image slots with setup screenshots, choosing the Italian set when the default
 * locale's language is Italian and the English set otherwise. Three parallel lists are read by the
 * same index: slot imageViews[i] receives italianScreenshot[i] or englishScreenshot[i]. Glide
 * loads each drawable into its view, and the lists must keep equal length and matching order.
 */
package com.re.huaweibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.re.huaweibandmaps.R

import java.util.Locale

class HuaweiHealthConfigurationFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_huawei_health_configuration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only language codes are compared, so it_IT and it_CH both count as Italian. Any other
        // language falls back to English.
        val isItalian = Locale.getDefault().language == Locale.ITALIAN.language
        imageViews.forEachIndexed { index, imageView ->
            Glide.with(requireContext()).load(if (isItalian) italianScreenshot[index] else englishScreenshot[index]).into(view.findViewById<ImageView>(imageView))
        }
    }

    /**
     * Initialized with the instance, so the lists already exist when onViewCreated iterates them.
     */
    val imageViews = arrayListOf(
        R.id.huawei_health_configuration_image1,
        R.id.huawei_health_configuration_image2,
        R.id.huawei_health_configuration_image3,
        R.id.huawei_health_configuration_image4
    )

    val italianScreenshot = arrayListOf(
        R.drawable.guide1,
        R.drawable.guide2,
        R.drawable.guide3,
        R.drawable.guide4
    )

    val englishScreenshot = arrayListOf(
        R.drawable.guide_1_eng,
        R.drawable.guide_2_eng,
        R.drawable.guide_3_eng,
        R.drawable.guide_4_eng
    )
}
