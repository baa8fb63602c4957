/*
 * Holds the watch picked during the introduction, null until chosen.
 */
package com.re.huaweibandmaps

import androidx.lifecycle.ViewModel
import com.re.huaweibandmaps.model.Watch

class IntroductionViewModel : ViewModel() {

    var bandSelected: Watch? = null

}
