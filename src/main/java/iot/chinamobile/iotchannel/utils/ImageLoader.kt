/*
 * Every call goes through the five-argument load. It returns early without a context or view, sets
 * the placeholder itself for an empty url, and otherwise builds a Picasso request whose
 * placeholder and error image are the same resource. A positive radius adds RoundedCorners, whose
 * key holds the pixel radius.
 */
package iot.chinamobile.iotchannel.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * 图片加载 (Picasso): [placeholder] shows while loading and stays when the load fails.
 */
object ImageLoader {

    @JvmStatic
    fun load(context: Context?, url: String?, imageView: ImageView?, @DrawableRes placeholder: Int) {
        load(context, url, imageView, placeholder, 0)
    }

    /**
     * As [load], with the corners rounded by [cornerRadiusDp] dp (0 for square corners).
     */
    @JvmStatic
    fun load(context: Context?, url: String?, imageView: ImageView?, @DrawableRes placeholder: Int, cornerRadiusDp: Int) {
        // With no view to fill or no context for Picasso, the call does nothing.
        if (context == null || imageView == null) {
            return
        }
        if (url.isNullOrEmpty()) {
            // Picasso is not asked at all for an empty url.
            imageView.setImageResource(placeholder)
            return
        }
        val request = Picasso.with(context).load(url).placeholder(placeholder).error(placeholder)
        if (cornerRadiusDp > 0) {
            // Converts dp to px: 8 dp on a density-3.0 screen gives a radius of 24f.
            request.transform(RoundedCorners(cornerRadiusDp * context.resources.displayMetrics.density))
        }
        request.into(imageView)
    }

    @JvmStatic
    fun loadImage(context: Context?, url: String?, imageView: ImageView?, @DrawableRes placeholder: Int) {
        load(context, url, imageView, placeholder, 0)
    }

    private class RoundedCorners(private val radius: Float) : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            // Paints the source through a clamped shader into a new bitmap of the same size, so
            // the corners outside the round rect stay transparent.
            val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            Canvas(output).drawRoundRect(
                RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint
            )
            // Picasso requires a transformation to recycle its input when it returns a new bitmap.
            if (output != source) {
                source.recycle()
            }
            return output
        }

        /**
         * Putting the radius in the key keeps cached results of different radii apart.
         */
        override fun key(): String = "rounded($radius)"
    }
}
