package com.solladex.notebook

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import com.solladex.notebook.common.Common
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.network.ApiInterface
import com.solladex.notebook.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import standin.AdsStateServer
import java.time.Duration

/** Drops the process-wide database so that each Robolectric test opens its own file. */
fun resetDatabase() {
    val field = UserDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as UserDatabase?)?.close()
    field.set(null, null)
}

/** What a test leaves behind in the process: the database, the store's test purchases, the VIP flag. */
fun resetApp() {
    resetDatabase()
    StandInStore.purchases.clear()
    MainActivity.isVip = false
}

fun dao() = UserDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao()

fun storeNote(id: Int, type: Int, content: String, password: String = "", name: String = "") =
    dao().insertNote(UserNoteEntity(id, content, type, 0, id, id, 72, 108, password, name))

/** Test code alone makes the billing stand-in answer paid: a yearly subscription bought now. */
fun payVip() {
    StandInStore.purchases.add(
        Purchase(BillingClient.SkuType.SUBS, Common.VIP_YEARLY, Purchase.PurchaseState.PURCHASED, System.currentTimeMillis(), "test")
    )
}

/** Lets the main looper run for the given time, as a device's clock would. */
fun idle(seconds: Long = 0) {
    if (seconds == 0L) shadowOf(Looper.getMainLooper()).idle()
    else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}

/** The ads-state stand-in that launches talk to unless a test starts its own (answering "ads on"). */
private val adsState by lazy { AdsStateServer.start(0, 200, 1) }

/**
 * Starts MainActivity as the launcher (or a widget's intent) does, from a clean process state, and lets the
 * splash end. Robolectric leaves the splash animation's drawable hidden: the host shows it.
 */
fun launch(action: String = Intent.ACTION_MAIN, id: Int? = null, type: Int? = null): MainActivity {
    MainActivity.isVip = false
    Common.pingAddress = "127.0.0.1"
    if (!ApiInterface.BASE_URL.startsWith("http://127.0.0.1")) ApiInterface.BASE_URL = adsState.baseUrl()
    val intent = Intent(action).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    id?.let { intent.putExtra("KEY_BUNDLE_ID", it) }
    type?.let { intent.putExtra("KEY_BUNDLE_TYPE_WIDGET", it) }
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
    // One home screen, as on a device: the activity's AppWidgetManager is the application's (Robolectric gives each
    // context its own, each with its own widgets).
    Shadow.extract<ShadowContextImpl>(controller.get().baseContext)
        .setSystemService(Context.APPWIDGET_SERVICE, AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
    val activity = controller.setup().visible().get()
    activity.findViewById<LottieAnimationView>(R.id.ltv_animation).drawable.setVisible(true, false)
    idle(6)
    return activity
}

fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
