package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting

class NoteListFragment : BaseFragment(),
    NoteListContentAdapter.ClickItemNoteListListener, Exiting.ClickExitListener {

    private var showNewPass = false

    //Info of password info
    private var reminiscentName = ""
    private var password = ""
    private var showConfirmPass = false

    internal var widthScreen = 0

    // Dialog
    private lateinit var dialogSetPass: Dialog
    private lateinit var tvCancelPassword: TextView
    private lateinit var tvOkPassword: TextView
    private lateinit var tvDetailNewPass: TextView
    private lateinit var tvDetailConfirmPass: TextView
    private lateinit var tvDetailNameNote: TextView
    private lateinit var edtNewPass: EditText
    private lateinit var edtNameNote: EditText
    private lateinit var edtConfirmPass: EditText
    private lateinit var imgEyeNewPass: ImageView
    private lateinit var imgEyeConfirmPass: ImageView
    private lateinit var imgSave: ImageView

    companion object {
        /**
         * Kept in the companion object, so every instance reads and writes the same value.
         */
        var noteStatusToSave: Int = 1
        lateinit var dialogExit: Dialog
    }

    /**
     * Builds and shows the dialog for setting the note's password and reminder name.
     */
    private fun configDialogPass() {
        // Without an attached context nothing is built or shown, and the lateinit views stay
        // unset.
        context?.let { ct ->
            dialogSetPass = Dialog(ct)
            // The window feature has to be requested before setContentView, since Android does not
            // allow features to be requested once content has been added.
            dialogSetPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSetPass.setContentView(R.layout.dialog_set_note_pass)

            // The width is 90% of widthScreen, so 1080 gives 972; if widthScreen is still 0 the
            // dialog gets zero width.
            dialogSetPass.window?.setLayout(
                                   (widthScreen * 0.9).toInt(),
                                   ViewGroup.LayoutParams.WRAP_CONTENT)
            // A transparent window background lets only the layout's own background show around
            // the content.
            dialogSetPass.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            tvOkPassword = dialogSetPass.findViewById(R.id.txt_ok)
            tvCancelPassword = dialogSetPass.findViewById(R.id.txt_cancel)
            tvDetailNewPass = dialogSetPass.findViewById(R.id.txt_detail_new_pass)
            tvDetailConfirmPass = dialogSetPass.findViewById(R.id.txt_detail_confirm_pass)
            edtNewPass = dialogSetPass.findViewById(R.id.edt_detail_new_pass)
            edtConfirmPass = dialogSetPass.findViewById(R.id.edt_detail_confirm_pass)
            imgEyeNewPass = dialogSetPass.findViewById(R.id.img_show_pass_new)
            imgEyeConfirmPass = dialogSetPass.findViewById(R.id.img_show_confirm_pass)
            tvDetailNameNote = dialogSetPass.findViewById(R.id.txt_detail_reminiscent_name)
            edtNameNote = dialogSetPass.findViewById(R.id.edt_reminiscent_name)

            edtNameNote.setText(reminiscentName)
            edtNewPass.setText(password)
            // The confirm field is filled with the same value, so reopening and pressing OK
            // without edits passes the match check.
            edtConfirmPass.setText(password)
            // The hint shows only while the name is empty; the text watcher below applies the same
            // rule as the user types.
            tvDetailNameNote.text = (
                    if (reminiscentName.isEmpty()) context?.getString(R.string.detailNamePass)
                    else ""
                    )


            // Switches between masked and plain text, then hides the keyboard and drops focus.
            imgEyeNewPass.setOnClickListener {
                if (showNewPass) {
                    showNewPass = false
                    imgEyeNewPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtNewPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showNewPass = true
                    imgEyeNewPass.setImageResource(R.drawable.ic_eye)
                    edtNewPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtNewPass, context)
                edtNewPass.clearFocus()
            }
            imgEyeConfirmPass.setOnClickListener {
                if (showConfirmPass) {
                    showConfirmPass = false
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtConfirmPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showConfirmPass = true
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_eye)
                    edtConfirmPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtConfirmPass, context)
                edtConfirmPass.clearFocus()
            }
            tvCancelPassword.setOnClickListener {
                dialogSetPass.dismiss()
            }
            edtNameNote.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        tvDetailNameNote.text = (
                                if (it.isEmpty()) context?.getString(R.string.detailNamePass)
                                else ""
                                )
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            tvOkPassword.setOnClickListener {
                // The comparison is exact and case-sensitive; on a mismatch the dialog stays open
                // and neither the name nor the password is stored.
                if (edtNewPass.text.toString() != edtConfirmPass.text.toString()){
                    tvDetailConfirmPass.text = (
                            context?.getText(R.string.incorrectPassConfirm)
                            )
                } else {
                    // The reminder name is stored in both branches, but only once the two
                    // passwords match.
                    reminiscentName = edtNameNote.text.toString()
                    // Both fields match here, so an empty new password means both are empty, and
                    // the stored password is cleared.
                    if (edtNewPass.text.isEmpty()){
                        password =  ""
                        dialogSetPass.dismiss()
                        context?.let {
                            Toast.makeText(
                                it,
                                it.getString(R.string.notUsingPass), Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        password = edtNewPass.text.toString()
                        dialogSetPass.dismiss()
                        context?.let {
                            Toast.makeText(
                                it,
                                it.getString(R.string.passCreated), Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    tvDetailConfirmPass.text = ""
                    // Only status 3 is lowered to 2; any other value is left as it is.
                    if(noteStatusToSave == 3) noteStatusToSave = 2
                    // imgSave must already be initialized before OK is pressed, or the lateinit
                    // access throws.
                    context?.let {
                        ImageViewCompat.setImageTintList(
                            imgSave,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    it, R.color.black86
                                )
                            )
                        )
                    }
                }
            }
            dialogSetPass.show()
        }
    }
}
