/*
 * Holds every user setting of the app as one mutable object that Gson turns into JSON and back. A
 * bare instance gets only the field initializers, which leave the nullable flags null.
 * getDefaultConfiguration fills all ten fields, and a stored string is read back through
 * deserializeFromJson.
 */
package com.re.huaweibandmaps.model

import com.google.gson.Gson
import com.re.huaweibandmaps.Constants

import java.io.Serializable

/**
 * The main class that holds all saved settings and configurations.
 */
class Configuration : Serializable {

    var isAppActive: Boolean? = null
    var directionNotificationElements = mutableMapOf<DirectionNotificationElement, Boolean>()
    var notificationDisplayMode = NotificationDisplayMode.SIMPLE
    /**
     * Tokens in braces mark where values go. The same text is repeated in getDefaultConfiguration,
     * so both copies must change together.
     */
    var notificationDisplayAdvanced: String? =
        "{direction} {distance}\n\n{address}\n\nInfo\n{timeRemaining}\n{distanceRemaining}\n{arriveTime}"
    var directionNotificationOptionsMeters = mutableListOf<Int>()
    var backgroundServiceNotification: Boolean? = null
    /**
     * Inside this class, Unit names the nested enum below, not kotlin.Unit.
     */
    var unitMeasure: Unit? = null
    var usingMiFit: Boolean? = null
    var navigationTypes: MutableMap<NavigationType, Boolean> =
        mutableMapOf<NavigationType, Boolean>()
    var watch: Watch? = null

    enum class NotificationDisplayMode {
        SIMPLE,
        ADVANCED
    }

    enum class DirectionNotificationElement {
        DIRECTION,
        ADDRESS,
        DISTANCE_REMAINING,
        TIME_REMAINING,
        ARRIVE_TIME
    }

    enum class Unit {
        UNIT_KM,
        UNIT_MILE
    }

    companion object {
        fun getDefaultConfiguration(): Configuration {
            return Configuration().also {
                it.isAppActive = true

                // All five elements get an entry, and only ADDRESS starts switched off.
                it.directionNotificationElements = mutableMapOf(
                    Pair(DirectionNotificationElement.ADDRESS, false),
                    Pair(DirectionNotificationElement.ARRIVE_TIME, true),
                    Pair(DirectionNotificationElement.DIRECTION, true),
                    Pair(DirectionNotificationElement.TIME_REMAINING, true),
                    Pair(DirectionNotificationElement.DISTANCE_REMAINING, true)
                )

                // The distances are in ascending order, from 0 up to 5000.
                it.directionNotificationOptionsMeters = mutableListOf(
                    0,
                    10,
                    20,
                    50,
                    100,
                    200,
                    1000,
                    2000,
                    5000
                )

                it.backgroundServiceNotification = true

                it.unitMeasure = Unit.UNIT_KM

                it.usingMiFit = true

                it.navigationTypes = mutableMapOf(
                    Pair(NavigationType.WALK, true),
                    Pair(NavigationType.CAR, true)
                )

                it.notificationDisplayMode = NotificationDisplayMode.SIMPLE

                it.notificationDisplayAdvanced =
                    "{direction} {distance}\n\n{address}\n\nInfo\n{timeRemaining}\n{distanceRemaining}\n{arriveTime}"

                // Takes the first entry of Constants.WATCH_MODELS_LIST, so that list must not be
                // empty or get throws.
                it.watch = Constants.WATCH_MODELS_LIST.get(0)

            }
        }

        /**
         * Malformed JSON makes Gson throw JsonSyntaxException. Fields absent from the JSON keep
         * the values set by the no-argument constructor.
         */
        fun deserializeFromJson(s: String): Configuration {
            return Gson().fromJson(s, Configuration::class.java)
        }
    }

    fun serializeToJson(): String {
        return Gson().toJson(this)
    }
}
