/*
 * Turns a Google Maps navigation notification into a DirectionUpdate holding the turn distance,
 * address, remaining time and distance, arrival time and arrow image. parse chooses one of two
 * readers: one reads fixed child positions of the inflated expanded view, the other reads the
 * title and subtext extras. Both readers split the trip summary on middle dots and share the
 * distance and time helpers.
 */
package com.re.huaweibandmaps

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.re.huaweibandmaps.model.Configuration
import com.re.huaweibandmaps.model.DirectionUpdate
import com.re.huaweibandmaps.model.ReworkingRouteUpdate

open class NotificationParser(val configuration: Configuration, val context: Context) {

    val TAG = this::class.java.simpleName
    val imageMapper: DirectionImageMapper = DirectionImageMapper(context)

    /**
     * Another package or a missing notification gives null; an expanded custom view takes priority
     * over the plain extras.
     */
    open fun parse(sbn: StatusBarNotification?): DirectionUpdate? {
        if (sbn?.notification != null) {
            if (sbn.packageName.equals(Constants.GOOGLE_MAPS_PACKAGE)) {
                if (sbn.notification.bigContentView != null) {
                    return parseCustomViewNotification(context,
                        sbn.notification
                    )
                } else {
                    return parseTextualNotification(context,
                        sbn.notification
                    )
                }
            }
        }
        return null
    }

    private fun parseCustomViewNotification(context: Context?, notif: Notification): DirectionUpdate? {
        try {
            // Inflating the remote view and walking fixed child indexes throws if the layout
            // differs, and the outer catch turns that into null.
            val view = notif.bigContentView?.apply(context, null) as ViewGroup
            val container = view.getChildAt(1) as ViewGroup
            val bigContentContainer = container.getChildAt(0) as ViewGroup

            try {
                // The three lines of the expanded view are, in order, the distance to the turn,
                // the address and the trip summary.
                val distance = bigContentContainer.getChildAt(0) as TextView
                val address = bigContentContainer.getChildAt(1) as TextView
                val arriveInfo = bigContentContainer.getChildAt(2) as TextView

                // The summary reads time, distance and arrival separated by middle dots; fewer
                // than three parts throws and lands in the inner catch.
                val arriveInfos = arriveInfo.text.split("\u00b7")

                val timeRemaining = arriveInfos[0].trim()
                val distanceRemaining = arriveInfos[1].trim().replace(" ","")
                val arrivesTimeAux = arriveInfos[2].trim().split(" ")

                var index = 0
                /*Skip leading words until the one holding the arrival time*/
                while(!(arrivesTimeAux[index].containsNumber())){
                    index++
                }
                val arrivesTime = arrivesTimeAux[index]

                val directionView = view.getChildAt(0) as ImageView
                val drawable: Drawable = directionView.drawable

                return DirectionUpdate(
                    distanceToDirection = parseDistance(distance.text.toString()),
                    addressInfo = address.text.toString(),
                    timeRemaining = parseTimeRemaining(timeRemaining),
                    distanceRemaining = parseDistance(distanceRemaining),
                    arriveTime = arrivesTime.parseToTime(),
                    directionImage = (drawable as BitmapDrawable).bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
                // A layout that inflated but whose text could not be read is reported as a
                // ReworkingRouteUpdate rather than null.
                return ReworkingRouteUpdate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Whitespace is removed and a decimal comma becomes a dot, so "1,2 km" reaches the unit parser
     * as "1.2km"; a unit other than mile or kilometre gives 0.
     */
    private fun parseDistance(distance: String): Int? {
        val distanceWithoutSpaces = distance.replace(Regex("\\s+"), "")
        val distanceCorrectFormat = distanceWithoutSpaces.replace(",", ".")

        return if(configuration.unitMeasure == Configuration.Unit.UNIT_MILE)
            parseDistanceMiles(distanceCorrectFormat)
        else if (configuration.unitMeasure == Configuration.Unit.UNIT_KM)
            parseDistanceKilometers(distanceCorrectFormat)
        else 0
    }

    private fun parseTextualNotification(context: Context?, notif: Notification):
            DirectionUpdate? {
        try {
            var title: String = notif.extras.get(Notification.EXTRA_TITLE) as String
            var indexSeparator = -1
            // Keeps the earliest listed dash found before index 10, so "300 m – Main St" gives 6
            // when that dash is listed; dashes further along stay in the address.
            for(dash in Constants.DASHES){
                val indexTmp = title.indexOf(dash)
                if((indexSeparator == -1 || indexTmp < indexSeparator) && indexTmp < 10 && indexTmp != -1)
                    indexSeparator = indexTmp
            }

            // With the separator at 6, the distance is "300 m " and the address is "Main St";
            // without a separator the whole title is the address, and the empty distance parses to
            // 0.
            val distanceToDirection: String = if(indexSeparator > -1) title.substring(0, indexSeparator) else ""
            val subText: String = notif.extras.get(Notification.EXTRA_SUB_TEXT) as String
            val subTextInfo = subText.split("\u00b7")

            var addressInfo = title
            if (indexSeparator > -1)
                addressInfo = title.substring(indexSeparator+1).trim()

            val timeRemaining = subTextInfo[0].trim()
            val distanceRemaining = subTextInfo[1].trim().replace(" ","")
            val arrivesTimeAux = subTextInfo[2].trim().split(" ")

            var index = 0
            /*Skip leading words until the one holding the arrival time*/
            while(!(arrivesTimeAux[index].containsNumber())){
                index++
            }
            val arrivesTime = arrivesTimeAux[index]

            var direction: Bitmap? = null
            // From API 23 the large icon is read as an Icon and drawn into a bitmap; older
            // versions expose it directly as a Bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val drawable = notif.getLargeIcon().loadDrawable(context);
                direction = drawable.toBitmap();
            } else {
                direction = notif.largeIcon;
            }

            return DirectionUpdate(
                distanceToDirection = parseDistance(distanceToDirection),
                addressInfo = addressInfo,
                timeRemaining = parseTimeRemaining(timeRemaining),
                distanceRemaining = parseDistance(distanceRemaining),
                arriveTime = arrivesTime.parseToTime(),
                directionImage = direction
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // When the text cannot be parsed, a notification that still has an icon is dropped
            // with null, while one without an icon becomes a ReworkingRouteUpdate.
            var direction: Bitmap? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val drawable = notif.getLargeIcon()?.loadDrawable(context);
                direction = drawable?.toBitmap();
            } else {
                direction = notif.largeIcon;
            }
            if(direction != null)
                return null

            return ReworkingRouteUpdate()
        }
    }

    /**
     * Each word containing a digit adds one number; two numbers are read as hours then minutes, so
     * words 1 and 5 give 65, one number is taken as is, and any other count gives 0.
     */
    private fun parseTimeRemaining(timeRemaining: String): Int? {
        val numbers = mutableListOf<Int>()
        for(word in timeRemaining.split(" ") ){
            if(word.containsNumber()){
                numbers.add(word.extractNumber().trim().toInt())
            }
        }
        if(numbers.size == 2){
            return (numbers[0]*60)+numbers[1]
        }
        if(numbers.size == 1)
            return numbers[0]

        return 0
    }

    private fun parseDistanceMiles(distance: String): Int? {
        if(!distance.containsNumber()) return 0
        // A number before a mile symbol is converted from miles to feet to meters; without such a
        // symbol the number is taken as feet and converted to meters.
        for(symbol in Constants.milesSymbols ){
            if(distance.contains(symbol)){
                var index = distance.indexOf(symbol)
                var distanceAux = distance.substring(0, index)
                return (distanceAux.trim().toDouble()*Constants.MILES_TO_FEET*Constants.FEET_TO_METERS).toInt()
            }
        }
        val numberInDistance = distance.extractNumber()
        return (numberInDistance.trim().toInt()*Constants.FEET_TO_METERS).toInt() //always handle in meters
    }

    private fun parseDistanceKilometers(distance: String): Int? {
        if(!distance.containsNumber()) return 0
        // A number before a kilometre symbol is multiplied by 1000, so 2.5 gives 2500; otherwise
        // the extracted number is returned unchanged.
        for(symbol in Constants.kilometersSymbols ){
            if(distance.contains(symbol)){
                var index = distance.indexOf(symbol)
                var distanceAux = distance.substring(0, index)
                return (distanceAux.trim().toDouble()*1000).toInt()
            }
        }
        val numberInDistance = distance.extractNumber()
        return numberInDistance.trim().toInt()
    }
}
