/*
 * Screen that lists maps and lets the user open one or toggle it as a favourite. On view creation
 * it finds the RecyclerView, attaches a MapListAdapter, takes the shared MapsRepository, and fills
 * the adapter with maps and favourite ids. The adapter calls back into this fragment on clicks: a
 * map click asks MainActivity to swap in the details screen, and a favourite click flips the
 * stored status and reloads only the favourite ids.
 */
package com.cytetra.minecraftmapmodes.ui.main.maplist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytetra.minecraftmapmodes.R
import com.cytetra.minecraftmapmodes.data.FragmentData
import com.cytetra.minecraftmapmodes.data.repository.MapsRepository
import com.cytetra.minecraftmapmodes.ui.main.MainActivity
import com.cytetra.minecraftmapmodes.ui.main.mapdetails.MapDetailsFragment
import com.cytetra.minecraftmapmodes.util.FragmentById
import com.cytetra.minecraftmapmodes.util.MapAdapterCallback

class MapListFragment: Fragment(), MapAdapterCallback {

    private lateinit var mAdapter: MapListAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var mapsRepository: MapsRepository

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_map_list, container, false)

        // Order matters: the adapter is attached to the view found here, and both loads need the
        // adapter and the repository to exist first.
        initView(view)
        initAdapter()
        initRepository()
        loadMapList()
        loadFavouriteList()

        return view
    }

    private fun initView(root: View) {
        this.recyclerView = root.findViewById(R.id.maps_recyclerview)
    }

    private fun initAdapter() {
        // Inside onCreateView the fragment is attached, so context is available here.
        mAdapter = MapListAdapter(context!!, this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
    }

    private fun initRepository() {
        this.mapsRepository = MapsRepository.getInstance(context!!)
    }

    private fun loadMapList() {
        mAdapter.setMapList(mapsRepository.getMapList())
    }

    private fun loadFavouriteList() {
        mAdapter.setFavouriteList(mapsRepository.getFavouriteList())
    }

    override fun onMapClick(mapId: String) {
        showMapDetailsFragment(mapId)
    }

    /**
     * Only the favourite ids are reloaded after the toggle; the map list itself is unchanged, and
     * the adapter's full rebind refreshes the tint.
     */
    override fun onFavouriteClick(mapId: String) {
        mapsRepository.changeFavouriteStatus(mapId)
        loadFavouriteList()
    }

    private fun showMapDetailsFragment(mapId: String) {
        getMainActivity().changeFragment(FragmentData(FragmentById.MAP_DETAILS_FRAGMENT, MapDetailsFragment.getBundle(mapId)))
    }

    private fun getMainActivity(): MainActivity {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        return this.activity as MainActivity
    }
}
