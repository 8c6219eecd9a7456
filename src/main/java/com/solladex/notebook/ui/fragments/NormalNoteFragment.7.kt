package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting

class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {
    companion object {
        lateinit var dialogExit: Dialog
        /**
         * Lives in the companion, so every instance of this fragment shares one value.
         */
        var noteStatus = 1
    }

    private var widthScreen = 0

    private var reminiscentName: String = ""
    private var password: String = ""

    private var showNewPass = false
    private var showConfirmPass = false

    private lateinit var imgSave: ImageView
    private lateinit var dialogSetPass: Dialog
    private lateinit var tvOkPassword : TextView
    private lateinit var tvCancelPassword : TextView
    private lateinit var edtNewPass : EditText
    private lateinit var edtConfirmPass : EditText
    private lateinit var imgEyeNewPass : ImageView
    private lateinit var imgEyeConfirmPass : ImageView
    private lateinit var tvDetailNewPass : TextView
    private lateinit var tvDetailConfirmPass : TextView
    private lateinit var edtNameNote : EditText
    private lateinit var tvDetailNameNote : TextView
    private fun configDialogPass() {
        // Nothing is built or shown while the fragment has no context.
        context?.let {
            dialogSetPass = Dialog(it)
            dialogSetPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSetPass.setContentView(R.layout.dialog_set_note_pass)
            // Dialog width is 90% of widthScreen. For example, 1080 gives 972. widthScreen must be
            // set first, or the width comes out as 0.
            dialogSetPass.window?.setLayout((widthScreen*0.9).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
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
            // Both fields start with the saved password, so pressing OK without edits keeps it.
            edtNewPass.setText(password)
            edtConfirmPass.setText(password)
            // The name hint shows only while the name is empty. The watcher below keeps this in
            // step with typing.
            if (reminiscentName.length == 0) tvDetailNameNote.text = context?.getString(R.string.detailNamePass)
            else tvDetailNameNote.text = ""

            // Tapping the eye toggles between masked and plain text. showNewPass tracks which one
            // is in effect.
            imgEyeNewPass.setOnClickListener {
                if (showNewPass){
                    showNewPass = false
                    imgEyeNewPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtNewPass.transformationMethod = (PasswordTransformationMethod())
                }else{
                    showNewPass = true
                    imgEyeNewPass.setImageResource(R.drawable.ic_eye)
                    edtNewPass.transformationMethod = (HideReturnsTransformationMethod())
                }
                // The keyboard is hidden and focus cleared after each toggle.
                Common.hideSoftKeyboard(edtNewPass, context)
                edtNewPass.clearFocus()
            }

            imgEyeConfirmPass.setOnClickListener {
                if (showConfirmPass){
                    showConfirmPass = false
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtConfirmPass.transformationMethod = (PasswordTransformationMethod())
                }else{
                    showConfirmPass = true
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_eye)
                    edtConfirmPass.transformationMethod = (HideReturnsTransformationMethod())
                }
                Common.hideSoftKeyboard(edtConfirmPass, context)
                edtConfirmPass.clearFocus()
            }

            tvCancelPassword.setOnClickListener { dialogSetPass.dismiss() }

            edtNameNote.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0 != null) {
                        if (p0.length == 0) tvDetailNameNote.text = context?.getString(R.string.detailNamePass)
                        else tvDetailNameNote.text = ""
                    }
                }
            })

            tvOkPassword.setOnClickListener {
                // Name and password are saved only when both password fields match. On a mismatch
                // the dialog stays open, shows an error, and the edited name is dropped.
                if (edtNewPass.text.toString() == edtConfirmPass.text.toString()){
                    reminiscentName = edtNameNote.text.toString()
                    // Two empty, matching fields mean "no password": the stored password is
                    // cleared instead of set.
                    if (edtNewPass.text.isEmpty()){
                        password = ""
                        dialogSetPass.dismiss()
                        context?.let { c ->
                            Toast.makeText(c,c.getString(R.string.notUsingPass), Toast.LENGTH_LONG).show()
                        }
                    }else {
                        password = edtNewPass.text.toString()
                        dialogSetPass.dismiss()
                        context?.let { c -> Toast.makeText(c,c.getString(R.string.passCreated), Toast.LENGTH_LONG).show() }
                    }
                    // Clears any earlier mismatch message.
                    tvDetailConfirmPass.text = ""
                    // Confirming the dialog turns a status of 3 into 2. Any other value is left as
                    // is.
                    if (noteStatus == 3) noteStatus = 2
                    context?.let { c ->
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(c,R.color.black86)))
                    }
                }else tvDetailConfirmPass.text = context?.getText(R.string.incorrectPassConfirm)
            }
            dialogSetPass.show()
        }
    }
}
