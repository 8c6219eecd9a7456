package com.solladex.notebook

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.common.Common
import com.solladex.notebook.network.ApiInterface
import com.solladex.notebook.ui.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AdsStateServer
import standin.DriveServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (README). Robolectric is the host: ui.MainActivity starts as the launcher starts it, or with
 * a widget's action and extras, the stand-in servers run on loopback, the splash ends and the screen is written
 * to a PNG. The database lives in target/start between runs, as a phone keeps it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class Start {
    @Test
    fun start() {
        val out = File(System.getProperty("start.out", "target/start/screen.png"))
        val kept = File(out.parentFile, "userdata")
        val database = RuntimeEnvironment.getApplication().getDatabasePath("userdata")
        if (kept.exists()) kept.copyTo(database.apply { parentFile!!.mkdirs() }, true)
        AdsStateServer.start(0, 200, 1).use { ads ->
            DriveServer.start(0).use { drive ->
                ApiInterface.BASE_URL = ads.baseUrl()
                MainActivity.driveRootUrl = drive.rootUrl()
                Common.pingAddress = "127.0.0.1"
                val intent = Intent(System.getProperty("start.action", Intent.ACTION_MAIN))
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                    .putExtra("KEY_BUNDLE_ID", System.getProperty("start.id", "0").toInt())
                    .putExtra("KEY_BUNDLE_TYPE_WIDGET", System.getProperty("start.type", "1").toInt())
                val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
                // The host shows the splash animation (Robolectric leaves its drawable hidden)
                activity.findViewById<LottieAnimationView>(R.id.ltv_animation).drawable.setVisible(true, false)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                out.parentFile!!.mkdirs()
                FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                activity.finish()
            }
        }
        resetDatabase()
        if (database.exists()) database.copyTo(kept, true)
        println("start: screen written to $out")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.exit(if (JUnitCore.runClasses(Start::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
