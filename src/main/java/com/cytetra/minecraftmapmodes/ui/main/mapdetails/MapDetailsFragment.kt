/*
 * Shows one map's title, description and an auto-advancing image slider, loading the map from
 * MapsRepository by the id that getBundle put in the arguments. The toolbar favourite item toggles
 * the map in the repository and recolours its icon from the repository's list. The download button
 * checks in turn that the map has a file, that the game package is installed and that storage
 * permission is granted; only then does it copy the map through MapsLoader and hand the result to
 * MainActivity. A denied permission is requested, and a grant in onRequestPermissionsResult
 * continues the copy. A Timer advances the slider, and it shares currentPosition with the
 * page-change listener so that manual swipes and timed steps agree.
 */
package com.cytetra.minecraftmapmodes.ui.main.mapdetails

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cytetra.minecraftmapmodes.R
import com.cytetra.minecraftmapmodes.data.model.Images
import com.cytetra.minecraftmapmodes.data.model.Map
import com.cytetra.minecraftmapmodes.data.repository.MapsRepository
import com.cytetra.minecraftmapmodes.ui.main.MainActivity
import com.cytetra.minecraftmapmodes.util.MapsLoader

import java.util.Timer
import java.util.TimerTask

class MapDetailsFragment : Fragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var favouriteMenuItem: MenuItem

    private lateinit var mapTitle: TextView
    private lateinit var mapDescription: TextView
    private lateinit var download: Button
    private lateinit var sliderLayout: ViewPager

    private lateinit var mapsRepository: MapsRepository

    /**
     * Starts as an empty Map and is replaced in loadData only when the arguments hold a mapId.
     */
    private var map = Map()

    private lateinit var sliderAdapter: PagerAdapter

    /**
     * The page index that the slide show advances from; both the timer and user swipes update it.
     */
    private var currentPosition: Int = 0
    /**
     * Set by showSlider; it bounds the wrap-around back to the first slide.
     */
    private var imageCount = 0

    private lateinit var timer: Timer

    companion object {
        private const val MAP_ID = "mapId"
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to this fragment's storage
         * request.
         */
        private const val STORAGE_REQUEST = 10
        /**
         * isGameInstalled looks up this package; if it is missing, the download button opens
         * Google Play instead.
         */
        private const val PACKAGE_NAME = "com.mojang.minecraftpe"
        /**
         * The delay and period are in milliseconds: the first slide change comes after 0.8 s, then
         * one every 3 s.
         */
        private const val SLIDER_DELAY: Long = 800
        private const val SLIDER_PERIOD: Long = 3000

        /**
         * Builds the arguments for this fragment; loadData reads the id back under the same key.
         */
        fun getBundle(mapId: String): Bundle {
            val bundle = Bundle()
            bundle.putString(MAP_ID, mapId)

            return bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_map_details, container, false)

        getMainActivity().hideBottomNavigation()

        // The order matters: views must be found before the listener and showMapData use them, and
        // the repository must exist before loadData queries it.
        initView(view)
        initToolbar()
        initRepository()
        initListener()
        loadData()

        return view
    }

    private fun initView(root: View) {
        toolbar = root.findViewById(R.id.toolbar)

        mapTitle = root.findViewById(R.id.map_details_title)
        mapDescription = root.findViewById(R.id.map_detail_description)
        download = root.findViewById(R.id.map_details_download)
        sliderLayout = root.findViewById(R.id.map_detail_slider)
    }

    private fun initToolbar() {
        getMainActivity().setSupportActionBar(toolbar)
        getMainActivity().supportActionBar?.title = ""

        // Without this the fragment's onCreateOptionsMenu is not called, so the favourite icon
        // would not appear.
        setHasOptionsMenu(true)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { getMainActivity().onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar, menu)
        // favouriteMenuItem exists only from here on; setFavouriteStatus must not run before the
        // menu is created.
        favouriteMenuItem = menu.findItem(R.id.toolbar_favourite)

        setFavouriteStatus()

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.toolbar_favourite) {
            // The toggle is done by the repository; the icon colour is then re-read from the
            // repository's list rather than tracked here.
            mapsRepository.changeFavouriteStatus(map.id!!)
            setFavouriteStatus()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initRepository() {
        mapsRepository = MapsRepository.getInstance(context!!)
    }

    private fun initListener() {
        download.setOnClickListener {
            // A map with no file name, or an empty one, makes the click do nothing.
            if (map.file != null && map.file!!.isNotEmpty()) {
                if (isGameInstalled()) {
                    if (isPermissionGranted()) {
                        loadMapFromAssets()
                    } else {
                        turnStoragePermissionOn()
                    }
                } else {
                    getMainActivity().openGooglePlay()
                }
            }
        }
    }

    private fun loadData() {
        if (arguments?.containsKey(MAP_ID)!!) {
            map = mapsRepository.getMapById(arguments?.getString(MAP_ID)!!)
            showMapData()
        }
    }

    private fun showMapData() {
        mapTitle.text = map.title_def
        mapDescription.text = map.desc_def

        showSlider(map.images!!)
    }

    private fun setFavouriteStatus() {
        // The state is read fresh from the favourite list on every call; SRC_IN paints the colour
        // over the icon's own shape.
        if (mapsRepository.getFavouriteList().contains(map.id)) {
            favouriteMenuItem.icon.setColorFilter(
                ContextCompat.getColor(context!!, R.color.colorFavourite),
                PorterDuff.Mode.SRC_IN
            )
        } else {
            favouriteMenuItem.icon.setColorFilter(
                ContextCompat.getColor(context!!, R.color.colorUnfavourite),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun showSlider(imageList: ArrayList<Images>) {
        sliderAdapter = SlidePagerAdapter(imageList, context!!)
        sliderLayout.adapter = sliderAdapter
        // This must be set before createSlideShow, so that the first wrap check uses the real
        // image count.
        imageCount = imageList.size

        createSlideShow()
        sliderLayout.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // A swipe records the shown page, so the next timed step continues from it and not
            // from the timer's own count.
            override fun onPageSelected(position: Int) {
                setCurrentPosition(position)
            }

        })
    }

    private fun createSlideShow() {
        val handler = Handler()
        // With 3 images the position runs 0, 1, 2; at 2 it is set to -1 and then incremented to 0,
        // so the pager animates back to the first page.
        val update = Runnable {
            // Restart from the first slide after the last one
            if (currentPosition == imageCount - 1) {
                currentPosition = -1
            }
            currentPosition++

            setSliderPosition()
        }

        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's background thread; posting to this Handler,
                // created on the calling main thread, makes the pager change on the UI thread.
                handler.post(update)
            }
        }, SLIDER_DELAY,
            SLIDER_PERIOD)
    }

    override fun onDestroyView() {
        // The slide show belongs to this view; the next onCreateView starts a new one.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroyView()
    }

    private fun setCurrentPosition(position: Int) {
        // A position past the last image resets to 0 and moves the pager there; any other position
        // is only recorded.
        if (position >= imageCount) {
            currentPosition = 0
            setSliderPosition()
        } else {
            currentPosition = position
        }
    }

    private fun setSliderPosition() {
        sliderLayout.setCurrentItem(currentPosition, true)
    }

    private fun getMainActivity() = activity as MainActivity

    private fun loadMapFromAssets() {
        // When copyReadAssets returns null, nothing is passed to the activity.
        MapsLoader(getMainActivity()).copyReadAssets(
            map.file!!
        )?.let { getMainActivity().loadMapToMinecraft(it) }
    }

    private fun isPermissionGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(
            context!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun turnStoragePermissionOn() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_REQUEST)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // On a grant the download that asked for it continues.
        if (requestCode == STORAGE_REQUEST && grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            loadMapFromAssets()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun isGameInstalled(): Boolean {
        return try {
            // Only the exception matters here: getPackageInfo throws NameNotFoundException when
            // the package is absent, and the returned info is unused.
            context!!.packageManager.getPackageInfo(PACKAGE_NAME, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
