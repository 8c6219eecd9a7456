package com.solladex.notebook.ui.fragments

import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.doOnLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Exiting

class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {

    companion object {
        /**
         * Held in the companion object, so the value is shared by every instance of this fragment.
         * A value of 3 suppresses the save hint.
         */
        private var noteStatusToSave = 1
    }

    // Biến mục flag pin layout
    private var pined: Boolean = false

    // Biến để sử dụng chức năng menu
    private lateinit var imgPinNote: ImageView//Icon pin menu
    private lateinit var imgSave: ImageView   //Icon Save note menu

    // Biến sử dụng cho chức năng animation
    lateinit var lottieAnimationPin: LottieAnimationView
    lateinit var lottieAnimationSave: LottieAnimationView
    private val handlesPin: Handler = Handler()
    private val handlesSave: Handler = Handler()

    // Biến tham chiếu đến các toggle mở khoá chức năng trong setting
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Schedules at most one hint per call. The save hint is considered only after
     * KEY_SFR_PIN_MANUAL is true, so the pin hint always comes first. Both wait 60000 ms, one
     * minute.
     */
    private fun configHandleAnimationManual() {
        if (!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
            handlesPin.postDelayed({
                // pined is read when the callback runs, not when it is posted, so pinning within
                // that minute stops the hint.
                if (!pined) {
                    lottieAnimationPin.visibility = View.VISIBLE
                    lottieAnimationPin.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationPin.speed = 1.0f
                    lottieAnimationPin.playAnimation()
                    lottieAnimationPin.repeatMode = LottieDrawable.RESTART
                    lottieAnimationPin.repeatCount = LottieDrawable.INFINITE
                    /* Set size */
                    imgPinNote.doOnLayout {
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationPin.layoutParams = params
                    }
                }
            }, 60000)
        } else if (!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
            handlesSave.postDelayed({
                if (noteStatusToSave != 3) {
                    lottieAnimationSave.visibility = View.VISIBLE
                    lottieAnimationSave.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationSave.speed = 1.0f
                    lottieAnimationSave.playAnimation()
                    lottieAnimationSave.repeatMode = LottieDrawable.RESTART
                    lottieAnimationSave.repeatCount = LottieDrawable.INFINITE
                    /* Set size */
                    imgSave.doOnLayout {
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationSave.layoutParams = params
                    }
                }
            }, 60000)
        }
    }
}
