/*
 * Pairs a FragmentById with an optional Bundle that can be given at construction or set later.
 */
package com.cytetra.minecraftmapmodes.data

import android.os.Bundle

import com.cytetra.minecraftmapmodes.util.FragmentById

class FragmentData(val fragmentById: FragmentById) {
    private var bundle: Bundle? = null

    constructor(fragmentById: FragmentById, bundle: Bundle) : this(fragmentById) {
        this.bundle = bundle
    }

    fun setBundle(bundle: Bundle) {
        this.bundle = bundle
    }

    /**
     * Throws if no bundle has been set yet.
     */
    fun getBundle(): Bundle = bundle!!
}
