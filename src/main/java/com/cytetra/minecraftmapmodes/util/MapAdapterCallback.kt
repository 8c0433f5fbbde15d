/*
 * Callbacks that pass a map id for a map click and a favourite click.
 */
package com.cytetra.minecraftmapmodes.util

interface MapAdapterCallback {
    fun onMapClick(mapId: String)
    fun onFavouriteClick(mapId: String)
}
