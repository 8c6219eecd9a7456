/*
 * Decides, when the user leaves a screen, whether to show a rate-the-app dialog or a plain exit
 * confirmation. dialogRating reads the KEY_SHF preferences for the last-shown timestamp and the
 * don't-show-again flag. If the flag is unset and more than two days have passed, it builds the
 * rating dialog; otherwise it shows the exit dialog, but only for NotesFragment. A confirmed exit
 * is reported through the caller's ClickExitListener.
 */
package com.solladex.notebook.common

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.NotesFragment
import java.util.Calendar

class Exiting {

    companion object {
        /**
         * Last time the rating dialog was shown, or first seen, in epoch milliseconds; it is
         * reloaded from preferences on every call, so the stored value is what counts.
         */
        var timePreShow: Long = 0

        fun dialogRating(
            context: Context,
            displayWidth: Int,
            listener: ClickExitListener,
            fragment: Fragment
        ) {
            val pref = context.getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE)
            timePreShow = pref.getLong("KEY_TIME_SHOW_DIALOG_RATE", 0)
            // On the first call nothing is stored yet, so the clock starts now, and the rating
            // dialog cannot appear until two days after first use.
            if (timePreShow == 0L) {
                pref.edit()
                    .putLong("KEY_TIME_SHOW_DIALOG_RATE", Calendar.getInstance().timeInMillis)
                    .apply()
                timePreShow = Calendar.getInstance().timeInMillis
            }
            val isDontShowAgain = pref.getBoolean("KEY_DONT_SHOW_AGAIN", false)
            // 1000 * 60 * 60 * 24 * 2 is 172,800,000 ms, two days, and still fits in an Int.
            // Example: a timestamp stored 49 hours ago shows the rating dialog, one stored 47
            // hours ago falls through to the exit dialog.
            if (!isDontShowAgain && Calendar.getInstance().timeInMillis - timePreShow > 1000 * 60 * 60 * 24 * 2) {
                val dialogRating = Dialog(context)
                dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialogRating.setContentView(R.layout.dialog_rate)
                dialogRating.window?.setLayout(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialogRating.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val txtExit = dialogRating.findViewById<TextView>(R.id.txt_exit)
                txtExit.setOnClickListener {
                    val isChecked = dialogRating.findViewById<CheckBox>(R.id.cb_dont_show).isChecked
                    if (isChecked) {
                        pref.edit().putBoolean("KEY_DONT_SHOW_AGAIN", true).apply()
                    }
                    // Only from NotesFragment does closing this dialog also end the app; on other
                    // screens it just dismisses.
                    when (fragment) {
                        is NotesFragment -> {
                            dialogRating.dismiss()
                            listener.onExitApp()
                        }
                        else -> {
                            dialogRating.dismiss()
                        }
                    }
                }
                val txtRate = dialogRating.findViewById<TextView>(R.id.txt_rate)
                txtRate.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.type = "text/plain"
                    intent.data = Uri.parse("market://details?id=" + context.packageName)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    // The opt-out is recorded even when no activity could handle the store link
                    // and the exception was only printed.
                    pref.edit().putBoolean("KEY_DONT_SHOW_AGAIN", true).apply()
                    when (fragment) {
                        is NotesFragment -> {
                            dialogRating.dismiss()
                            listener.onExitApp()
                        }
                        else -> {
                            dialogRating.dismiss()
                        }
                    }
                }
                // Resetting the timestamp when the dialog is shown keeps the next rating prompt at
                // least another two days away.
                pref.edit()
                    .putLong("KEY_TIME_SHOW_DIALOG_RATE", Calendar.getInstance().timeInMillis)
                    .apply()
                dialogRating.show()
            } else {
                // For any fragment other than NotesFragment this branch shows nothing.
                when (fragment) {
                    is NotesFragment -> {
                        val dialogExit = Dialog(context)
                        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialogExit.setContentView(R.layout.dialog_exit_app)
                        dialogExit.window?.setLayout(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                        dialogExit.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialogExit.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                            dialogExit.dismiss()
                        }
                        dialogExit.findViewById<TextView>(R.id.txt_exit).setOnClickListener {
                            dialogExit.dismiss()
                            listener.onExitApp()
                        }
                        dialogExit.show()
                    }
                }
            }
        }
    }

    interface ClickExitListener {
        fun onExitApp()
    }

}
