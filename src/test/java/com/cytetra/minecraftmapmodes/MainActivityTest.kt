/*
 * Robolectric tests that drive the real MainActivity through its views: the map list, the
 * favourites and info tabs, the details screen with its slider, the back stack and the download
 * hand-off. Every test begins from restart(), which gives it a fresh activity with no leftover
 * static state. Actions go through helpers that click or select a tab and then idle the main
 * looper, so that posted work has run before anything is asserted. A favourite is checked by
 * comparing a star's colour filter with one built from the same colour resource. Download tests
 * first prepare the shadow package manager and permissions, then inspect the next started intent.
 */
package com.cytetra.minecraftmapmodes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytetra.minecraftmapmodes.data.pref.PrefManager
import com.cytetra.minecraftmapmodes.data.repository.MapsRepository
import com.cytetra.minecraftmapmodes.ui.main.MainActivity
import com.cytetra.minecraftmapmodes.ui.main.info.InfoFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics gives bitmaps real pixels, which the pixel check in
 * startsOnTheMapListWithEveryMap depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * The controller is kept so that a test can recreate the activity; activity is then reassigned
     * to the new instance.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        restart()
    }

    // Static state outlives an activity, and a Robolectric test too: forgetting the repository and
    // preferences singletons and FileProvider's paths starts the app as a new process would.
    private fun restart() {
        // The first argument of set is null because a static field has no receiver.
        for (c in listOf(MapsRepository::class.java, PrefManager::class.java)) static(c, "instance").set(null, null)
        (static(FileProvider::class.java, "sCache").get(null) as HashMap<*, *>).clear()
        // setup() takes the activity through create, start and resume; the idle afterwards lets
        // the list lay out its rows.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
    }

    /**
     * Private fields need isAccessible; a name that is absent throws NoSuchFieldException and
     * fails the test.
     */
    private fun static(c: Class<*>, name: String) = c.getDeclaredField(name).apply { isAccessible = true }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Only rows that are laid out are child views, so this relies on all three maps fitting on the
     * screen.
     */
    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.maps_recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.map_title).text.toString() }

    /**
     * Built the same way the star is expected to be tinted, with the same colour resource and
     * SRC_IN, so the two filters can be compared with assertEquals.
     */
    private fun tint(colour: Int) = PorterDuffColorFilter(ContextCompat.getColor(activity, colour), PorterDuff.Mode.SRC_IN)

    private fun starOf(row: Int) = rows()[row].findViewById<ImageView>(R.id.map_favourite).colorFilter

    /**
     * Setting the selected id runs the navigation listener just as a tap on the tab would.
     */
    private fun tab(id: Int) {
        view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
    }

    private fun click(v: View) {
        v.performClick()
        idle()
    }

    /**
     * The star's container and the row's container are separate click targets: one toggles the
     * favourite, the other opens the details.
     */
    private fun tapStar(row: Int) = click(rows()[row].findViewById(R.id.map_favourite_container))

    private fun openDetails(row: Int) = click(rows()[row].findViewById(R.id.map_container))

    private fun toolbarFavourite() = view<Toolbar>(R.id.toolbar).menu.findItem(R.id.toolbar_favourite)

    private fun bottomBarShown() = view<View>(R.id.bottom_navigation).visibility == View.VISIBLE

    @Test
    fun startsOnTheMapListWithEveryMap() {
        assertEquals(listOf("Sky Island", "Parkour Tower", "Hide and Seek Village"), titles())
        val image = rows()[1].findViewById<ImageView>(R.id.map_image).drawable as BitmapDrawable
        // Reads the top-left pixel of the second row's image, which must be drawn as a plain
        // bitmap.
        assertEquals(0xFFAD1457.toInt(), image.bitmap.getPixel(0, 0))
        assertEquals(tint(R.color.colorUnfavourite), starOf(0))
        assertEquals(3, view<BottomNavigationView>(R.id.bottom_navigation).menu.size())
    }

    @Test
    fun listStarTogglesTheFavouriteAndKeepsItAfterRestart() {
        tapStar(1)
        assertEquals(tint(R.color.colorFavourite), starOf(1))
        // The map in row 1 is stored under id "2", saved in quoted form in the favourites string.
        assertTrue(activity.getSharedPreferences("minecraft_map_preference", 0).getString("favourites", "")!!.contains("\"2\""))

        // Shared preferences survive restart(), so the star must be read back from them and not
        // from the cleared singletons.
        restart()
        assertEquals(tint(R.color.colorFavourite), starOf(1))
        assertEquals(tint(R.color.colorUnfavourite), starOf(0))

        tapStar(1)
        assertEquals(tint(R.color.colorUnfavourite), starOf(1))
    }

    @Test
    fun favouritesTabListsOnlyFavouritesAndDropsAnUnstarredRow() {
        tab(R.id.navigation_second_page)
        // With no favourites the empty-state view is shown and the list has no rows.
        assertEquals(View.VISIBLE, view<View>(R.id.no_data_container).visibility)
        assertTrue(rows().isEmpty())

        tab(R.id.navigation_first_page)
        tapStar(0)
        tapStar(2)
        tab(R.id.navigation_second_page)
        assertEquals(View.GONE, view<View>(R.id.no_data_container).visibility)
        assertEquals(listOf("Sky Island", "Hide and Seek Village"), titles())

        // Unstarring on the favourites tab drops the row at once; the remaining row moves up to
        // index 0 and stays starred.
        tapStar(0)
        assertEquals(listOf("Hide and Seek Village"), titles())
        assertEquals(tint(R.color.colorFavourite), starOf(0))
    }

    @Test
    fun infoTabShowsTheInfoScreen() {
        tab(R.id.navigation_third_page)
        val info = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as InfoFragment
        // Depends on the layout order: the text view is the second child of the fragment's root.
        assertEquals(activity.getString(R.string.info_text), ((info.view as ViewGroup).getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun rowOpensTheMapDetailsWithASliderThatMovesOnByItself() {
        openDetails(1)
        assertEquals("Parkour Tower", view<TextView>(R.id.map_details_title).text.toString())
        assertEquals("Jump your way up a tower of ever harder parkour levels.", view<TextView>(R.id.map_detail_description).text.toString())
        assertFalse(bottomBarShown())
        val slider = view<ViewPager>(R.id.map_detail_slider)
        // Parkour Tower has two images, so a third move wraps back to the first.
        assertEquals(2, slider.adapter!!.count)
        assertEquals(0, slider.currentItem)

        // The slide show moves on 800 ms after opening, then every 3000 ms, and wraps after the
        // last image.
        Thread.sleep(1300)
        // The sleeps are real time; idling afterwards runs any slide moves posted to the main
        // thread. Moves are due at 800 and 3800 ms, and the checks fall at 1300 and 4300 ms, each
        // 500 ms after a move and well before the one at 6800 ms.
        idle()
        assertEquals(1, slider.currentItem)
        Thread.sleep(3000)
        idle()
        assertEquals(0, slider.currentItem)

        // Once the screen is left, its slider no longer moves.
        activity.onBackPressed()
        idle()
        Thread.sleep(3000)
        idle()
        // By now well over 6800 ms have passed, so a slider that was still running would have
        // moved to 1.
        assertEquals(0, slider.currentItem)
    }

    @Test
    fun detailsFavouriteItemTogglesTheMapAndTheListsShowIt() {
        openDetails(2)
        assertEquals(tint(R.color.colorUnfavourite), toolbarFavourite().icon!!.colorFilter)

        // Runs the toolbar item's handler as a tap on the menu item would.
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.toolbar_favourite, 0)
        idle()
        assertEquals(tint(R.color.colorFavourite), toolbarFavourite().icon!!.colorFilter)

        activity.onBackPressed()
        idle()
        // After going back, the list row reflects the change made on the details screen.
        assertEquals(tint(R.color.colorFavourite), starOf(2))
        tab(R.id.navigation_second_page)
        assertEquals(listOf("Hide and Seek Village"), titles())
    }

    @Test
    fun backLeavesTheDetailsThenClosesTheAppAndATabClearsTheStack() {
        openDetails(0)
        val toolbar = view<Toolbar>(R.id.toolbar)
        // The toolbar's navigation button is its first ImageButton child.
        click((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
        assertEquals(3, rows().size)
        assertTrue(bottomBarShown())

        openDetails(0)
        // A rotation restores the stack as it was.
        activity = controller.recreate().get()
        idle()
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        idle()
        assertEquals(3, rows().size)
        assertTrue(bottomBarShown())

        tab(R.id.navigation_second_page)
        // Selecting a tab leaves a single back-stack entry, so the next back press finishes the
        // activity.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun gameInstalled() {
        // Registers the game's package in the shadow package manager so that the app finds it
        // installed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.mojang.minecraftpe" })
    }

    private fun storageGranted() = shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun download() = click(view(R.id.map_details_download))

    /**
     * Checks the intent and both copies of the map: the file under filesDir and the stream read
     * through the provider must match the asset byte for byte. The arrays are turned into lists
     * because assertEquals compares arrays by identity.
     */
    private fun assertHandedToTheGame(file: String) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.cytetra.minecraftmapmodes.provider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val expected = activity.assets.open("maps/$file").use { it.readBytes() }
        assertEquals(expected.toList(), activity.filesDir.resolve(file).readBytes().toList())
        assertEquals(expected.toList(), activity.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() }.toList())
    }

    @Test
    fun downloadHandsTheCopiedMapToTheGame() {
        gameInstalled()
        storageGranted()
        openDetails(0)
        download()
        assertHandedToTheGame("sky_island.mcworld")
    }

    @Test
    fun downloadWithoutTheGameOpensItsStorePage() {
        storageGranted()
        openDetails(0)
        download()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(MainActivity.MINECRAFT_STORE_URL), intent.data)
    }

    @Test
    fun downloadAsksForStorageAndGoesOnOnceGranted() {
        gameInstalled()
        openDetails(2)
        download()
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        storageGranted()
        // No dialog runs under Robolectric, so the result is delivered by hand, after the grant,
        // so that the permission check now passes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertHandedToTheGame("hide_and_seek.mcworld")
    }

    @Test
    fun downloadOfAMapWithoutAFileDoesNothing() {
        gameInstalled()
        storageGranted()
        // The repository is a singleton, so emptying map "1"'s file here changes what the details
        // screen for row 0 downloads. The test then expects neither an intent nor a permission
        // request.
        MapsRepository.getInstance(activity).getMapById("1").file = ""
        openDetails(0)
        download()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
}
