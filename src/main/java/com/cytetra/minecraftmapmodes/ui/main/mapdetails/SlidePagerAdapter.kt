/*
 * Supplies the slider pages, one inflated ImageView page per Images entry, with the drawable
 * obtained through ImageDrawableManager.
 */
package com.cytetra.minecraftmapmodes.ui.main.mapdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.cytetra.minecraftmapmodes.R
import com.cytetra.minecraftmapmodes.data.model.Images
import com.cytetra.minecraftmapmodes.util.ImageDrawableManager

class SlidePagerAdapter(private val imageList: ArrayList<Images>, private val context: Context) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_map_details_image, collection, false)
        val image = view.findViewById<ImageView>(R.id.map_detail_image)

        // A new ImageDrawableManager is made for each page as the pager creates it.
        image.setImageDrawable(ImageDrawableManager(context).getImageDrawable(imageList[position].image!!))

        collection.addView(view)
        return view
    }

    override fun getCount() = imageList.size

    /**
     * instantiateItem returns the page view itself as the key, so identity comparison matches it;
     * destroyItem casts the key back to a View for the same reason.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
