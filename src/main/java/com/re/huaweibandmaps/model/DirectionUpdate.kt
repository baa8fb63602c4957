package com.re.huaweibandmaps.model

import android.graphics.Bitmap
import android.util.Log
import com.re.huaweibandmaps.Constants

import java.util.Date

/**
 * Open class that represents a direction update, it contains the data needed to build the screen notification.
 *
 * @property directionString String data about the direction in this turn
 * @property directionCharacter Character used by the font
 * @property distanceToDirection Distance in meters to the next direction
 * @property addressInfo Extra address information
 * @property timeRemaining Remaining time for all the trip
 * @property distanceRemaining Remaining distance for all the trip
 * @property arriveTime Time in which you will arrive to destination
 * @property directionImage Image of the direction
 * @property navigationType Type of navigation for this direction, car or walk
 */
open class DirectionUpdate(
    distanceToDirection: Int?,
    addressInfo: String?,
    timeRemaining: Int?,
    distanceRemaining: Int?,
    arriveTime: Date?,
    directionImage: Bitmap?
) {

    var directionString: String? = null
    var directionCharacter: String? = null
    var direction: String? = null
    var distanceToDirection: Int? = distanceToDirection
    var addressInfo: String? = addressInfo
    var timeRemaining: Int? = timeRemaining
    var distanceRemaining: Int? = distanceRemaining
    var arriveTime: Date? = arriveTime
    var directionImage: Bitmap? = directionImage
    /**
     * Set to true only by ReworkingRouteUpdate.
     */
    var isReworkingRoute: Boolean = false

    // Mean velocity in km/h, from remaining meters and remaining minutes
    private val meanVelocity: Double = if (timeRemaining != 0)
        ((distanceRemaining!!.toDouble().div(timeRemaining!!.times(60))) * 3.6) else 0.0

    /**
     * Declared before init so its null initializer runs first. Placed after init, it would
     * overwrite the value set there.
     */
    var navigationType: NavigationType? = null

    init {
        // 15 km/h or more counts as driving.
        if (meanVelocity >= Constants.MAX_WALK_VELOCITY) {
            navigationType = NavigationType.CAR
            Log.d("NavigationType", "CAR")
        } else {
            navigationType = NavigationType.WALK
            Log.d("NavigationType", "WALK")
        }
    }

    /**
     * Equality looks only at distance to direction, address, direction character, navigation type
     * and direction string. The exact class check keeps a ReworkingRouteUpdate from ever equalling
     * a plain DirectionUpdate.
     */
    override fun equals(other: Any?): Boolean {
        if (this.javaClass != other?.javaClass) return false
        other as DirectionUpdate
        if (distanceToDirection != other.distanceToDirection) return false
        if (addressInfo != other.addressInfo) return false
        if (directionCharacter != other.directionCharacter) return false
        if (navigationType != other.navigationType) return false
        if (directionString != other.directionString) return false

        return true
    }

    override fun hashCode(): Int {
        var result = distanceToDirection?.hashCode() ?: 0
        result = 31 * result + (addressInfo?.hashCode() ?: 0)
        result = 31 * result + (directionCharacter?.hashCode() ?: 0)
        result = 31 * result + (directionString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DirectionUpdate(distanceToDirection=$distanceToDirection, addressInfo=$addressInfo, timeRemaining=$timeRemaining, distanceRemaining=$distanceRemaining, arriveTime=$arriveTime, directionImage=$directionImage)"
    }


}
