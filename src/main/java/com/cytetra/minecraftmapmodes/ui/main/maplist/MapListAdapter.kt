/*
 * Shows a list of maps in a RecyclerView and tints each row's favourite icon according to a
 * separate list of favourite map ids. The hosting code pushes the data in through setMapList and
 * setFavouriteList, and each call rebinds every row. Each row's bind draws the map's first image
 * and its title and sets the favourite tint. It also wires row clicks and favourite clicks back to
 * the MapAdapterCallback, passing the map id.
 */
package com.cytetra.minecraftmapmodes.ui.main.maplist

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cytetra.minecraftmapmodes.R
import com.cytetra.minecraftmapmodes.data.model.Map
import com.cytetra.minecraftmapmodes.util.ImageDrawableManager
import com.cytetra.minecraftmapmodes.util.MapAdapterCallback

class MapListAdapter(private val context: Context, val callback: MapAdapterCallback): RecyclerView.Adapter<MapListAdapter.ViewHolder>() {

    /**
     * Holds the adapter's own copy of the rows; positions passed to onBindViewHolder index
     * straight into it.
     */
    private val mapList: ArrayList<Map> = arrayListOf()
    /**
     * Holds the ids of the favourite maps; a row counts as favourite only if its map id appears
     * here exactly.
     */
    private val favouriteList: ArrayList<String> = arrayListOf()

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.item_map, container, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mapList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mapList[position])
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * have no effect until this is called again.
     */
    fun setMapList(mapList: ArrayList<Map>) {
        this.mapList.clear()
        this.mapList.addAll(mapList)
        notifyDataSetChanged()
    }

    /**
     * Any row's tint may change, so every visible row is rebound, even when only one id was added
     * or removed.
     */
    fun setFavouriteList(favouriteList: ArrayList<String>) {
        this.favouriteList.clear()
        this.favouriteList.addAll(favouriteList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val item: View): RecyclerView.ViewHolder(item) {

        private val mapContainer: RelativeLayout = item.findViewById(R.id.map_container)
        private val mapImage: ImageView = item.findViewById(R.id.map_image)
        private val mapTitle: TextView = item.findViewById(R.id.map_title)
        private val mapFavouriteContainer: RelativeLayout = item.findViewById(R.id.map_favourite_container)
        private val mapFavourite: ImageView = item.findViewById(R.id.map_favourite)

        fun bind(map: Map) {

            val manager = ImageDrawableManager(context)
            // Requires the map to have at least one image and a non-null first image path; an
            // empty list makes first() throw and a null throws at !!.
            mapImage.setImageDrawable(manager.getImageDrawable(map.images!!.first().image!!))

            mapTitle.text = map.title_def

            // map.id must be non-null here and in both click listeners.
            setFavouriteStatus(map.id!!)

            // Each bind replaces the listeners, so a recycled view always reports the id of the
            // map it currently shows.
            mapContainer.setOnClickListener {
                callback.onMapClick(map.id!!)
            }

            mapFavouriteContainer.setOnClickListener {
                callback.onFavouriteClick(map.id!!)
            }
        }

        private fun setFavouriteStatus(mapId: String) {
            if(favouriteList.contains(mapId))
                // SRC_IN paints the icon's opaque pixels in the given colour, so the same drawable
                // serves both states.
                mapFavourite.setColorFilter(ContextCompat.getColor(context, R.color.colorFavourite), PorterDuff.Mode.SRC_IN)
            else
                mapFavourite.setColorFilter(ContextCompat.getColor(context, R.color.colorUnfavourite), PorterDuff.Mode.SRC_IN)
        }
    }
}
