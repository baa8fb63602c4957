/*
 * Supplies the text that DirectionBandNotification shows for a DirectionUpdate, giving distances
 * in kilometres. Each override reads one field and turns it into a string through an extension
 * such as toTimeRemaining, toDistanceKilometers or formatToSimpleTime, or through plain toString.
 */
package com.re.huaweibandmaps

import android.content.Context
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.DirectionUpdate

class KmDirectionBandNotification(context: Context, configuration: Configuration) : DirectionBandNotification(context, configuration) {

    override fun getTimeRemaining(directionUpdate: DirectionUpdate): String {
        // A null field gives the text "null", because toString() is called on the nullable result
        // of the safe call.
        return directionUpdate.timeRemaining?.toTimeRemaining().toString()
    }

    override fun getDistanceRemaining(directionUpdate: DirectionUpdate): String {
        return directionUpdate.distanceRemaining?.toDistanceKilometers().toString()
    }

    override fun getDirection(directionUpdate: DirectionUpdate): String {
        // No safe call here, so the direction character and the address are turned into text by
        // toString alone, with no formatting.
        return directionUpdate.directionCharacter.toString()
    }

    override fun getDistanceToDirection(directionUpdate: DirectionUpdate): String {
        return directionUpdate.distanceToDirection?.toDistanceKilometers().toString()
    }

    override fun getArriveTime(directionUpdate: DirectionUpdate): String {
        return directionUpdate.arriveTime?.formatToSimpleTime().toString()
    }

    override fun getAddress(directionUpdate: DirectionUpdate): String {
        return directionUpdate.addressInfo.toString()
    }
}
