/*
 * The travel mode that a DirectionUpdate picks from its mean speed.
 */
package com.re.huaweibandmaps.model

enum class NavigationType {
    CAR,
    WALK
}
