/*
 * Opens a file under the assets "images/" folder, builds a Drawable from it and closes the stream.
 */
package com.cytetra.minecraftmapmodes.util

import android.content.Context
import android.graphics.drawable.Drawable

class ImageDrawableManager(private val context: Context) {

    fun getImageDrawable(fileName: String) : Drawable = context.assets.open("images/$fileName").use { Drawable.createFromStream(it,null) }

}
