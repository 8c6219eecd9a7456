package standin

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import codes.side.andcolorpicker.alpha.HSLAlphaColorPickerSeekBar
import codes.side.andcolorpicker.converter.bInt
import codes.side.andcolorpicker.converter.gInt
import codes.side.andcolorpicker.converter.rInt
import codes.side.andcolorpicker.converter.setFromColorInt
import codes.side.andcolorpicker.group.PickerGroup
import codes.side.andcolorpicker.group.registerPickers
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar
import codes.side.andcolorpicker.model.IntegerHSLColor
import codes.side.andcolorpicker.view.picker.ColorSeekBar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.StandInStore
import com.android.billingclient.api.acknowledgePurchase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.StandInSignInActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun clearStore() {
        StandInStore.purchases.clear()
    }

    @Test
    fun signInGivesTheLocalAccountWhoseTokenReachesTheDriveReplacement() {
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA)).requestEmail().build()
        val client = GoogleSignIn.getClient(activity, options)
        val intent = client.getSignInIntent()
        assertEquals(StandInSignInActivity::class.java.name, intent.component!!.className)
        val hub = Robolectric.buildActivity(StandInSignInActivity::class.java, intent).create().get()
        assertEquals(Activity.RESULT_OK, shadowOf(hub).resultCode)
        val account = GoogleSignIn.getSignedInAccountFromIntent(shadowOf(hub).resultIntent)
            .getResult(ApiException::class.java)
        assertEquals(GoogleSignIn.LOCAL_ACCOUNT_NAME, account.account!!.name)
        assertEquals(account.account, GoogleSignIn.getLastSignedInAccount(activity.applicationContext)!!.account)

        DriveServer.start(0).use { server ->
            val credential = GoogleAccountCredential.usingOAuth2(activity, setOf(DriveScopes.DRIVE_APPDATA))
            credential.selectedAccount = account.account
            val drive = Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
                .setRootUrl(server.rootUrl()).setApplicationName("test").build()
            val meta = File().setName("config.json").setParents(listOf("appDataFolder"))
            drive.files().create(meta, ByteArrayContent.fromString("application/json", "{}")).setFields("id").execute()
            assertEquals(1, drive.files().list().setSpaces("appDataFolder").execute().files.size)

            var signedOut = false
            client.signOut().addOnCompleteListener(activity, OnCompleteListener<Void?> { signedOut = true })
            ShadowLooper.idleMainLooper()
            assertTrue(signedOut)
            assertNull(GoogleSignIn.getLastSignedInAccount(activity))
            val failed = try {
                drive.files().list().setSpaces("appDataFolder").execute(); false
            } catch (e: IOException) {
                true
            }
            assertTrue(failed)
        }
        val cancelled = GoogleSignIn.getSignedInAccountFromIntent(null)
        assertEquals(12501, try { cancelled.getResult(ApiException::class.java); 0 } catch (e: ApiException) { e.statusCode })
    }

    private fun connectedClient(updates: MutableList<Pair<Int, List<Purchase>?>>): BillingClient {
        val client = BillingClient.newBuilder(activity).enablePendingPurchases()
            .setListener { result, purchases -> updates += result.responseCode to purchases }.build()
        var setup = -1
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                setup = billingResult.responseCode
            }

            override fun onBillingServiceDisconnected() {}
        })
        ShadowLooper.idleMainLooper()
        assertEquals(BillingClient.BillingResponseCode.OK, setup)
        return client
    }

    private fun BillingClient.purchases(type: String): List<Purchase> {
        var answer: List<Purchase>? = null
        queryPurchasesAsync(type) { _, list -> answer = list }
        ShadowLooper.idleMainLooper()
        return answer!!
    }

    @Test
    fun billingAnswersUnpaidUnlessTestCodeFillsTheStore() {
        val updates = mutableListOf<Pair<Int, List<Purchase>?>>()
        val client = connectedClient(updates)
        var details: List<SkuDetails>? = null
        val ids = listOf("sticky_notes_monthly_package", "sticky_notes_yearly")
        client.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder().setSkusList(ids).setType(BillingClient.SkuType.SUBS).build()
        ) { _, list -> details = list }
        ShadowLooper.idleMainLooper()
        assertEquals(ids, details!!.map { it.sku })
        assertEquals(listOf("subs", "subs"), details!!.map { it.type })
        assertEquals(listOf("", ""), details!!.map { it.price })
        assertTrue(client.purchases(BillingClient.SkuType.SUBS).isEmpty())
        assertTrue(client.queryPurchases(BillingClient.SkuType.SUBS).purchasesList!!.isEmpty())
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details!![1]).build())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(BillingClient.BillingResponseCode.USER_CANCELED to null), updates)

        val paid = Purchase(BillingClient.SkuType.SUBS, "sticky_notes_yearly", Purchase.PurchaseState.PURCHASED, 5L, "t")
        StandInStore.purchases += paid
        assertEquals(listOf(paid), client.purchases(BillingClient.SkuType.SUBS))
        assertTrue(client.purchases(BillingClient.SkuType.INAPP).isEmpty())
        assertEquals("sticky_notes_yearly", client.queryPurchases(BillingClient.SkuType.SUBS).purchasesList!![0].sku)
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details!![1]).build())
        ShadowLooper.idleMainLooper()
        assertEquals(BillingClient.BillingResponseCode.OK to listOf(paid), updates[1])
        runBlocking { client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("t").build()) }
        assertTrue(paid.isAcknowledged)
    }

    @Test
    fun interstitialLoadsThenShowsAndIsDismissed() {
        val events = mutableListOf<String>()
        InterstitialAd.load(activity, "unit", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                events += "loaded"
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        events += "shown"
                    }

                    override fun onAdDismissedFullScreenContent() {
                        events += "dismissed"
                    }
                }
                interstitialAd.show(activity)
            }
        })
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("loaded", "shown", "dismissed"), events)
    }

    @Test
    fun pickersPickAndConvertColours() {
        val color = IntegerHSLColor()
        color.setFromColorInt(Color.argb(0x80, 0x33, 0x66, 0xCC))
        assertEquals(listOf(220, 60, 50, 128), listOf(color.intH, color.intS, color.intL, color.intA))
        assertEquals(listOf(0x33, 0x66, 0xCC), listOf(color.rInt, color.gInt, color.bInt))

        val hue = HSLColorPickerSeekBar(activity)
        val saturation = HSLColorPickerSeekBar(activity).apply { mode = HSLColorPickerSeekBar.Mode.MODE_SATURATION }
        val lightness = HSLColorPickerSeekBar(activity).apply { mode = HSLColorPickerSeekBar.Mode.MODE_LIGHTNESS }
        val alpha = HSLAlphaColorPickerSeekBar(activity)
        val group = PickerGroup<IntegerHSLColor>()
        group.registerPickers(hue, saturation, lightness, alpha)
        val heard = mutableListOf<Int>()
        group.addListener(object : HSLColorPickerSeekBar.DefaultOnColorPickListener() {
            override fun onColorChanged(picker: ColorSeekBar<IntegerHSLColor>, color: IntegerHSLColor, value: Int) {
                heard += color.intH
            }
        })
        group.setColor(color)
        assertEquals(listOf(220), heard)
        assertEquals(listOf(220, 60, 50, 128), listOf(hue.progress, saturation.progress, lightness.progress, alpha.progress))
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        hue.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(2 + 1, heard.size)
        assertEquals(220 + hue.keyProgressIncrement, heard.last())
        assertEquals(128 - alpha.keyProgressIncrement, saturation.pickedColor.intA)
        assertEquals(220 + hue.keyProgressIncrement, alpha.pickedColor.intH)
    }

    @Test
    fun analyticsEventsGoToTheLog() {
        Firebase.analytics.logEvent("sub_inapp", Bundle().apply { putString("sku", "s") })
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("sub_inapp") && it.msg.contains("sku=s") })
    }
}
