/*
 * Serves maps loaded from JSON and a favourites list of map ids saved through PrefManager, and
 * caches both in memory in one shared instance. getMapList must run before getFavouriteMapList or
 * getMapById can see any maps. getFavouriteList must load the saved ids before any toggle, or the
 * toggle saves a list that replaces the stored one.
 */
package com.cytetra.minecraftmapmodes.data.repository

import android.content.Context

import com.cytetra.minecraftmapmodes.data.model.Map
import com.cytetra.minecraftmapmodes.data.pref.PrefManager
import com.cytetra.minecraftmapmodes.util.JSONData

import java.util.ArrayList

class MapsRepository(private val context: Context): MapsRepositoryContract {
    companion object {
        private var instance: MapsRepository? = null

        fun getInstance(context: Context): MapsRepository {
            // Stores the application context, so the instance does not hold on to the caller's
            // context.
            if (instance == null) instance = MapsRepository(context.applicationContext)
            return instance!!
        }
    }

    private val prefManager = PrefManager.getInstance(context)

    private var mapList: ArrayList<Map> = arrayListOf()
    private var favouriteList: ArrayList<String> = arrayListOf()

    override fun getMapList(): ArrayList<Map> {
        if (mapList.isEmpty()) mapList.addAll(JSONData(context).getMapListFromJson())
        return mapList
    }

    override fun getFavouriteMapList(): ArrayList<Map> {
        val list = arrayListOf<Map>()
        mapList.forEach { map ->
            if (favouriteList.contains(map.id!!)) list.add(map)
        }
        return list
    }

    /**
     * Throws if no loaded map has this id.
     */
    override fun getMapById(mapId: String): Map = mapList.firstOrNull { it.id == mapId }!!

    override fun getFavouriteList(): ArrayList<String> {
        if (favouriteList.isEmpty()) favouriteList.addAll(prefManager.getFavourites())
        return favouriteList
    }

    override fun changeFavouriteStatus(mapId: String) {
        // Toggles the id, then saves the whole list.
        if (favouriteList.contains(mapId)) favouriteList.remove(mapId) else favouriteList.add(mapId)
        prefManager.setFavourites(favouriteList)
    }
}
