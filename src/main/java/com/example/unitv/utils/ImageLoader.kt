/*
 * Binds image URLs into ImageViews through Picasso, falling back to a drawable resource.
 * toValidImageUrl filters the input first. A rejected URL, or any failure while building the
 * request, leaves the default resource shown. Every path cancels the view's pending request before
 * it sets an image.
 */
package com.example.unitv.utils

import android.graphics.Bitmap
import android.view.Gravity
import android.widget.ImageView
import com.example.unitv.R
import com.squareup.picasso.Picasso
import java.util.Locale

object ImageLoader {

    private val EMPTY_SET = setOf(
        "",
        "null",
        "nil",
        "none",
        "n/a",
        "na",
        "undefined",
        "[]",
        "{}"
    )

    fun clearImage(imageView: ImageView) {
        try {
            Picasso.get().cancelRequest(imageView)
        } catch (e: Exception) {
        }

        // Cancelling first stops an earlier load from replacing this drawable when that load
        // completes.
        imageView.setImageResource(R.drawable.ic_movie)
    }

    fun loadImage(imageView: ImageView, url: String?) {
        loadImageOrDefault(imageView, url, R.drawable.ic_movie)
    }

    fun loadImageOrDefault(
        imageView: ImageView,
        url: String?,
        defaultResource: Int
    ) {
        val validUrl = toValidImageUrl(url)

        if (validUrl == null) {
            try {
                Picasso.get().cancelRequest(imageView)
            } catch (e: Exception) {
            }

            imageView.setImageResource(defaultResource)
            return
        }

        try {
            Picasso.get().cancelRequest(imageView)
        } catch (e: Exception) {
        }

        try {
            val request = Picasso.get().load(validUrl)
            request.placeholder(defaultResource)
            request.error(defaultResource)
            // fit() resizes the image to the view's measured size, and RGB_565 stores two bytes
            // per pixel with no alpha.
            request.fit()
            request.centerCrop(Gravity.CENTER)
            request.config(Bitmap.Config.RGB_565)
            request.noFade()
            request.into(imageView)
        } catch (e: Exception) {
            try {
                Picasso.get().cancelRequest(imageView)
            } catch (e1: Exception) {
            }

            imageView.setImageResource(defaultResource)
        }
    }

    /**
     * Trims the input, strips one leading and one trailing double quote, and rejects placeholder
     * words regardless of case. Only the five listed schemes are accepted. Example: "\"NULL\""
     * becomes "NULL" and is rejected, and "//cdn/a.png" has no scheme, so it returns null.
     */
    private fun toValidImageUrl(url: String?): String? {
        val raw = url?.trim()
            ?.removePrefix("\"")?.removeSuffix("\"")

        if (raw.isNullOrBlank()) return null
        if (raw.lowercase(Locale.ROOT) in EMPTY_SET) return null

        if (raw.startsWith("http://", ignoreCase = true)) return raw
        if (raw.startsWith("https://", ignoreCase = true)) return raw
        if (raw.startsWith("file://", ignoreCase = true)) return raw
        if (raw.startsWith("content://", ignoreCase = true)) return raw
        if (raw.startsWith("android.resource://", ignoreCase = true)) return raw

        return null
    }
}
