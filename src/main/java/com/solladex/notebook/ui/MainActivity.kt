/*
 * Hosts every screen of the app: it plays a Lottie splash and, when the animation ends, opens the
 * fragment that the launching intent's action names, falling back to NotesFragment. A drawer
 * offers feedback, rating, sharing, a privacy page, account sign-in and sign-out, and backup or
 * restore of notes through a Drive app-data file. putFile reads all notes from UserDatabase, wraps
 * them with the current time and uploads them as config.json. pullFile reads the newest
 * config.json back into UserNoteEntity objects and hands them to the main thread. The companion
 * flag isVip, set by the purchase check in onCreate, decides which drawer items are shown and
 * whether backup and restore run or an upsell dialog appears. config() must run before action(),
 * since it binds the drawer, the sign-in client and the screen size that the click handlers read.
 */
package com.solladex.notebook.ui

import android.accounts.Account
import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.solladex.notebook.R
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.ads.AppOpenAdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.UserNoteSync
import com.solladex.notebook.network.ApiInterface
import com.solladex.notebook.ui.fragments.AddNoteFragment
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.PrivacyPolicyFragment
import com.solladex.notebook.ui.fragments.TimetableFragment
import com.solladex.notebook.ui.fragments.input.ParamWidgetFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements Exiting.ClickExitListener so the exit and rating dialog opened from onBackPressed can
 * call onExitApp when the user confirms leaving.
 */
class MainActivity : AppCompatActivity(), Exiting.ClickExitListener {
    /**
     * Read when the splash animation ends to decide whether an app-open ad is offered; onCreate
     * sets it to true.
     */
    private var checkViped: Boolean = false
    /**
     * Bound in initView, so setupDrawer, openDrawer and the drawer click handlers can run only
     * after config() has run.
     */
    private lateinit var drawer: DrawerLayout


    // Handles the result of the Google sign-in screen
    var resultLogin =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                // Only RESULT_OK is handled. A cancelled sign-in screen leaves the drawer header
                // as it was.
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                // On success this fills the drawer header with the account's photo and name; on
                // failure the ApiException status code is logged and the header stays as it was.
                handleSignInResult(task)
            }
        }

    /**
     * A launcher for an image picker result, which fragments or other callers can start through
     * this public property.
     */
    var resultSelectImage =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                // A result without a data URI is ignored.
                val uri = result.data!!.data ?: return@registerForActivityResult
                // The picked URI is decoded through Common.getImageFromUri, and only the bitmap's
                // byte count is logged; the bitmap is not kept.
                val bitmapPictureProcessed: Bitmap? = Common.getImageFromUri(uri, this)
                bitmapPictureProcessed!!
                Log.d("checkDataPicture", " -- ${bitmapPictureProcessed.byteCount}")
            }
        }
    /**
     * credentialId, token and type stay empty until handleSignIn receives a Google ID token
     * credential, which then overwrites all three.
     */
    var credentialId = ""
    lateinit var dialogSync: Dialog
    var token = ""
    var type = ""
    /**
     * Pixel size of the display, filled by initView and 0 until then; the width sizes the VIP and
     * rating dialogs, and the product of both sets the widget bitmap cap.
     */
    private var widthScreen: Int = 0
    private var heightScreen: Int = 0
    /**
     * Built in config() with the Drive app-data scope; signIn uses it for the sign-in intent and
     * the account dialog uses it to sign out.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var mGetGoogleIdOption: GetGoogleIdOption

    /**
     * Shared singleton: onCreate starts loading an ad, and the splash's end handler shows it if
     * one has loaded.
     */
    private lateinit var appOpenAdManager: AppOpenAdManager

    /**
     * These views belong to dialogSync's layout and are bound in initDialogSync, so they can be
     * touched only after config() has run.
     */
    lateinit var progressSync: ProgressBar
    lateinit var imgDone: ImageView
    lateinit var imgError: ImageView
    lateinit var tvStateSync: TextView
    val TAG = "MainActivity_SignIn"

    /**
     * Companion fields live in static state, so they outlive any single activity instance; isVip
     * stays false until the purchase callback reports otherwise.
     */
    companion object {
        var isVip: Boolean = false
        var loadAds: Boolean = true
        // Root URL of the Drive service; runs and tests point it at a replacement.
        var driveRootUrl: String = Drive.DEFAULT_ROOT_URL
    }
    /**
     * The order matters: the dp and sp scales go into Common before any layout code reads them,
     * the purchase check and ad loading start before config(), and action() attaches listeners to
     * views that config() has just shown or hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Pixels per dp and per sp; on a display with density 2.75 and font scale 1.3, dpScale is
        // 2.75 and spScale is 2.75 × 1.3 = 3.575.
        Common.dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        Common.spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics)
        Utils.LogD("checkRounder 1 ${Common.dpScale}")
        Common.setLightTheme(this, this)
        window.statusBarColor = ContextCompat.getColor(this, R.color.light_blue_600)
        checkViped = true
        // The callback only sets isVip; if it fires after config() has read isVip, this code does
        // not update the VIP layouts or splash speed.
        Common.checkPurchased(applicationContext) { isPurchased ->
            checkViped = true
            isVip = isPurchased
            Log.d("checkvip1", isPurchased.toString())
        }
        appOpenAdManager = AppOpenAdManager.getInstance()
        appOpenAdManager.loadAd(this)
        // loadAds switches to the IO dispatcher itself, and the coroutine is cancelled with the
        // activity's lifecycle.
        lifecycleScope.launch { loadAds() }

        config()
        action()
        // The launcher's install-shortcut permission is checked by name and, if not granted,
        // requested with request code 123.
        if (!isShortcutPermissionGranted(this)) {
            // Xin quyền từ người dùng
            requestShortcutPermission(this, 123)
        }
        Log.d("checkLog", "${isShortcutPermissionGranted(this)}")
    }

    /**
     * True only when the install-shortcut permission, named by its string, is granted to this app.
     */
    fun isShortcutPermissionGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            "com.android.launcher.permission.INSTALL_SHORTCUT"
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestShortcutPermission(activity: Activity, requestCode: Int) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf("com.android.launcher.permission.INSTALL_SHORTCUT"),
                requestCode
            )
    }

    /**
     * Logs the current time in milliseconds, then, when not VIP, queues the stateStickyNotes
     * request with stickyStateCallback. isVip is read at the moment this runs, so the result
     * depends on whether the purchase callback has already fired.
     */
    private suspend fun loadAds() {
        withContext(Dispatchers.IO) {
            Log.d("StickyNotesActivity_ads", Calendar.getInstance().timeInMillis.toString())
            if (!isVip) {
                ApiInterface.create()
                    .stateStickyNotes.enqueue(stickyStateCallback(this@MainActivity))
            }
        }
    }

    /**
     * initView must run before the widget cap below because it fills widthScreen and heightScreen.
     * initDialogSync binds the sync dialog, and checkLogin fills the drawer header from the cached
     * account.
     */
    private fun config() {
        Common.configSaveData(this)
        mGoogleSignInClient = buildGoogleSignInClient()
        mGetGoogleIdOption = buildGetGoogleIdOption()
        initView()
        initDialogSync()
        checkLogin()
        // The cap is written only while the stored value is missing or 0, so later launches keep
        // the first result; for a 1080 × 2400 display it is 1080 × 2400 × 6 = 15,552,000.
        if (Common.getSharedPreferences(this)
                .getLong("KEY_SFR_MAX_SIZE_BITMAP_WIDGET", 0L) == 0L
        ) {
            Common.setDataLong(
                widthScreen * heightScreen * 6L,
                "KEY_SFR_MAX_SIZE_BITMAP_WIDGET"
            )
        }
        // VIP users see the VIP section, and the subscription-management item unless the stored
        // VIP type is the permanent purchase, so a one-time buyer has no subscription to manage;
        // the splash plays at speed 1.2 instead of 0.65.
        val animationView = findViewById<LottieAnimationView>(R.id.ltv_animation)
        if (isVip) {
            findViewById<RelativeLayout>(R.id.layout_vip).visibility = View.VISIBLE
            if (getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE)
                    .getString("KEY_TYPE_VIP","") != "sticky_notes_permanent") {
                findViewById<RelativeLayout>(R.id.layout_gg_manager).visibility = View.VISIBLE
            }
            animationView.speed = 1.2f

        } else {
            findViewById<RelativeLayout>(R.id.layout_vip).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_gg_manager).visibility = View.GONE
            animationView.speed = 0.65f
        }
        animationView.playAnimation()
        animationView.repeatMode = LottieDrawable.RESTART
        // The listener's view changes run on the main thread, where Lottie
        // reports animation events.
        animationView.addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {}

            // Runs once the splash ends: it offers the app-open ad, hides the splash layer,
            // restores the status bar colour and then picks the first fragment from the intent
            // that started the activity.
            override fun onAnimationEnd(animation: Animator) {
                if (checkViped)
                    appOpenAdManager.showAdIfAvailable(this@MainActivity)
                findViewById<RelativeLayout>(R.id.layout_splash).visibility = View.GONE
                window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.backgroundMain)
                intent?.let { intent ->
                    Log.d("MainActivity", intent.action!!)
                    // Each branch passes KEY_BUNDLE_ID (0 when absent) and a start flag: 1 for the
                    // *_EMPTY actions and 0 for the others, while the widget action passes
                    // Common.START_FRAGMENT_BY_WIDGET_EMPTY and a widget type that defaults to 1.
                    // For example, ACTION_START_NOTE_LIST_FRAGMENT with id 7 opens
                    // NoteListFragment with id 7 and flag 0.
                    when (intent.action) {
                        "ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val typeWidget: Int = intent.getIntExtra(
                                "KEY_BUNDLE_TYPE_WIDGET",
                                1
                            )
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_BUNDLE_TYPE_WIDGET", typeWidget)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", Common.START_FRAGMENT_BY_WIDGET_EMPTY)
                            // Fragments are replaced without adding to the back stack here and
                            // elsewhere, which is why onBackPressed routes back navigation by
                            // hand.
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    ParamWidgetFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            // Because let is inline, this return leaves onAnimationEnd entirely,
                            // so the NotesFragment fallback below is skipped; each branch relies
                            // on it.
                            return
                        }
                        "ACTION_START_NORMAL_FRAGMENT_EMPTY" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", 1)
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    NormalNoteFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            return
                        }
                        "ACTION_START_NORMAL_FRAGMENT" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", 0)
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    NormalNoteFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            return
                        }
                        "ACTION_START_NOTE_LIST_FRAGMENT_EMPTY" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", 1)
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    NoteListFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            return
                        }
                        "ACTION_START_NOTE_LIST_FRAGMENT" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", 0)
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    NoteListFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            return
                        }
                        "ACTION_START_TIMETABLE_FRAGMENT_EMPTY" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", 1)
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    TimetableFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            return
                        }
                        "ACTION_START_TIMETABLE_FRAGMENT" -> {
                            val bundleId: Int =
                                intent.getIntExtra("KEY_BUNDLE_ID", 0)
                            val bundleStickyNotes = Bundle()
                            bundleStickyNotes.putInt("KEY_BUNDLE_ID", bundleId)
                            bundleStickyNotes.putInt("KEY_INTENT_ACTION_START_FRAGMENT", 0)
                            supportFragmentManager.beginTransaction()
                                .setReorderingAllowed(true)
                                .replace(
                                    R.id.fragment_container,
                                    TimetableFragment::class.java,
                                    bundleStickyNotes
                                )
                                .commit()
                            return
                        }
                    }
                    // No matching action: show the notes list
                    supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null)
                        .commit()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    /**
     * Stores the drawer and the display's pixel size for later use by config() and the dialogs.
     */
    private fun initView() {
        drawer = findViewById(R.id.drawer_layout)

        val displayMetrics = DisplayMetrics()
        // From API 30 the real metrics include the system bars, while the older getMetrics path
        // may report a smaller area. If the display is null the metrics stay 0, the widget cap is
        // stored as 0, and the next launch treats it as unset and computes it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For API level 30 and above
            display?.getRealMetrics(displayMetrics)
        } else {
            // For API level below 30
            val display = windowManager?.defaultDisplay
            display?.getMetrics(displayMetrics)
        }
        widthScreen = displayMetrics.widthPixels
        heightScreen = displayMetrics.heightPixels
    }

    /**
     * One sync dialog is built per activity and reused; its window background is made transparent
     * so only the layout's own drawing shows. Outside touches do not dismiss it, but the back key
     * still can.
     */
    private fun initDialogSync() {
        dialogSync = Dialog(this)
        dialogSync.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSync.setContentView(R.layout.dialog_sync)
        dialogSync.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressSync = dialogSync.findViewById(R.id.prg_sync)
        imgDone = dialogSync.findViewById(R.id.img_done)
        imgError = dialogSync.findViewById(R.id.img_error)
        tvStateSync = dialogSync.findViewById(R.id.txt_title_progress)
        dialogSync.setCanceledOnTouchOutside(false)
    }

    /**
     * Attaches the click handlers for every drawer item.
     */
    private fun action() {
        findViewById<RelativeLayout>(R.id.layout_feedback).setOnClickListener {
            // Sends a multi-item send intent with a fixed recipient and subject, limited by
            // setPackage to a single mail app, and shows it through a chooser.
            val emailIntent =
                Intent(
                    Intent.ACTION_SEND_MULTIPLE
                )
            emailIntent.type = "application/octet-stream"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@notebook.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_from_user))
            emailIntent.setPackage("com.google.android.gm")
            startActivity(
                Intent.createChooser(
                    emailIntent,
                    resources.getString(R.string.send_feedback)
                )
            )
        }
        findViewById<RelativeLayout>(R.id.layout_rate).setOnClickListener {
            // Intent.setData clears a type set earlier, so this intent carries only the store URI
            // for this package.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.type = "text/plain"
            intent.data = Uri.parse("market://details?id=$packageName")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.layout_share).setOnClickListener {
            // Shares a plain-text store link built from this app's package name.
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=$packageName"
            )
            startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share)))
        }

        findViewById<RelativeLayout>(R.id.layout_privacy_policy).setOnClickListener {
            // Back from this page returns to NotesFragment through the PrivacyPolicyFragment
            // branch of onBackPressed.
            supportFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container, PrivacyPolicyFragment::class.java, null)
                .commit()
        }
        findViewById<RelativeLayout>(R.id.layout_up_note).setOnClickListener {
            // VIP users start the upload in lifecycleScope, so it is cancelled if the activity is
            // destroyed. Others get the drawer closed and the VIP dialog, sized from widthScreen,
            // with a callback for this item.
            if (isVip) {
                lifecycleScope.launch {
                    this@MainActivity.upNoteVipCoroutine(this@MainActivity)
                }
            } else {
                drawer.closeDrawer(Gravity.LEFT)
                Common.dialogGoToVIP(
                    this,
                    widthScreen,
                    2,
                    this.upNoteGoToVipCallback(this)
                )
            }
        }
        findViewById<RelativeLayout>(R.id.layout_down_note).setOnClickListener {
            // Same gate as the upload item, but it runs the download coroutine or the download
            // upsell callback.
            if (isVip) {
                lifecycleScope.launch {
                    this@MainActivity.downNoteVipCoroutine(this@MainActivity)
                }
            } else {
                drawer.closeDrawer(Gravity.LEFT)
                Common.dialogGoToVIP(
                    this,
                    widthScreen,
                    2,
                    this.downNoteGoToVipCallback(this)
                )
            }
        }
        findViewById<RelativeLayout>(R.id.layout_info_user).setOnClickListener {
            // The account is read when the item is tapped and captured by the dialog's button
            // handler. The four cases are: VIP without an account gets a login button, VIP with an
            // account gets logout, non-VIP without an account gets the upsell, and non-VIP with an
            // account gets a logout-only dialog.
            val acc = GoogleSignIn.getLastSignedInAccount(applicationContext)

            if (isVip) {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_loginout)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (acc == null) {
                    dialog.findViewById<ImageView>(R.id.img_user)
                        .setImageResource(R.drawable.user_default)
                    dialog.findViewById<TextView>(R.id.txt_name_user).text = ""
                    dialog.findViewById<TextView>(R.id.txt_actions).text = getString(R.string.login)
                } else {
                    if (acc.photoUrl != null) {
                        Glide.with(dialog.context).load(acc.photoUrl)
                            .into(dialog.findViewById(R.id.img_user))
                    } else {
                        dialog.findViewById<ImageView>(R.id.img_user)
                            .setImageResource(R.drawable.user_default)
                    }
                    dialog.findViewById<TextView>(R.id.txt_name_user).text = acc.displayName
                    dialog.findViewById<TextView>(R.id.txt_actions).text =
                        getString(R.string.logout)
                }
                dialog.findViewById<TextView>(R.id.txt_actions).setOnClickListener {
                    if (acc == null) {
                        signIn()
                    } else {
                        // The listener is tied to this activity, so Task drops it if the activity
                        // stops first; on completion it resets the drawer header, not the dialog,
                        // to the logged-out state.
                        mGoogleSignInClient.signOut().addOnCompleteListener(
                            this,
                            OnCompleteListener<Void?> {
                                findViewById<TextView>(R.id.txt_name_user).text =
                                    getString(R.string.login)
                                findViewById<ImageView>(R.id.img_user).setImageResource(R.drawable.user_default)
                            })
                    }
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                if (acc == null) {
                    drawer.closeDrawer(Gravity.LEFT)
                    Common.dialogGoToVIP(
                        this,
                        widthScreen,
                        2,
                        this.infoUserGoToVipCallback(this)
                    )
                } else {
                    val dialog = Dialog(this)
                    dialog.setContentView(R.layout.dialog_loginout)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    if (acc.photoUrl != null) {
                        Glide.with(dialog.context).load(acc.photoUrl)
                            .into(dialog.findViewById(R.id.img_user))
                    } else {
                        dialog.findViewById<ImageView>(R.id.img_user)
                            .setImageResource(R.drawable.user_default)
                    }
                    dialog.findViewById<TextView>(R.id.txt_name_user).text = acc.displayName
                    dialog.findViewById<TextView>(R.id.txt_actions).text =
                        getString(R.string.logout)
                    dialog.findViewById<TextView>(R.id.txt_actions).setOnClickListener {
                        // Same sign-out path as the VIP branch; the dialog is dismissed right away
                        // without waiting for the sign-out to finish.
                        mGoogleSignInClient.signOut().addOnCompleteListener(
                            this,
                            OnCompleteListener<Void?> {
                                findViewById<TextView>(R.id.txt_name_user).text =
                                    getString(R.string.login)
                                findViewById<ImageView>(R.id.img_user).setImageResource(R.drawable.user_default)
                            })
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }
        findViewById<RelativeLayout>(R.id.layout_gg_manager).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // Opens the store's subscription page for the stored SKU, skipping an empty value and
            // the permanent type. When the key is missing, the default "a" is used and passes both
            // checks.
            val type = getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE).getString("KEY_TYPE_VIP","a")
            if (type != null) {
                if (type.isNotEmpty() && type != "sticky_notes_permanent"){
                    intent.data = Uri.parse(
                        "https://play.google.com/store/account/subscriptions?sku=" + type + "&package=com.solladex.notebook"
                    )
                    startActivity(intent)
                }
            }
        }
        findViewById<RelativeLayout>(R.id.layout_fanpage).setOnClickListener {
            // Opens a fixed web page in whatever app handles ACTION_VIEW for it.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://fanpage.example/")
                )
            )
        }
    }

    /**
     * Only logs; sign-in results arrive through resultLogin's Activity Result callback, not this
     * method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("checkLogSignIn", "$requestCode -- ${resultCode == RESULT_OK}")

    }

    /**
     * Uses the cached last signed-in account without a network call, showing its name and photo,
     * or the login label and the default avatar when there is none.
     */
    private fun checkLogin() {
        //kiểm tra đăng nhập tài khoản
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null) {
            findViewById<TextView>(R.id.txt_name_user).text = getString(R.string.login)
            findViewById<ImageView>(R.id.img_user).setImageResource(R.drawable.user_default)
        } else {
            val personId: String? = account.id
            val personName: String? = account.displayName
            val personPhotoUrl: Uri? = account.photoUrl
            findViewById<TextView>(R.id.txt_name_user).text = personName
            if (personPhotoUrl != null) {
                Glide.with(this).load(personPhotoUrl)
                    .into(findViewById<ImageView>(R.id.img_user))
            } else {
                findViewById<ImageView>(R.id.img_user).setImageResource(R.drawable.user_default)
            }
        }
    }

    /**
     * Backup flow on the IO dispatcher. Each outcome is reported on the main thread through one of
     * the putFile* callbacks: offline, no account, signed in (before the upload starts), done, or
     * error. Only IOException is caught here.
     */
    suspend fun putFile() {
        withContext(Dispatchers.IO) {
            if (!Common.isOnline()) {
                withContext(Dispatchers.Main) { this@MainActivity.putFileOffline(this@MainActivity) }
                return@withContext
            }
            try {
                val account: Account? =
                    GoogleSignIn.getLastSignedInAccount(applicationContext)?.account
                if (account == null) {
                    withContext(Dispatchers.Main) {
                        this@MainActivity.putFileNoAccount(this@MainActivity)
                    }
                    return@withContext
                }
                withContext(Dispatchers.Main) {
                    this@MainActivity.putFileSignedIn(this@MainActivity)
                }
                // The credential asks only for DRIVE_APPDATA, the same scope requested at sign-in
                // in buildGoogleSignInClient, so the two must change together.
                val credential: GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    applicationContext,
                    Collections.singleton(DriveScopes.DRIVE_APPDATA)
                )
                credential.selectedAccount = account
                val transport: HttpTransport = NetHttpTransport()
                val jsonFactory: JsonFactory = GsonFactory()
                // driveRootUrl lets the Drive client be pointed at another endpoint without
                // changing this code.
                val drive = Drive.Builder(transport, jsonFactory, credential)
                    .setRootUrl(driveRootUrl)
                    .setApplicationName("Sticky Notes")
                    .build()

                // create() adds a new config.json on each backup instead of replacing the old one;
                // pullFile copes with this by reading the newest by modified time.
                val fileMetadata = File()
                fileMetadata.name = "config.json"
                fileMetadata.parents = Collections.singletonList("appDataFolder")
                val calendar: Calendar = Calendar.getInstance()
                // The database is queried on the IO dispatcher, inside the try block, after the
                // signed-in callback has already run.
                val listUserNote = UserDatabase.getDatabase(applicationContext).userDao().getAllNoteUser()

                // The JSON body must keep the keys pullFile parses: timeMillisSync, listUserNote,
                // and per note id, contentJson, type, pin, timeSecondCreate, timeSecondUpdate,
                // maxWidth, maxHeight, password and name.
                val mediaContent = ByteArrayContent.fromString(
                    "application/json",
                    Common.objectUserNotesToString(
                        UserNoteSync(
                        calendar.timeInMillis,
                        listUserNote
                    )
                    ))

                // Asking only for the id field keeps the response small; the returned file object
                // is not used.
                drive.files().create(fileMetadata, mediaContent)
                    .setFields("id")
                    .execute()
                withContext(Dispatchers.Main) {
                    this@MainActivity.putFileDone(this@MainActivity)
                }
            } catch (e: IOException) {
                e.message?.let { Log.e(TAG, it) }
                withContext(Dispatchers.Main) {
                    this@MainActivity.putFileError(this@MainActivity)
                }
            }
        }
    }

    /**
     * Restore flow, with the same offline, no-account and signed-in checks as putFile, then the
     * newest backup is parsed and handed to applyPulledNotes, or pullFileEmpty is called when none
     * exists.
     */
    suspend fun pullFile() {
        withContext(Dispatchers.IO) {
            if (!Common.isOnline()) {
                withContext(Dispatchers.Main) { this@MainActivity.pullFileOffline(this@MainActivity) }
                return@withContext
            }
            try {
                val account: Account? =
                    GoogleSignIn.getLastSignedInAccount(applicationContext)?.account
                if (account == null) {
                    withContext(Dispatchers.Main) {
                        this@MainActivity.pullFileNoAccount(this@MainActivity)
                    }
                    return@withContext
                }
                withContext(Dispatchers.Main) {
                    this@MainActivity.pullFileSignedIn(this@MainActivity)
                }
                Log.d(TAG, "1")
                val credential: GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    applicationContext,
                    Collections.singleton(DriveScopes.DRIVE_APPDATA)
                )
                Log.d(TAG, "2")
                credential.selectedAccount = account
                Log.d(TAG, "3")
                val transport: HttpTransport = NetHttpTransport()
                val jsonFactory: JsonFactory = GsonFactory()
                val drive = Drive.Builder(transport, jsonFactory, credential)
                    .setRootUrl(driveRootUrl)
                    .setApplicationName("Sticky Notes")
                    .build()

                Log.d(TAG, "4")

                // The query matches JSON files named config.json in the app-data space, newest
                // modified first, and returns at most 10 per page.
                val result = drive.files().list()
                    .setQ("mimeType = 'application/json' and name ='config.json'")
                    .setSpaces("appDataFolder")
                    .setOrderBy("modifiedTime desc")
                    .setPageSize(10)
                    .execute()
                Log.d(TAG, "5")
                // Only the first listed match, the newest backup, is read. setPageSize(10) caps how
                // many matches the listing returns.
                if (result.files.size > 0) {
                    val fileId = result.files[0].id
                    val get = drive.files().get(fileId)
                    Log.d(TAG, "6")
                    // use closes the reader and the stream even when parsing throws. Lines are
                    // joined without their newlines, which leaves valid JSON valid because JSON
                    // strings cannot hold raw line breaks.
                    get.executeMediaAsInputStream().use { inputStream ->
                        BufferedReader(InputStreamReader(inputStream)).use { reader ->
                            val output = StringBuilder()
                            var line: String?
                            while (reader.readLine().also { line = it } != null) {
                                output.append(line)
                            }
                            // A missing key or malformed text throws JSONException, which the
                            // IOException handler does not catch, so it propagates to the
                            // coroutine that called pullFile.
                            val jsonProcess = JSONObject(output.toString())
                            val timeMillisSync: Long = jsonProcess.getLong("timeMillisSync")
                            val listJson: JSONArray = jsonProcess.getJSONArray("listUserNote")
                            val listItemUserNote: ArrayList<UserNoteEntity> = ArrayList()
                            // For example, a backup whose listUserNote has one object with id 3
                            // yields a single UserNoteEntity with id 3. Fields are read by name,
                            // but the constructor takes them by position, so its argument order
                            // must match UserNoteEntity.
                            for (index in 0 until listJson.length()) {
                                val itemJsonObject: JSONObject = listJson.getJSONObject(index)
                                val id: Int = itemJsonObject.getInt("id")
                                val contentJson: String = itemJsonObject.getString("contentJson")
                                val type: Int = itemJsonObject.getInt("type")
                                val pin: Int = itemJsonObject.getInt("pin")
                                val timeSecondCreate: Int = itemJsonObject.getInt("timeSecondCreate")
                                val timeSecondUpdate: Int = itemJsonObject.getInt("timeSecondUpdate")
                                val maxWidth: Int = itemJsonObject.getInt("maxWidth")
                                val maxHeight: Int = itemJsonObject.getInt("maxHeight")
                                val password: String = itemJsonObject.getString("password")
                                val name: String = itemJsonObject.getString("name")
                                listItemUserNote.add(UserNoteEntity(
                                    id, contentJson,  type,  pin,  timeSecondCreate,
                                    timeSecondUpdate,  maxWidth,  maxHeight,  password,
                                    name)
                                )
                            }
                            // Runs on the main thread while still inside the use blocks; the
                            // stream is closed only after applyPulledNotes returns.
                            withContext(Dispatchers.Main) {
                                this@MainActivity.applyPulledNotes(
                                    this@MainActivity,
                                    timeMillisSync,
                                    listItemUserNote
                                )
                            }
                        }
                    }
                    Log.d(TAG, "7")
                } else {
                    // Reached when the listing has no matching file, which means no backup has
                    // been made for this account.
                    withContext(Dispatchers.Main) {
                        this@MainActivity.pullFileEmpty(this@MainActivity)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                e.message?.let { Log.e(TAG, it) }
                withContext(Dispatchers.Main) {
                    this@MainActivity.pullFileError(this@MainActivity)
                }
            }
        }
    }

    // launcher
    fun signIn() {
        //Initialize sign in intent
        val intent = mGoogleSignInClient.getSignInIntent()
        // The result comes back through resultLogin, which passes it on only when the result code
        // is RESULT_OK.
        resultLogin.launch(intent)
    }

    /**
     * Requests the default profile sign-in plus email and the Drive app-data scope, so a signed-in
     * account can be used directly by the Drive credential in putFile and pullFile.
     */
    private fun buildGoogleSignInClient(): GoogleSignInClient {
        val signInOptions: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
                .requestEmail()
                .build()
        return GoogleSignIn.getClient(this, signInOptions)
    }

    /**
     * Built in config() and kept in mGetGoogleIdOption. Auto-select is off, so the user must
     * choose an account explicitly.
     */
    private fun buildGetGoogleIdOption(): GetGoogleIdOption {
        return GetGoogleIdOption.Builder()
            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .setAutoSelectEnabled(false)
            .build()
    }

    /**
     * getResult throws ApiException when sign-in failed; only its status code is logged, and the
     * header keeps its previous contents.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account =
                completedTask.getResult(ApiException::class.java)
            if (account.photoUrl != null) {
                Glide.with(this).load(account.photoUrl)
                    .into(findViewById<ImageView>(R.id.img_user))
            } else {
                findViewById<ImageView>(R.id.img_user).setImageResource(R.drawable.user_default)
            }
            findViewById<TextView>(R.id.txt_name_user).text = account.displayName

        } catch (e: ApiException) {
            Log.e(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Handles a Credential Manager response. Only a Google ID token credential stores anything:
     * its id, token and type go into the fields, and its photo and name go into the drawer header.
     * An unparseable token is logged and changes nothing.
     */
    fun handleSignIn(result: GetCredentialResponse) {
        // Handle the successfully returned credential.
        val credential = result.credential

        when (credential) {
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson
            }

            is PasswordCredential -> {
                val username = credential.id
                val password = credential.password
            }

            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)
                        this.credentialId = googleIdTokenCredential.id
                        this.token = googleIdTokenCredential.idToken
                        this.type = googleIdTokenCredential.type
                        Log.d(TAG, this.type)
                        if (googleIdTokenCredential.profilePictureUri != null) {
                            Glide.with(this).load(googleIdTokenCredential.profilePictureUri)
                                .into(findViewById<ImageView>(R.id.img_user))
                        } else {
                            findViewById<ImageView>(R.id.img_user).setImageResource(R.drawable.user_default)
                        }
                        findViewById<TextView>(R.id.txt_name_user).text =
                            googleIdTokenCredential.displayName

                    } catch (e: GoogleIdTokenParsingException) {
                        Log.e(TAG, "Received an invalid google id token response", e)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    Log.e(TAG, "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential")
            }
        }
    }

    /**
     * Back is routed by the fragment in the container, because no back stack is kept.
     * NotesFragment opens the rating or exit dialog. An editor whose static status is 3 tries an
     * interstitial ad, shows the rating dialog only when no ad was shown, and in both cases
     * replaces itself with NotesFragment. Any other status opens that editor's exit dialog. The
     * widget, privacy and add-note screens go straight to NotesFragment.
     */
    override fun onBackPressed() {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
        when (fragment) {
            is NotesFragment -> {
                Exiting.dialogRating(
                    this@MainActivity,
                    (widthScreen * 0.9).toInt(),
                    this@MainActivity,
                    fragment
                )
            }
            is ParamWidgetFragment -> {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container, NotesFragment::class.java, null)
                    .commit()
            }
            is NormalNoteFragment -> {
                // noteStatus is a companion field of NormalNoteFragment, so its value here is
                // whatever that fragment last set.
                if (NormalNoteFragment.noteStatus == 3) {
                    if (!AdManager.getInstanceAd().showAd(this)) {
                        Exiting.dialogRating(this@MainActivity,(widthScreen * 0.9).toInt(),
                            this@MainActivity, fragment)
                    }
                    supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null)
                        .commit()
                } else {
                    NormalNoteFragment.dialogExit.show()
                }
            }
            is NoteListFragment -> {
                if (NoteListFragment.noteStatusToSave == 3) {
                    if (!AdManager.getInstanceAd().showAd(this)) {
                        Exiting.dialogRating(this@MainActivity,(widthScreen * 0.9).toInt(),
                            this@MainActivity, fragment)
                    }
                    supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null)
                        .commit()
                } else {
                    NoteListFragment.dialogExit.show()
                }
            }
            is TimetableFragment -> {
                if (TimetableFragment.noteStatusToSave == 3) {
                    if (!AdManager.getInstanceAd().showAd(this)) {
                        Exiting.dialogRating(this@MainActivity,(widthScreen * 0.9).toInt(),
                            this@MainActivity, fragment)
                    }
                    supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null)
                        .commit()
                } else {
                    TimetableFragment.dialogExit.show()
                }
            }
            is PrivacyPolicyFragment -> {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container, NotesFragment::class.java, null)
                    .commit()
            }
            is AddNoteFragment -> {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container, NotesFragment::class.java, null)
                    .commit()
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Only NotesFragment can open the drawer; every other fragment locks it closed, so a swipe
     * cannot open it there.
     */
    fun setupDrawer(fragment: Fragment) {
        if (fragment is NotesFragment) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * Opens the drawer from the start edge, which follows the layout direction.
     */
    fun openDrawer() {
        drawer.openDrawer(GravityCompat.START)
    }

    /**
     * Calls the superclass handler directly, because calling onBackPressed here would land in the
     * NotesFragment branch again and reopen the exit dialog instead of leaving.
     */
    override fun onExitApp() {
        super.onBackPressed()
    }
}
