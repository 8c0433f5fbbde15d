/*
 * Shows the user's favourite maps with the shared map-list layout and MapListAdapter, and serves
 * as that adapter's callback. onCreateView sets up the views, the adapter and the repository
 * singleton before loading, because loading needs all three. Tapping a map asks the host
 * MainActivity to open its details, and tapping the favourite toggle updates the repository and
 * reloads the list and the favourite set. With no favourites, the empty-state container is shown.
 */
package com.cytetra.minecraftmapmodes.ui.main.favouritelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytetra.minecraftmapmodes.R
import com.cytetra.minecraftmapmodes.data.FragmentData
import com.cytetra.minecraftmapmodes.data.repository.MapsRepository
import com.cytetra.minecraftmapmodes.ui.main.MainActivity
import com.cytetra.minecraftmapmodes.ui.main.mapdetails.MapDetailsFragment
import com.cytetra.minecraftmapmodes.ui.main.maplist.MapListAdapter
import com.cytetra.minecraftmapmodes.util.FragmentById
import com.cytetra.minecraftmapmodes.util.MapAdapterCallback

class FavouriteListFragment : Fragment(), MapAdapterCallback {

    private lateinit var mAdapter: MapListAdapter
    private lateinit var mapsRepository: MapsRepository

    private lateinit var recyclerView: RecyclerView
    private lateinit var noFavouriteDataContainer : LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_map_list, container, false)

        // initAdapter needs recyclerView from initView, and loadMapList needs both the adapter and
        // mapsRepository.
        initView(view)
        initAdapter()
        initRepository()
        loadMapList()

        return view
    }

    private fun initView(root: View) {
        recyclerView = root.findViewById(R.id.maps_recyclerview)
        noFavouriteDataContainer = root.findViewById(R.id.no_data_container)
    }

    private fun initAdapter() {
        mAdapter = MapListAdapter(context!!, this)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
    }

    private fun initRepository(){
        mapsRepository = MapsRepository.getInstance(context!!)
    }

    private fun loadMapList(){
        val mapList = mapsRepository.getFavouriteMapList()
        // The adapter gets the list even when it is empty, so removing the last favourite clears
        // the rows.
        mAdapter.setMapList(mapList)
        if(mapList.isNotEmpty()){
            loadFavouriteList()
        }
        else{
            showNoFavouriteContainer()
        }
    }

    private fun loadFavouriteList(){
        mAdapter.setFavouriteList(mapsRepository.getFavouriteList())
    }

    override fun onMapClick(mapId: String) {
        showMapDetailsFragment(mapId)
    }

    override fun onFavouriteClick(mapId: String) {
        mapsRepository.changeFavouriteStatus(mapId)
        // Reloading drops a map that was just unfavourited, and an empty result shows the
        // empty-state container.
        loadMapList()
        loadFavouriteList()
    }

    private fun showMapDetailsFragment(mapId: String){
        mainActivity.changeFragment(FragmentData(FragmentById.MAP_DETAILS_FRAGMENT, MapDetailsFragment.getBundle(mapId)))
    }

    private fun showNoFavouriteContainer(){
        noFavouriteDataContainer.visibility = View.VISIBLE
    }

    /**
     * The cast throws if the fragment has no host or its host is not MainActivity.
     */
    private val mainActivity : MainActivity
        get() = activity as MainActivity
}
