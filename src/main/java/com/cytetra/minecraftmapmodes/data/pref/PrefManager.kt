/*
 * Stores the favourites list of strings in private shared preferences as one JSON string,
 * converted through JSONData. The first getInstance call creates the single instance and opens the
 * preferences and editor that the instance methods use.
 */
package com.cytetra.minecraftmapmodes.data.pref

import android.content.Context
import android.content.SharedPreferences

import com.cytetra.minecraftmapmodes.util.JSONData

import java.util.ArrayList

class PrefManager(private val context: Context) {
    companion object {
        private var pref: SharedPreferences? = null
        private var editor: SharedPreferences.Editor? = null
        private var instance: PrefManager? = null

        private const val PREF_NAME = "minecraft_map_preference"

        private const val FAVOURITES = "favourites"

        fun getInstance(context: Context): PrefManager {
            // Only the first caller's context is kept; later contexts are ignored.
            if (instance == null) {
                instance = PrefManager(context)
                initPreference(context)
            }
            return instance!!
        }

        private fun initPreference(context: Context) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            editor = pref?.edit()
        }
    }

    fun setFavourites (favouriteList: ArrayList<String>) {
        editor?.putString(FAVOURITES, JSONData(context).convertListToJson(favouriteList))
        // commit writes synchronously before returning.
        editor?.commit()
    }

    /**
     * When nothing is stored yet, the default string "[0]" is parsed instead.
     */
    fun getFavourites (): ArrayList<String> = JSONData(context).convertJsonToList(pref!!.getString(FAVOURITES, "[0]")!!)
}
