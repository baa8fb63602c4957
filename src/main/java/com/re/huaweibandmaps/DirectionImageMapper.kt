package com.re.huaweibandmaps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

/**
 * Recognises the direction of a Google Maps arrow image by comparing it with the model images in
 * the assets' models directory. Each model's file name carries its Direction value between two
 * separators, e.g. "arrow$CONTINUE_LEFT$.png".
 */
class DirectionImageMapper(context: Context) {

    // Each model is cropped, scaled and read once, like every incoming arrow
    private val models: List<Pair<String, List<Boolean>>> =
        context.assets.list(Constants.MODELS_DIRECTORY_PATH).orEmpty()
            .filter { it.contains(Constants.MODELS_NAME_SEPARATOR) }
            .map { name ->
                val bitmap = context.assets.open(Constants.MODELS_DIRECTORY_PATH + "/" + name).use { it.toBitmap() }
                name.toModelName() to bitmap.clipTransparent().resizeToDefaultSize().opaquePixels()
            }

    /**
     * The closest model wins when at most MAX_IMAGE_PERCENTAGE_RESULT percent of its pixels differ
     * from the image; otherwise the direction is UNKNOWN.
     */
    fun getDirectionFromImage(image: Bitmap): String {
        val pixels = image.clipTransparent().resizeToDefaultSize().opaquePixels()
        return models
            .map { (direction, model) -> direction to differencePercentage(pixels, model) }
            .filter { it.second <= Constants.MAX_IMAGE_PERCENTAGE_RESULT }
            .minByOrNull { it.second }?.first ?: Direction.UNKNOWN
    }

    private fun Bitmap.opaquePixels(): List<Boolean> {
        val size = Constants.DEFAULT_IMAGE_SIZE
        val pixels = IntArray(size * size)
        getPixels(pixels, 0, size, 0, 0, size, size)
        return pixels.map { Color.alpha(it) > 0 }
    }

    // Share of the pixels, in percent, that are opaque in one image and transparent in the other
    private fun differencePercentage(a: List<Boolean>, b: List<Boolean>): Double {
        return a.indices.count { a[it] != b[it] } * 100.0 / a.size
    }
}
