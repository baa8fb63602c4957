/*
 * Supplies the text fields of a direction notification for a user who chose miles, turning each
 * DirectionUpdate value into a string for the shared DirectionBandNotification base.
 */
package com.re.huaweibandmaps

import android.content.Context
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.DirectionUpdate

class MilesDirectionBandNotification (context: Context, configuration: Configuration) :DirectionBandNotification(context, configuration) {

    override fun getAddress(directionUpdate: DirectionUpdate) = directionUpdate.addressInfo.toString()

    override fun getArriveTime(directionUpdate: DirectionUpdate) = directionUpdate.arriveTime?.formatToSimpleTime().toString()

    override fun getDirection(directionUpdate: DirectionUpdate) = directionUpdate.directionCharacter.toString()

    /**
     * Distances arrive here in meters from NotificationParser; a null value passes through the
     * safe call, and toString then yields the text "null".
     */
    override fun getDistanceRemaining(directionUpdate: DirectionUpdate) = directionUpdate.distanceRemaining?.convertToDistanceMiles().toString()

    override fun getDistanceToDirection(directionUpdate: DirectionUpdate) = directionUpdate.distanceToDirection?.convertToDistanceMiles().toString()

    override fun getTimeRemaining(directionUpdate: DirectionUpdate) = directionUpdate.timeRemaining?.toTimeRemaining().toString()
}
