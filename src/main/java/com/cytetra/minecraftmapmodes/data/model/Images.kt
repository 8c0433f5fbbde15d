/*
 * Holds one image string that defaults to empty and may be null.
 */
package com.cytetra.minecraftmapmodes.data.model

data class Images(var image: String? = "")
