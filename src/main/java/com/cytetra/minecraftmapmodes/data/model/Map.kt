/*
 * Holds one map's id, images, file, and paired def and ru title and description strings.
 */
package com.cytetra.minecraftmapmodes.data.model

import java.util.ArrayList

data class Map(
    var id: String? = "",
    var images: ArrayList<Images>? = arrayListOf(),
    var file: String? = "",
    var title_def: String? = "",
    var title_ru: String? = "",
    var desc_def: String? = "",
    var desc_ru: String? = ""
)
