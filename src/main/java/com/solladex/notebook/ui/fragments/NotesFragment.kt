/*
 * Lists the notes stored in UserDatabase in a grid and routes taps and long presses to an editor
 * or a delete dialog. onCreateView loads listNotes through refreshData, builds the adapter on that
 * same list, and creates one BiometricPrompt that serves every password dialog. Calls ending in
 * WithPass go through askPassword, which stores the pending action in passAction and the dialog in
 * passDialog before starting the prompt, so the prompt's callbacks can run that action or reopen
 * the dialog. Restored notes arrive through EventBus while the fragment is between onStart and
 * onStop.
 */
package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.MyNoteAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.MyNoteItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.UserNoteSync
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.widget.NoteAppWidgetProvider
import com.solladex.notebook.widget.NoteListAppWidgetProvider
import com.solladex.notebook.widget.TimetableAppWidgetProvider
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home screen: every note in a six-span grid, two notes a row. A tap opens the note's editor, a
 * long press offers to delete it; a note with a password asks for it first.
 */
class NotesFragment : Fragment(), MyNoteAdapter.ClickMyNoteListener {
    /**
     * These public lateinit fields are set in onCreateView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    lateinit var database: UserDatabase
    lateinit var listNotes: ArrayList<MyNoteItem>
    lateinit var adapterMyNote: MyNoteAdapter
    private lateinit var rvNote: RecyclerView
    private lateinit var biometricPrompt: BiometricPrompt
    /**
     * Screen width in pixels, passed to the adapter and used to size the password dialogs.
     */
    private var widthScreen = 0
    // Run when the biometric prompt succeeds: the action the password dialog was opened for.
    private var passAction: (() -> Unit)? = null
    // The password dialog the prompt was opened from; the prompt's button brings it back.
    private var passDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_notes, container, false)
        (activity as MainActivity).setupDrawer(this)
        Common.setLightTheme(activity, context)
        // The VIP screen sets its own theme; it is replaced when that screen closes.
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, _ ->
            Common.setLightTheme(activity, context)
        }
        widthScreen = resources.displayMetrics.widthPixels
        database = UserDatabase.getDatabase(requireContext())
        // The adapter keeps this same list instance, so refreshData fills it in place instead of
        // replacing it.
        listNotes = ArrayList()
        // Loaded before the adapter is built, so the first layout already shows the notes.
        refreshData()
        adapterMyNote = MyNoteAdapter(requireContext(), listNotes, widthScreen, this)
        rvNote = rootView.findViewById(R.id.rv_my_note)
        rvNote.layoutManager = GridLayoutManager(context, 6).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // columnCount must lie between 1 and 6; a larger value makes GridLayoutManager
                // throw.
                override fun getSpanSize(position: Int): Int = listNotes[position].columnCount
            }
        }
        rvNote.adapter = adapterMyNote
        // The placeholder image shows only when no note exists; deleteNote repeats this check.
        rootView.findViewById<ImageView>(R.id.img_no_note).visibility =
            if (listNotes.size > 0) View.GONE else View.VISIBLE
        rootView.findViewById<View>(R.id.txt_menu).setOnClickListener {
            (activity as MainActivity).openDrawer()
        }
        rootView.findViewById<View>(R.id.txt_add_note).setOnClickListener {
            // No back-stack entry is added, so Back does not return to this list from the add
            // screen.
            activity?.supportFragmentManager?.commit {
                setReorderingAllowed(true)
                replace<AddNoteFragment>(R.id.fragment_container)
            }
        }
        // Callbacks run on the main executor, so they can show dialogs and toasts directly.
        biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // The negative button (labelled with usePassword) brings back the stored
                    // password dialog; every other error, a cancel included, only shows a toast.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) passDialog?.show()
                    else Toast.makeText(context, getString(R.string.failedAuthenticate), Toast.LENGTH_LONG).show()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    passAction?.invoke()
                }

                // Called for a biometric read that does not match; the prompt itself stays open.
                override fun onAuthenticationFailed() {
                    Toast.makeText(context, getString(R.string.failedAuthenticate), Toast.LENGTH_LONG).show()
                }
            })
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Registering delivers any pending sticky UserNoteSync immediately; unregistering in
        // onStop stops delivery while the fragment is not started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Notes restored from Drive, posted sticky by MainActivity; removed once taken so a later
     * start does not merge them again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUserNoteSync(eventSticky: UserNoteSync) {
        // Removed before the coroutine starts, so the same sync cannot be delivered twice.
        EventBus.getDefault().removeStickyEvent(eventSticky)
        lifecycleScope.launch { syncEventNotes(eventSticky) }
    }

    fun checkNoteExists(timeSecondCreate: Int, notes: List<UserNoteEntity>): Boolean {
        // Notes are matched by creation time in seconds; an empty list gives false.
        return notes.any { it.timeSecondCreate == timeSecondCreate }
    }

    /**
     * Reloads listNotes from the database, pinned first, then the most recently updated. It
     * touches no view; the caller notifies the adapter.
     */
    fun refreshData() {
        val notes = database.userDao().getAllNoteUser()
            .sortedWith(compareByDescending<UserNoteEntity> { it.pin }.thenByDescending { it.timeSecondUpdate })
        listNotes.clear()
        notes.forEach {
            // Every item gets columnCount 3, which is what sets its span size in the grid.
            listNotes.add(MyNoteItem(it.id, it.contentJson, it.type, it.pin, it.timeSecondUpdate, it.password, 3, it.name))
        }
    }

    override fun onClickMyNote(typeNote: Int, id: Int) {
        // Type 1 opens NormalNoteFragment, 2 opens NoteListFragment, and 3 or any other value
        // opens TimetableFragment.
        val editor = when (typeNote) {
            1 -> NormalNoteFragment::class.java
            2 -> NoteListFragment::class.java
            else -> TimetableFragment::class.java
        }
        // The editor receives the note id under KEY_BUNDLE_ID; without an attached activity the
        // whole chain does nothing.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setReorderingAllowed(true)
            ?.replace(R.id.fragment_container, editor, bundleOf("KEY_BUNDLE_ID" to id))
            ?.commit()
    }

    override fun onClickMyNoteWithPass(typeNote: Int, id: Int, pass: String) {
        // The editor opens only after the typed password matches or biometrics succeed.
        askPassword(pass) { onClickMyNote(typeNote, id) }
    }

    override fun onLongClickMyNote(id: Int, pin: Int) {
        // If the note has no view holder on screen, location stays at 0, 0 and the dialog appears
        // near the screen's top-left corner.
        val location = IntArray(2)
        rvNote.findViewHolderForAdapterPosition(listNotes.indexOfFirst { it.id == id })
            ?.itemView?.getLocationOnScreen(location)
        context?.let {
            // The dialog is placed at the item's on-screen position shifted by 10 and 24.
            Common.showDialogDeleteItemNote(it, (location[0] + 10), (location[1] + 24)) {
                deleteNote(id, pin)
            }
        }
    }

    override fun onLongClickMyNoteWithPass(id: Int, pin: Int, pass: String) {
        askPassword(pass) { onLongClickMyNote(id, pin) }
    }

    /**
     * A note pinned to a home-screen widget is stored under the widget's id; that widget is
     * redrawn, and shows its empty layout.
     */
    private fun deleteNote(id: Int, pin: Int) {
        // The type is read before deleting, because refreshData drops the item from listNotes.
        val type = listNotes.firstOrNull { it.id == id }?.type
        database.userDao().deleteNoteById(id)
        refreshData()
        rootView.findViewById<ImageView>(R.id.img_no_note).visibility =
            if (listNotes.size > 0) View.GONE else View.VISIBLE
        // The whole list was rebuilt, so the adapter is told everything changed.
        adapterMyNote.notifyDataSetChanged()
        // Widget updates happen only for pin 1; an unknown or missing type updates no widget.
        if (pin == 1) context?.let {
            when (type) {
                1 -> NoteAppWidgetProvider.updateWidgets(it, id)
                2 -> NoteListAppWidgetProvider.updateWidgets(it, id)
                3 -> TimetableAppWidgetProvider.updateWidgets(it, id)
            }
        }
    }

    /**
     * The password dialog of ParamWidgetFragment: the password typed, or the device's biometrics,
     * runs onPass.
     */
    private fun askPassword(pass: String, onPass: () -> Unit) {
        // With no context the dialog never opens and onPass never runs.
        val mContext = context ?: return
        var isChecked = false
        val dialogEnterPass = Dialog(mContext)
        dialogEnterPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEnterPass.setContentView(R.layout.dialog_enter_password_note)
        dialogEnterPass.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Ninety percent of the screen width, e.g. 1080 px gives 972.
        dialogEnterPass.window?.setLayout((widthScreen * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val edtPass = dialogEnterPass.findViewById<EditText>(R.id.edt_pass)
        val tvEnterPass = dialogEnterPass.findViewById<TextView>(R.id.txt_enter)
        val imgShowPass = dialogEnterPass.findViewById<ImageView>(R.id.img_show_pass)
        // The enter text is only dimmed while empty; it stays clickable.
        tvEnterPass.alpha = 0.5f
        edtPass.doOnTextChanged { s, _, _, _ -> tvEnterPass.alpha = if (s.isNullOrEmpty()) 0.5f else 1f }
        val biometricManager = BiometricManager.from(mContext)
        // The biometric row is hidden only when there is no hardware or it is unavailable; with
        // nothing enrolled it stays, so a tap can offer enrolment.
        when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ->
                dialogEnterPass.findViewById<RelativeLayout>(R.id.layout_button_biometric).visibility = View.GONE
        }
        imgShowPass.setOnClickListener {
            // Each tap flips between shown and masked text, then hides the keyboard and clears
            // focus.
            isChecked = !isChecked
            imgShowPass.setImageResource(if (isChecked) R.drawable.ic_eye else R.drawable.ic_invisible_eye)
            edtPass.transformationMethod =
                if (isChecked) HideReturnsTransformationMethod() else PasswordTransformationMethod()
            Common.hideSoftKeyboard(edtPass, context)
            edtPass.clearFocus()
        }
        tvEnterPass.setOnClickListener {
            // Exact string comparison; a wrong entry shows incorrectPassword and keeps the dialog
            // open.
            if (edtPass.text.toString() == pass) {
                onPass()
                dialogEnterPass.dismiss()
            } else {
                dialogEnterPass.findViewById<TextView>(R.id.txt_detail_pass).text = getString(R.string.incorrectPassword)
            }
        }
        dialogEnterPass.findViewById<ImageView>(R.id.img_login_biometric).setOnClickListener {
            // Statuses other than success and none-enrolled leave the tap without effect.
            when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    // These overwrite whatever an earlier dialog stored; the prompt callbacks read
                    // them.
                    passAction = onPass
                    passDialog = dialogEnterPass
                    biometricPrompt.authenticate(
                        BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getString(R.string.titleBiometric))
                            .setSubtitle(getString(R.string.desBiometric))
                            .setNegativeButtonText(getString(R.string.usePassword))
                            .build()
                    )
                    // Dismissed, not discarded, so the negative button can show this same dialog
                    // again.
                    dialogEnterPass.dismiss()
                }
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    val dialogConfirm = Dialog(mContext)
                    dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialogConfirm.setContentView(R.layout.dialog_request_set_biometric)
                    dialogConfirm.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialogConfirm.window?.setLayout((widthScreen * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    dialogConfirm.findViewById<TextView>(R.id.txt_setting).setOnClickListener {
                        dialogConfirm.dismiss()
                        // On API 30 and up this opens enrolment allowing strong biometrics or
                        // device credential; older versions open the general security settings.
                        startActivity(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(
                                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                    BIOMETRIC_STRONG or DEVICE_CREDENTIAL
                                )
                            } else {
                                Intent(Settings.ACTION_SECURITY_SETTINGS)
                            }
                        )
                    }
                    dialogConfirm.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                        dialogConfirm.dismiss()
                    }
                    dialogConfirm.show()
                    // The password dialog closes either way, so after enrolling the user has to
                    // tap the note again.
                    dialogEnterPass.dismiss()
                }
            }
        }
        dialogEnterPass.show()
    }
}
