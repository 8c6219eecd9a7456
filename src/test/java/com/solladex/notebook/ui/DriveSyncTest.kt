/*
 * Runs the app's drawer account header and its Drive backup and restore buttons through
 * Robolectric, against a local DriveServer. Before each test the server's root URL is put into
 * MainActivity.driveRootUrl, and after each test it is set back to Drive.DEFAULT_ROOT_URL. Sign-in
 * goes through signInStarted and returnFromSignIn, which catch the StandInSignInActivity intent
 * the app starts and feed that activity's result back by hand. Drive calls finish off the main
 * thread, so waitForDialog and the home-list check poll by idling the main looper and sleeping.
 * backups() reads the server's files with a separate Drive client, so the assertions check what
 * was really written, not what the app shows.
 */
package com.solladex.notebook.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.StandInSignInActivity
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.gson.Gson
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.database.itemjson.UserNoteSync
import com.solladex.notebook.dao
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.payVip
import com.solladex.notebook.resetApp
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.fragments.VIPFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import standin.DriveServer

/** The drawer's Google account, Drive backup and restore, as a user runs them against the Drive stand-in. */
@RunWith(RobolectricTestRunner::class)
class DriveSyncTest {
    /**
     * Started fresh before each test and closed after it, so no test sees another test's backups.
     */
    private lateinit var drive: DriveServer
    private lateinit var activity: MainActivity

    @Before
    fun startDrive() {
        drive = DriveServer.start(0)
        // Set before any test launches the activity, so the activity built by launch already sees
        // this root URL.
        MainActivity.driveRootUrl = drive.rootUrl()
    }

    @After
    fun reset() {
        // The default EventBus is process-wide and outlives the activity, so a screen left
        // registered would keep receiving events in the next test.
        if (::activity.isInitialized) activity.screen()?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        // Sticky events stay in the default bus and would be replayed to subscribers that register
        // in the next test.
        EventBus.getDefault().removeAllStickyEvents()
        drive.close()
        // Puts the library default back, so later tests that start no server do not aim at this
        // closed one.
        MainActivity.driveRootUrl = Drive.DEFAULT_ROOT_URL
        resetApp()
    }

    /**
     * Finds views only in the activity's own hierarchy; views inside dialogs are clicked through
     * ShadowDialog instead.
     */
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Used only for the failure message, and it throws NullPointerException if no dialog has been
     * shown yet.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_title_progress).text.toString()

    /** Idles the main looper while the Drive call runs on IO, until the sync dialog shows [text]. */
    private fun waitForDialog(text: Int) {
        // Up to 400 rounds with a 25 ms sleep, about 10 s plus idling time. The title is compared
        // with the string resource, not just checked for visibility, because one dialog moves
        // through several titles, first uploadNoteState and then uploadSuccess.
        repeat(400) {
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog?.isShowing == true && dialog.findViewById<TextView>(R.id.txt_title_progress)?.text == activity.getString(text)) return
            Thread.sleep(25)
        }
        fail("sync dialog never showed ${activity.getString(text)}; it shows ${dialogText()}")
    }

    /** The sign-in screen the app started (the launch's permission request is passed over). */
    private fun signInStarted(): ShadowActivity.IntentForResult {
        // Up to 200 rounds, about 5 s of sleeping. Each round drains every started-for-result
        // intent queued so far and skips those for other activities, such as the permission
        // request at launch.
        repeat(200) {
            idle()
            while (true) {
                // nextStartedActivityForResult removes the intent from the queue, so a skipped
                // intent is never seen again.
                val started = shadowOf(activity).nextStartedActivityForResult ?: break
                if (started.intent.component?.className == StandInSignInActivity::class.java.name) return started
            }
            Thread.sleep(25)
        }
        throw AssertionError("no sign-in screen started")
    }

    /** The sign-in screen comes back to the app, as the host hands its result over. */
    private fun returnFromSignIn() {
        val started = signInStarted()
        // Creates the sign-in activity from the very intent the app started, then reads the result
        // code and data it set on itself.
        val signIn = shadowOf(Robolectric.buildActivity(StandInSignInActivity::class.java, started.intent).create().get())
        // Hands that result to the app keyed by the started intent, so it arrives with the request
        // code of the original request.
        shadowOf(activity).receiveResult(started.intent, signIn.resultCode, signIn.resultIntent)
        idle()
    }

    private fun signInFromHeader() {
        // With no account signed in, the header dialog's action button is the one that starts
        // sign-in.
        click(R.id.layout_info_user)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_actions).performClick()
        returnFromSignIn()
    }

    /** The backups in the signed-in account's app-data folder, read with the Drive client. */
    private fun backups(): List<UserNoteSync> {
        // The initializer lambda puts this header on every request, so the listing and each
        // download both carry it.
        val token = "Bearer standin-token.${GoogleSignIn.LOCAL_ACCOUNT_NAME}"
        val client = Drive.Builder(NetHttpTransport(), GsonFactory()) { it.headers.authorization = token }
            .setRootUrl(drive.rootUrl()).setApplicationName("test").build()
        // Lists every config.json in the appDataFolder space and parses each body as UserNoteSync.
        // There is one file per upload: two uploads give size 2 in the restore test.
        return client.files().list().setSpaces("appDataFolder").setQ("name = 'config.json'").execute().files.map {
            Gson().fromJson(client.files().get(it.id).executeMediaAsInputStream().reader().readText(), UserNoteSync::class.java)
        }
    }

    /**
     * Both !! throw if the screen or its adapter is not there yet.
     */
    private fun homeList() = activity.screen()!!.requireView().findViewById<RecyclerView>(R.id.rv_my_note).adapter!!

    @Test
    fun signInAndOutFromTheDrawerHeader() {
        // VIP is paid first because without it the header click shows the VIP dialog, as
        // aUserWhoHasNotPaidGetsTheVipDialog checks.
        payVip()
        activity = launch()
        val name = activity.findViewById<TextView>(R.id.txt_name_user)
        assertEquals(activity.getString(R.string.login), name.text.toString())
        signInFromHeader()
        assertEquals("Local user", name.text.toString())
        assertEquals(R.drawable.user_default, shadowOf(activity.findViewById<ImageView>(R.id.img_user).drawable).createdFromResId)

        click(R.id.layout_info_user)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Local user", dialog.findViewById<TextView>(R.id.txt_name_user).text.toString())
        assertEquals(activity.getString(R.string.logout), dialog.findViewById<TextView>(R.id.txt_actions).text.toString())
        // Logging out must clear both the header label and the last signed-in account.
        dialog.findViewById<View>(R.id.txt_actions).performClick()
        idle()
        assertEquals(activity.getString(R.string.login), name.text.toString())
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
    }

    @Test
    fun backUpSendsEveryNoteToConfigJsonInTheAppDataFolder() {
        storeNote(101, 1, "{\"content\":\"first\"}")
        // The second note has a password and a name, so the backup must carry those fields too.
        storeNote(102, 1, "{\"content\":\"second\"}", password = "1234", name = "shopping")
        payVip()
        activity = launch()
        signInFromHeader()
        click(R.id.layout_up_note)
        // Waiting for the in-progress title with its progress bar, then the success title with its
        // done icon, checks that they come in this order.
        waitForDialog(R.string.uploadNoteState)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.prg_sync).visibility)
        waitForDialog(R.string.uploadSuccess)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_done).visibility)

        val written = backups().single().listUserNote.sortedBy { it.id }
        // Both sides are sorted by id and compared as Gson JSON, so every stored field must match
        // the database, not only the ids.
        assertEquals(Gson().toJson(dao().getAllNoteUser().sortedBy { it.id }), Gson().toJson(written))
        assertEquals(listOf(101, 102), written.map { it.id })
    }

    @Test
    fun restoreBringsTheNewestBackupsMissingNotesToTheHomeList() {
        storeNote(201, 1, "{\"content\":\"kept\"}")
        payVip()
        activity = launch()
        signInFromHeader()
        click(R.id.layout_up_note)
        waitForDialog(R.string.uploadSuccess)
        storeNote(202, 1, "{\"content\":\"restored\"}", password = "77", name = "week")
        click(R.id.layout_up_note)
        // Waiting for uploadNoteState first keeps the previous dialog's uploadSuccess from being
        // taken as this upload's result.
        waitForDialog(R.string.uploadNoteState)
        waitForDialog(R.string.uploadSuccess)
        assertEquals(2, backups().size)
        // After this delete, note 202 exists only in the second, newer backup, so restoring the
        // older one would not bring it back.
        dao().deleteNoteById(202)

        click(R.id.layout_down_note)
        waitForDialog(R.string.downloadSuccess)
        // The list refreshes after the dialog shows, so this polls up to 200 times at 25 ms until
        // both notes are listed.
        repeat(200) { if (homeList().itemCount < 2) { idle(); Thread.sleep(25) } }
        assertEquals(2, homeList().itemCount)
        val restored = dao().getAllNoteUser().single { it.id == 202 }
        assertEquals(listOf("{\"content\":\"restored\"}", "77", "week", 1), listOf(restored.contentJson, restored.password, restored.name, restored.type))
        // Note 201 appears exactly once: restore adds the missing note without duplicating the one
        // already stored.
        assertEquals(1, dao().getAllNoteUser().count { it.id == 201 })
    }

    @Test
    fun restoreWithNoBackupSaysSo() {
        payVip()
        activity = launch()
        signInFromHeader()
        click(R.id.layout_down_note)
        waitForDialog(R.string.noBackupFile)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_error).visibility)
    }

    @Test
    fun withoutANetworkBackUpAndRestoreSaySo() {
        payVip()
        activity = launch()
        signInFromHeader()
        Common.pingAddress = ""
        click(R.id.layout_up_note)
        waitForDialog(R.string.noNetWork)
        // The noNetWork dialog must close by itself; this is checked before the restore click.
        idle(3)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        click(R.id.layout_down_note)
        waitForDialog(R.string.noNetWork)
        // Neither attempt reached the server.
        assertTrue(backups().isEmpty())
    }

    @Test
    fun withoutAnAccountBackUpAndRestoreAskToSignInFirst() {
        payVip()
        activity = launch()
        // With no account, each button starts the sign-in screen instead of a Drive call;
        // signInStarted fails if it never appears.
        for (item in listOf(R.id.layout_up_note, R.id.layout_down_note)) {
            click(item)
            signInStarted()
        }
    }

    @Test
    fun aUserWhoHasNotPaidGetsTheVipDialog() {
        // No payVip here, so every item below must show the VIP dialog.
        activity = launch()
        for (item in listOf(R.id.layout_up_note, R.id.layout_down_note, R.id.layout_info_user)) {
            click(item)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.rlv_detail_vip) != null)
            dialog.findViewById<View>(R.id.txt_ok).performClick()
            idle()
            assertTrue(activity.screen() is VIPFragment)
            // Pops VIPFragment off so the next item is clicked from the home list again.
            activity.supportFragmentManager.popBackStackImmediate()
        }
    }
}
