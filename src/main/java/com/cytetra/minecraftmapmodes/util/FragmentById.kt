/*
 * Enumerates five fixed identifiers, one constant for each named fragment.
 */
package com.cytetra.minecraftmapmodes.util

enum class FragmentById {
    MAP_LIST_FRAGMENT,
    FAVOURITE_LIST_FRAGMENT,
    MAP_DETAILS_FRAGMENT,
    INFO_FRAGMENT,
    BACK_FRAGMENT
}
