/*
 * A direction update with isReworkingRoute set and zeroed distances and times.
 */
package com.re.huaweibandmaps.model

import java.util.Date

class ReworkingRouteUpdate:
    DirectionUpdate(0, "", 0, 0, Date(), null) {

    init {
        this.isReworkingRoute = true
    }
}
