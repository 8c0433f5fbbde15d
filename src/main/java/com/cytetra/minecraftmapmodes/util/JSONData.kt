/*
 * Reads the bundled map list from an asset JSON file and turns string lists into JSON text and
 * back, using one shared Gson instance.
 */
package com.cytetra.minecraftmapmodes.util

import android.content.Context
import com.cytetra.minecraftmapmodes.data.model.Map
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException

class JSONData(private val context: Context) {

    private val gson = Gson()

    fun getMapListFromJson() : ArrayList<Map> {
        val json = getJsonDataFromAsset()
        // An anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds Map objects rather than raw maps.
        val type = object : TypeToken<ArrayList<Map>>(){}.type
        return gson.fromJson(json, type)
    }

    // Reads the bundled maps JSON; returns null if the asset cannot be read.
    private fun getJsonDataFromAsset() : String? {
        return try {
            context.assets.open("json/maps.json").bufferedReader(Charsets.UTF_8).use { it.readText() }

        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun convertListToJson(list: ArrayList<String>) : String = gson.toJson(list)

    fun convertJsonToList(json: String) : ArrayList<String> {
        val type = object : TypeToken<ArrayList<String>>(){}.type
        return gson.fromJson(json, type)
    }

}
