package com.solladex.notebook.ui.fragments

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.doOnLayout
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Exiting

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {
    /**
     * Created with the constructing thread's Looper, so the delayed guides run on that thread.
     */
    private val handlesPin = Handler()
    private val handlesSave = Handler()
    private var isPined = false
    private lateinit var imgPinNote: ImageView
    private lateinit var imgSave: ImageView

    lateinit var lottieAnimationSave: LottieAnimationView
    lateinit var lottieAnimationPin: LottieAnimationView
    lateinit var sharedPreferences: SharedPreferences

    companion object {
        lateinit var dialogExit: Dialog
        var noteStatusToSave = 0
    }

    // After one minute, shows the pin guide animation if it has not been seen yet,
    // otherwise the save guide animation if that one has not been seen yet.
    private fun configHandleAnimationManual() {
        // Only one guide is scheduled per call, and the save guide only once the pin guide has
        // been marked as seen.
        if (! sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) { // chưa xem quy trình ghim
            handlesPin.postDelayed({
                // Checked when the delay expires, so pinning within the minute suppresses the
                // guide.
                if (! isPined) {  // chưa ghim
                    lottieAnimationPin.visibility = View.VISIBLE   //hiển thị quy trình ghim
                    lottieAnimationPin.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationPin.speed = 1f
                    lottieAnimationPin.playAnimation()
                    lottieAnimationPin.repeatMode = ValueAnimator.RESTART
                    // Loops until something hides the view.
                    lottieAnimationPin.repeatCount = ValueAnimator.INFINITE

                    // Runs at once if the icon is already laid out, otherwise after its next
                    // layout, so the animation takes the icon's measured size.
                    imgPinNote.doOnLayout {
                        val width = it.width
                        val height = it.height
                        val layoutParams = RelativeLayout.LayoutParams(width, height)
                        lottieAnimationPin.layoutParams = layoutParams
                    }
                }

            }, 1000 * 60)
        }else if (! sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
            handlesSave.postDelayed({
                // The save guide is skipped when NoteListFragment's noteStatusToSave is 3; that
                // field is read, not this class's companion copy.
                if (com.solladex.notebook.ui.fragments.NoteListFragment.noteStatusToSave != 3) {
                    lottieAnimationSave.visibility = View.VISIBLE
                    lottieAnimationSave.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationSave.speed = 1f
                    lottieAnimationSave.playAnimation()
                    lottieAnimationSave.repeatMode = ValueAnimator.RESTART
                    lottieAnimationSave.repeatCount = ValueAnimator.INFINITE
                    imgSave.doOnLayout {
                        val width = it.width
                        val height = it.height
                        val layoutParams = RelativeLayout.LayoutParams(
                            width,
                            height
                        )
                        lottieAnimationSave.layoutParams = layoutParams
                    }
                }
            }, 1000 * 60)
        }
    }
}
