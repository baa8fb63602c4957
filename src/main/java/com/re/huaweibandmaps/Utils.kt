/*
 * Extension and helper functions for navigation, turn-by-turn text formatting, time parsing and
 * bitmap handling. Each function stands alone and keeps no state. Several use Locale.getDefault(),
 * so dates and times are formatted in whatever locale setAsDefault last installed. clipTransparent
 * relies on the private checkColumn and checkRow scans to find the visible area of an image.
 */
package com.re.huaweibandmaps

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.google.common.base.CharMatcher
import com.re.huaweibandmaps.services.NotificationListener
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

fun getAndroidId(contentResolver: ContentResolver): String {
    return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
}

fun String.containsNumber(): Boolean {
    return Pattern.compile("[0-9]").matcher(this).find()
}

/**
 * Returns true when some element lies strictly between the two distances (currDist < it <
 * prevDist), meaning that mark was passed while approaching. For example, [100, 500] with prev 520
 * and curr 480 gives true because of 500. A null distance always gives false.
 */
fun List<Int>.isNear(currDist: Int?, prevDist: Int?): Boolean {
    if (currDist != null && prevDist != null) {
        forEach {
            if (it < prevDist && it > currDist) return true
        }
    }
    return false
}

fun NavController.navigateSafe(
    @IdRes resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navExtras: Navigator.Extras? = null
) {
    // The action is looked up on the current destination first and then on the graph. If neither
    // has it, the call does nothing.
    val action = currentDestination?.getAction(resId) ?: graph.getAction(resId) ?: return
    // Skipping navigation when the action's target is already current prevents pushing the same
    // destination twice.
    if (currentDestination == null || currentDestination?.id != action.destinationId)
        navigate(resId, args, navOptions, navExtras)
}

fun String.optimizeForMiBand(charsPerLine: Int): String {
    val lines: MutableList<String> = this.split("\n").toMutableList()

    for (lineIndex in lines.indices) {
        if (lines[lineIndex].length > charsPerLine) {
            var charIndex = 0
            // Only the characters at positions 0, charsPerLine, 2*charsPerLine and so on are
            // checked, and a space found there is deleted. Every output line, including the last
            // one, ends with "\n".
            while (charIndex < lines[lineIndex].length) {
                if (lines[lineIndex][charIndex] == ' ') lines[lineIndex] =
                    lines[lineIndex].removeRange(charIndex, charIndex + 1)
                charIndex += charsPerLine
            }
        }
    }

    return with(StringBuilder()) {
        lines.forEach {
            append(it)
            append("\n")
        }
        toString()
    }
}

fun String.parseToTime(): Date {
    // The first "dd:dd" substring is used, and the current time is returned when there is none.
    // Because the pattern has only "HH:mm" fields, the parsed Date's day and month take
    // SimpleDateFormat's epoch defaults.
    val timeString = Regex("[0-9]{2}:[0-9]{2}").find(this)?.value ?: return Date()
    return try {
        SimpleDateFormat("HH:mm", Locale.getDefault()).parse(timeString) ?: Date()
    } catch (e: ParseException) {
        try {
            SimpleDateFormat("HH.mm", Locale.getDefault()).parse(timeString) ?: Date()
        } catch (e: ParseException) {
            Date()
        }
    }
}

fun Bitmap.resizeToDefaultSize(): Bitmap {
    return Bitmap.createScaledBitmap(this, Constants.DEFAULT_IMAGE_SIZE, Constants.DEFAULT_IMAGE_SIZE, false)
}

fun Locale.setAsDefault(context: Context) {
    val config = context.resources.configuration
    config.setLocale(this)
    // Setting the JVM default makes the Locale.getDefault() formatters in this file follow the new
    // locale as well.
    Locale.setDefault(this)
    context.resources.updateConfiguration(config, context.resources.displayMetrics)
}

fun Int.toDistanceKilometers(): String {
    // Examples: 999 gives "999 m", and 1500 gives "1.5 km", which becomes "1,5 km".
    if (this < 1000) return "$this m"
    val value = this / 1000.0
    return "$value km".replace(".", ",")
}

fun Int.toTimeRemaining(): String {
    // Examples: 45 gives "45min", and 125 gives "2h5min".
    if (this < 60) return "$this" + "min"
    val hours = this / 60
    val mins = this % 60
    return "${hours}h${mins}min".replace(".", ",")
}

fun Int.convertToDistanceMiles(): String {
    val feet = this / Constants.FEET_TO_METERS
    val format = DecimalFormat("#.##")

    // Distances under 2000 feet are shown as truncated whole feet. Longer ones are converted to
    // miles with up to two decimals and a comma separator.
    if (feet < 2000) return "${feet.toInt()}ft"

    val miles = feet / Constants.MILES_TO_FEET
    return (format.format(miles) + "mi").replace(".", ",")
}

@Deprecated("Was used to encode a bitmap to a string for storing and sending via http")
fun Bitmap.encodeToString(): String {
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, stream)
    return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
}

fun String.toModelName(): String {
    // Returns the text between the first and last separator. With fewer than two separators the
    // substring bounds are invalid and substring throws StringIndexOutOfBoundsException.
    val firstDollarIndex = this.indexOf(Constants.MODELS_NAME_SEPARATOR)
    val lastDollarIndex = this.lastIndexOf(Constants.MODELS_NAME_SEPARATOR)
    return substring(firstDollarIndex+1, lastDollarIndex)
}


fun checkNotificationAccessPermission(context: Context): Boolean {
    val cn = ComponentName(context, NotificationListener::class.java)
    val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
    // The enabled-listener setting is a single string, so a substring match on this app's
    // flattened component name decides access.
    return flat != null && flat.contains(cn.flattenToString())
}

/**
 * Reports whether any pixel in columns [x1, x2) of row y1 has nonzero alpha.
 */
private fun checkRow(x1: Int, x2: Int, image: Bitmap, y1: Int): Boolean {
    for (x in x1 until x2) {
        if (x < x2 && Color.alpha(image.getPixel(x, y1)) > 0) {
            return true
        }
    }
    return false
}

private fun checkColumn(image: Bitmap, x1: Int): Boolean {
    for (y in 0 until image.height) {
        if (Color.alpha(image.getPixel(x1, y)) > 0) {
            return true
        }
    }
    return false
}

fun String.extractNumber(): String {
    // Keeps every digit and joins them, so "12 km 5" gives "125".
    return CharMatcher.digit().retainFrom(this)
}

fun Drawable.toBitmap(): Bitmap {
    // A BitmapDrawable returns its own bitmap instead of drawing into a new one.
    if (this is BitmapDrawable) {
        val bitmap = this.bitmap
        if (bitmap != null) {
            return bitmap
        }
    }

    // Drawables without an intrinsic size, such as plain colors, are rendered into a 1x1 bitmap.
    val bitmap: Bitmap = if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    } else {
        Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
    }
    val canvas = Canvas(bitmap)
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

fun Date.formatToTime(): String {
    val formatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
    return formatter.format(this)
}

fun Date.formatToSimpleTime(): String {
    val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    return formatter.format(this)
}

fun Date.formatToDate(): String {
    val formatter = SimpleDateFormat("dd:MM:yy", Locale.getDefault())
    return formatter.format(this)
}

fun Bitmap.clipTransparent(): Bitmap {

    val imageWidth = this.width
    val imageHeight = this.height

    var x1 = 0
    while (x1 < imageWidth - 1) {
        if (checkColumn(this, x1)) break
        x1++
    }
    // Each found edge is widened by one pixel as a margin. For example, in a 10-wide image with
    // opaque columns 3 to 5, x1 becomes 2 and x2 becomes 6, giving a width of 4.
    x1 = 0.coerceAtLeast(x1 - 1)
    var x2 = imageWidth - 1
    while (x2 > x1) {
        if (checkColumn(this, x2)) break
        x2--
    }
    x2 = imageWidth.coerceAtMost(x2 + 1)
    // Rows are scanned only between x1 and x2, the columns already kept.
    var y1 = 0
    while (y1 < imageHeight - 1) {
        if (checkRow(x1, x2, this, y1)) break
        y1++
    }
    y1 = 0.coerceAtLeast(y1 - 1)
    var y2 = imageHeight - 1
    while (y2 > 0) {
        if (checkRow(x1, x2, this, y2)) break
        y2--
    }
    y2 = imageHeight.coerceAtMost(y2 + 1)
    val width: Int = x2 - x1
    val height: Int = y2 - y1

    // If the crop rectangle is rejected, the stack trace is printed and the original bitmap is
    // returned.
    return kotlin.runCatching {
        Bitmap.createBitmap(
            this,
            x1,
            y1,
            width,
            height
        )
    }.onFailure { it.printStackTrace() }.getOrElse { this }
}

fun InputStream.toBitmap(): Bitmap {
    return BitmapFactory.decodeStream(this)
}
