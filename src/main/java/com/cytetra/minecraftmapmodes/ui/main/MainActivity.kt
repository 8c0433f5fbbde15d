/*
 * Hosts one fragment container and a bottom navigation bar, and swaps screens through
 * changeFragment, which turns a FragmentById value into a new fragment and replaces the container
 * with it on the back stack. Each bottom-nav tap first empties the back stack, so every tab starts
 * from a single entry. onBackPressed relies on this and finishes the activity when only that entry
 * is left. Fragments call back into the activity to change screens, hide the bar, pass a map file
 * to another app through FileProvider, or open the Minecraft store page.
 */
package com.cytetra.minecraftmapmodes.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.cytetra.minecraftmapmodes.R
import com.cytetra.minecraftmapmodes.data.FragmentData
import com.cytetra.minecraftmapmodes.ui.main.favouritelist.FavouriteListFragment
import com.cytetra.minecraftmapmodes.ui.main.info.InfoFragment
import com.cytetra.minecraftmapmodes.ui.main.mapdetails.MapDetailsFragment
import com.cytetra.minecraftmapmodes.ui.main.maplist.MapListFragment
import com.cytetra.minecraftmapmodes.util.FragmentById
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.io.File

class MainActivity : AppCompatActivity() {

    companion object{
        /**
         * Must match the authority of a FileProvider declared for the app, because
         * loadMapToMinecraft passes it to getUriForFile.
         */
        const val AUTHORITY = "com.cytetra.minecraftmapmodes.provider"
        const val MINECRAFT_STORE_URL = "https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"
    }


    private lateinit var bottomNavigation : BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initUI()
        initListener()
        // On recreation the fragment manager restores the back stack itself.
        if (savedInstanceState == null) changeFragment(FragmentData(FragmentById.MAP_LIST_FRAGMENT))
    }

    private fun initUI() {
        bottomNavigation = findViewById(R.id.bottom_navigation)
    }

    private fun initListener() {
        // Returning true lets the tapped item be shown as selected.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_first_page -> {
                    // Emptying the stack first makes the new tab's transaction the only entry, so
                    // Back from a tab root closes the app.
                    clearBackStack()
                    changeFragment(FragmentData(FragmentById.MAP_LIST_FRAGMENT))
                }
                R.id.navigation_second_page -> {
                    clearBackStack()
                    changeFragment(FragmentData(FragmentById.FAVOURITE_LIST_FRAGMENT))
                }
                else -> {
                    clearBackStack()
                    changeFragment(FragmentData(FragmentById.INFO_FRAGMENT))
                }
            }
            true
        }
    }

    /**
     * Ids not listed fall into the empty else and leave the current screen unchanged.
     */
    fun changeFragment(fragmentData: FragmentData){
        when(fragmentData.fragmentById){
            FragmentById.MAP_LIST_FRAGMENT -> addFragmentToContainer(MapListFragment(), null)
            FragmentById.FAVOURITE_LIST_FRAGMENT -> addFragmentToContainer(FavouriteListFragment(), null)
            FragmentById.MAP_DETAILS_FRAGMENT -> addFragmentToContainer(MapDetailsFragment(), fragmentData.getBundle())
            FragmentById.INFO_FRAGMENT -> addFragmentToContainer(InfoFragment(), null)
            else -> {}
        }
    }

    private fun addFragmentToContainer(fragment: Fragment, bundle: Bundle?){
        // A null bundle leaves the fragment's arguments unset; only the details screen is given
        // one.
        if(bundle != null) fragment.arguments = bundle
        // Every screen, the first included, is pushed, so backStackEntryCount equals the screens
        // opened, e.g. map list then details gives 2.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount

        // With list then details (count 2), Back pops to the list and shows the bar again, which
        // details may have hidden. With count 1, popping would leave the container empty, so the
        // activity finishes instead.
        if (count == 1)  finish()
        else if(count > 1) {
            supportFragmentManager.popBackStack()
            showBottomNavigation()
        }
        else super.onBackPressed()
    }

    private fun clearBackStack(){
            // popBackStackImmediate pops synchronously, so the count drops on each pass; an
            // asynchronous pop would not lower it inside this loop.
            while(supportFragmentManager.backStackEntryCount > 0){
                supportFragmentManager.popBackStackImmediate()
            }
    }

    private fun showBottomNavigation(){
        bottomNavigation.visibility = View.VISIBLE
    }

    fun hideBottomNavigation(){
        bottomNavigation.visibility = View.GONE
    }

    fun loadMapToMinecraft(file: File){
        val intent = Intent(Intent.ACTION_VIEW)
        // The file must lie in a path configured for that provider, or getUriForFile throws.
        val fileUri = FileProvider.getUriForFile(this, AUTHORITY, file)
        intent.data = fileUri
        // The granted read permission lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    fun openGooglePlay(){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MINECRAFT_STORE_URL)))
    }
}
