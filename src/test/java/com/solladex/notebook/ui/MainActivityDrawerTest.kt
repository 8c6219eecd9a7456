/*
 * Checks the home list's navigation drawer. It opens from the menu button and is locked closed in
 * all three editors. Four of its items start an external intent (feedback mail, rate, share, fan
 * page), and the privacy policy item shows PrivacyPolicyFragment, which Back or the page's own
 * back button leaves. tapInDrawer opens the drawer, clicks one item and returns the next intent
 * the activity started, or null. openDrawerFromMenu draws frames while the looper advances,
 * because the drawer needs them to open.
 */
package com.solladex.notebook.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.solladex.notebook.R
import com.solladex.notebook.launch
import com.solladex.notebook.idle
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.PrivacyPolicyFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The drawer of the home list and its items: feedback, rate, share, fan page, privacy policy. */
@RunWith(RobolectricTestRunner::class)
class MainActivityDrawerTest {
    /**
     * The store's https link expected in the share text; rate uses the market: scheme instead.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.solladex.notebook"

    @After
    fun reset() = resetDatabase()

    /** Taps the home list's menu and lets the screen draw the drawer sliding in, as a display does. */
    private fun MainActivity.openDrawerFromMenu() {
        screen()!!.requireView().findViewById<View>(R.id.txt_menu).performClick()
        val root = window.decorView
        // DrawerLayout moves the drawer while it draws, so advancing the clock alone does not
        // slide it in. Forty 20 ms steps, 800 ms in all, each followed by a draw into an offscreen
        // bitmap sized to the window, let the animation finish.
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            root.draw(frame)
        }
    }

    /** Opens the drawer from the home list and taps one of its items; gives the intent it starts. */
    private fun MainActivity.tapInDrawer(item: Int): Intent? {
        openDrawerFromMenu()
        findViewById<View>(item).performClick()
        idle()
        // Null when the item started no activity, as with the privacy policy.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun drawerOpensFromTheHomeListAndIsLockedInTheEditors() {
        val home = launch()
        home.openDrawerFromMenu()
        assertTrue(home.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))

        for (editor in listOf("NORMAL", "NOTE_LIST", "TIMETABLE")) {
            val activity = launch("ACTION_START_${editor}_FRAGMENT_EMPTY", 7)
            // The editor's name is the assertion message, so a failure names the editor.
            assertEquals(editor, DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                activity.findViewById<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(GravityCompat.START))
        }
    }

    @Test
    fun feedbackSendsAMailToTheAppsAddress() {
        val activity = launch()
        val chooser = activity.tapInDrawer(R.id.layout_feedback)!!
        // Feedback and share wrap their intent in a chooser; the real intent is the chooser's
        // EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        // A single fixed recipient, passed as a string-array extra.
        assertArrayEquals(arrayOf("feedback@notebook.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(activity.getString(R.string.feedback_from_user), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun rateOpensTheStorePage() {
        val view = launch().tapInDrawer(R.id.layout_rate)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("market://details?id=com.solladex.notebook", view.dataString)
    }

    @Test
    fun shareSendsTheStoreLink() {
        val chooser = launch().tapInDrawer(R.id.layout_share)!!
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun fanPageOpens() {
        val view = launch().tapInDrawer(R.id.layout_fanpage)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://fanpage.example/", view.dataString)
    }

    @Test
    fun privacyPolicyShowsItsPageAndBackReturnsHome() {
        val activity = launch()
        // The return value is ignored because the policy is a screen in this activity, not an
        // intent.
        activity.tapInDrawer(R.id.layout_privacy_policy)
        val policy = activity.screen()
        assertTrue(policy is PrivacyPolicyFragment)
        val page = policy!!.requireView().findViewById<WebView>(R.id.wv_contact)
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).lastLoadedUrl)
        // Also checks that the asset exists and is not empty; read() returns -1 at the end of the
        // stream.
        assertTrue(activity.assets.open("privacy_policy.html").use { it.read() } > 0)
        activity.onBackPressed()
        idle()
        assertTrue(activity.screen() is NotesFragment)
        // The second visit leaves through the page's own back button instead of system Back.
        activity.tapInDrawer(R.id.layout_privacy_policy)
        activity.screen()!!.requireView().findViewById<View>(R.id.img_back).performClick()
        idle()
        assertTrue(activity.screen() is NotesFragment)
    }
}
