/*
 * Declares the map and favourites operations a repository provides, including lookup by id and
 * toggling an id's favourite status.
 */
package com.cytetra.minecraftmapmodes.data.repository

import com.cytetra.minecraftmapmodes.data.model.Map

import java.util.ArrayList

interface MapsRepositoryContract {
    fun getMapList(): ArrayList<Map>
    fun getFavouriteMapList(): ArrayList<Map>
    fun getMapById(mapId: String): Map
    fun getFavouriteList(): ArrayList<String>
    fun changeFavouriteStatus(mapId: String)
}
