/*
 * Robolectric tests for Common's helpers, covering the symbol file list, the two-day wait after
 * install, widget bitmaps and the VIP dialog. The tests use the application context, except the
 * dialog test, which builds a throwaway Activity. The install test writes firstInstallTime through
 * the package manager shadow before asking.
 */
package com.solladex.notebook.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.solladex.notebook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Rules in Common that the note lists, widgets, ads and VIP dialog rest on. */
@RunWith(RobolectricTestRunner::class)
class CommonRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun symbolListNamesEachSymbolOnce() {
        // This needs exactly 43 names, symbol_0.png to symbol_42.png, in order with no gaps.
        assertEquals((0..42).map { "symbol_$it.png" }, Common.LIST_SYMBOL.toList())
    }

    @Test
    fun adsWaitTwoDaysFromInstall() {
        val installed = 1_700_000_000_000L
        // A fixed install time makes the check independent of the real clock.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).firstInstallTime = installed
        val twoDays = 2 * 86_400_000L
        // The boundary is strict: exactly 172,800,000 ms after install is still false, and one
        // millisecond more is true.
        assertFalse(Common.isFirstInstallMoreTwoDay(context, installed + twoDays))
        assertTrue(Common.isFirstInstallMoreTwoDay(context, installed + twoDays + 1))
    }

    @Test
    fun widgetBackgroundOfAnotherColourIsDrawnAnew() {
        // Size and contrast are the same and only the colour differs, so a cached bitmap must not
        // come back for the second call.
        val red = Common.colorToBitmapRadiusBackgroundContrast(context, "#FFFF0000", 301, 201, "#00000000")
        val blue = Common.colorToBitmapRadiusBackgroundContrast(context, "#FF0000FF", 301, 201, "#00000000")
        assertNotSame(red, blue)
    }

    @Test
    fun cachedWidgetBackgroundKeepsItsSize() {
        val first = Common.createBitmapBackgroundContentNoteList(context, "#FFFFFFFF", "#FF000000", 303, 203)
        val again = Common.createBitmapBackgroundContentNoteList(context, "#FFFFFFFF", "#FF000000", 303, 203)
        // Only sizes are compared, so the test holds whether the repeat call returns a cached
        // bitmap or a new one.
        assertEquals(listOf(first.width, first.height), listOf(again.width, again.height))
        val picture = Common.assetPictureToBitmapBackgroundContrast(context, "background_notelist/notelistbg0.webp", 303, 203, "#00000000")
        val pictureAgain = Common.assetPictureToBitmapBackgroundContrast(context, "background_notelist/notelistbg0.webp", 303, 203, "#00000000")
        assertEquals(listOf(picture.width, picture.height), listOf(pictureAgain.width, pictureAgain.height))
    }

    @Test
    fun vipDialogDotsFollowThePageAndOkRunsTheAction() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var opened = false
        Common.dialogGoToVIP(activity, 1080, 2) { opened = true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val dialog = ShadowDialog.getLatestDialog()
        val dots = listOf(R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4).map { dialog.findViewById<View>(it).isSelected }
        // After three seconds of looper time, the third dot is the only one selected.
        assertEquals(listOf(false, false, true, false), dots)
        // OK must both run the lambda and dismiss the dialog.
        dialog.findViewById<TextView>(R.id.txt_ok).performClick()
        assertTrue(opened)
        assertFalse(dialog.isShowing)
    }
}
