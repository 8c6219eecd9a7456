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
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {

    private lateinit var edtConfirmPass: EditText
    private lateinit var imgEyeConfirmPass: ImageView
    private var showConfirmPass = false
    private lateinit var tvDetailConfirmPass: TextView
    private lateinit var tvDetailNewPass: TextView
    private lateinit var tvDetailNameNote: TextView
    private lateinit var edtNewPass: EditText
    private lateinit var edtNameNote: EditText
    private lateinit var imgEyeNewPass:ImageView
    private lateinit var tvOkPassword: TextView
    private lateinit var tvCancelPassword: TextView
    private var showNewPass = false
    private lateinit var dialogSetPass: Dialog
    private var widthScreen = 0
    private lateinit var imgSave:ImageView
    private var password = ""
    private var reminiscentName = ""

    /**
     * Rebuilds the dialog on every call, prefilled from the saved password and reminder name;
     * nothing happens while the fragment has no context.
     */
    private fun configDialogPass() {
        context?.let { context ->
            dialogSetPass = Dialog(context)
            dialogSetPass.requestWindowFeature((Window.FEATURE_NO_TITLE))
            dialogSetPass.setContentView(R.layout.dialog_set_note_pass)
            // The dialog takes 90% of widthScreen, e.g. 1080 px gives 972 px; with widthScreen
            // still 0 the width is 0.
            dialogSetPass.window?.setLayout((widthScreen * 0.9).toInt(), (ViewGroup.LayoutParams.WRAP_CONTENT))
            // A transparent window background lets the layout's own background and corners show.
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

            // Both password fields start with the saved password, so pressing OK without edits
            // passes the match check.
            edtNameNote.setText(reminiscentName)
            edtNewPass.setText(password)
            edtConfirmPass.setText(password)
            // The hint shows only while the name is empty; the watcher below keeps it in step as
            // the user types.
            if (reminiscentName.isEmpty()){
                tvDetailNameNote.text = context.getString(R.string.detailNamePass)
            } else {
                tvDetailNameNote.text = ""
            }


            imgEyeNewPass.setOnClickListener{
                if (showNewPass) {
                    showNewPass = false
                    imgEyeNewPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtNewPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showNewPass = true
                    imgEyeNewPass.setImageResource(R.drawable.ic_eye)
                    edtNewPass.transformationMethod = HideReturnsTransformationMethod()
                }
                // Each toggle closes the keyboard and drops focus from that field.
                Common.hideSoftKeyboard(edtNewPass, this@TimetableFragment.context)
                edtNewPass.clearFocus()
            }

            imgEyeConfirmPass.setOnClickListener{
                if (showConfirmPass) {
                    showConfirmPass = false
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtConfirmPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showConfirmPass = true
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_eye)
                    edtConfirmPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtConfirmPass, this@TimetableFragment.context)
                edtConfirmPass.clearFocus()
            }

            tvCancelPassword.setOnClickListener {
                dialogSetPass.dismiss()
            }
            edtNameNote.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {namePass ->
                        if (namePass.isEmpty()) {
                            tvDetailNameNote.text = this@TimetableFragment.context?.getString(R.string.detailNamePass)
                        } else {
                            tvDetailNameNote.text = ""
                        }
                    }
                }
                override fun afterTextChanged(s: Editable?) {
                }
            })
            tvOkPassword.setOnClickListener {
                val newPass = edtNewPass.text.toString()
                val confirmPass = edtConfirmPass.text.toString()
                // Name and password are stored only when both fields match; on mismatch the dialog
                // stays open.
                if (newPass == confirmPass){
                    reminiscentName = edtNameNote.text.toString()
                    // A matching empty pair clears the password instead of setting one.
                    if (edtNewPass.text.isEmpty()) {
                        password = ""
                        dialogSetPass.dismiss()
                        this@TimetableFragment.context?.let {
                            Toast.makeText(it, it.getString(R.string.notUsingPass), Toast.LENGTH_LONG).show()
                        }
                    } else {
                        password = edtNewPass.text.toString()
                        dialogSetPass.dismiss()
                        this@TimetableFragment.context?.let {
                            Toast.makeText(it, it.getString(R.string.passCreated), Toast.LENGTH_LONG).show()
                        }
                    }
                    tvDetailConfirmPass.text = ""
                    // Only status 3 is moved to 2; other values stay as they are.
                    if (NoteListFragment.noteStatusToSave == 3){
                        NoteListFragment.noteStatusToSave = 2
                    }
                    this@TimetableFragment.context?.let {
                        // After a confirmed change the save icon is tinted black86.
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86)))
                    }
                } else {
                    // Shows the mismatch error and leaves the stored password and name unchanged.
                    tvDetailConfirmPass.text = this@TimetableFragment.context?.getText(R.string.incorrectPassConfirm)
                }
            }
            dialogSetPass.show()
        }
    }

    /**
     * These values are shared by every instance of this fragment.
     */
    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var dialogExit:Dialog
        var noteStatusToSave = 0
    }
}
