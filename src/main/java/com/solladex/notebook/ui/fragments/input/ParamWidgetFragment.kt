/*
 * Lists the saved notes of one type so the user can pick one for the widget given by idWidget, or
 * start a new one, and then replaces R.id.fragment_container with the matching editor fragment.
 * onCreateView reads the type and widget id from the arguments. initView and getData then load the
 * notes newest first into a grid, build the biometric manager and prompt, and action wires the
 * back arrow. Adapter clicks come back through ParamWidgetAdapter.ClickMyNoteListener: an open
 * note loads at once, a locked note goes through a password dialog that can hand off to the
 * biometric prompt, and onAddNewNote opens an empty editor. Every route passes idWidget under
 * KEY_BUNDLE_ID.
 */
package com.solladex.notebook.ui.fragments.input

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R
import com.solladex.notebook.adapter.ParamWidgetAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.MyNoteItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.TimetableFragment

import java.util.ArrayList
import java.util.concurrent.Executor

/**
 * Serves as both the screen and the adapter's click listener, so the adapter reports taps on notes
 * and on the new-note entry back to the three override methods below.
 */
class ParamWidgetFragment : Fragment(), ParamWidgetAdapter.ClickMyNoteListener{
    lateinit var rootView: View
    private lateinit var adapterMyNote: ParamWidgetAdapter
    private var widthScreen = 0
    /**
     * Rows the adapter shows: the new-note entry first, then one item per stored note in the order
     * built by getData.
     */
    private lateinit var listNotes: ArrayList<MyNoteItem>
    /**
     * Notes as read from the database, sorted in place by getData before they are copied into
     * listNotesSort.
     */
    private lateinit var listOriginal: ArrayList<UserNoteEntity>
    private lateinit var listNotesSort: ArrayList<UserNoteEntity>
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var database: UserDatabase
    /**
     * Rebuilt on every locked-note click and kept as a field, because the biometric error callback
     * shows this same dialog again when the user picks the password button.
     */
    private lateinit var dialogEnterPass: Dialog
    private lateinit var edtPass: EditText
    private lateinit var tvDetailPass: TextView
    private lateinit var tvEnterPass: TextView
    private lateinit var rvNote: RecyclerView
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var executor: Executor
    /**
     * Id of the locked note that asked for biometrics; onAuthenticationSucceeded reads it later to
     * load the note, since that callback has no other link to the clicked item.
     */
    private var idNoteBiometric = 0
    private lateinit var biometricManager: BiometricManager
    /**
     * Note type this screen lists and creates; it defaults to 1 when no argument overrides it, and
     * it picks both the database query and the fragment opened after biometric success or a new
     * note.
     */
    private var typeNoteWidget = 1
    /**
     * Widget id taken from the arguments and passed on unchanged as KEY_BUNDLE_ID to every
     * fragment this screen opens.
     */
    private var idWidget = 0
    private lateinit var layoutBiometric: RelativeLayout
    private lateinit var imgBiometric: ImageView
    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as the androidx result API requires. It is used only to open the biometric enrollment or
     * security settings screen, and the callback only logs on RESULT_OK.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data
            Log.d("registerForActivityResult", "ok")
        }
    }
    /**
     * getInput must run before initView, because getData inside initView queries by
     * typeNoteWidget.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = layoutInflater.inflate(R.layout.fragment_param_widget, container, false)
        getInput()
        initView()
        action()
        return rootView
    }

    /**
     * Missing keys fall back to type 1 and id 0, and with no arguments at all the field defaults
     * stay.
     */
    private fun getInput() {
        arguments?.let { bundle ->
            typeNoteWidget = bundle.getInt("KEY_BUNDLE_TYPE_WIDGET",1)
            idWidget = bundle.getInt("KEY_BUNDLE_ID",0)
        }
    }

    /**
     * Screen width is read here once and later sizes the password and enrollment dialogs to 90
     * percent of it.
     */
    private fun initView() {
        val displayMetrics = DisplayMetrics()
        // From API 30 the display comes from the activity, and older releases use the deprecated
        // defaultDisplay. If the activity is null, widthPixels stays 0 and the dialogs get a width
        // of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }
        widthScreen = displayMetrics.widthPixels
        database = UserDatabase.getDatabase(context!!)
        listNotes = ArrayList()
        listOriginal = ArrayList()
        listNotesSort = ArrayList()
        rvNote = rootView.findViewById(R.id.rv_my_note)
        // The new-note entry always sits at position 0 with id -1 and columnCount 6. It is added
        // before getData appends the stored notes, so it stays on top.
        listNotes.add(MyNoteItem(-1,"{}",Common.NEW_NOTE_WIDGET,0,0,"",6,""))
        getData()
        context?.let { mContext ->
            adapterMyNote = ParamWidgetAdapter(mContext, listNotes,this)
            // The grid has 6 spans and every item built here has columnCount 6, so each row holds
            // exactly one item: a span of 6 used by an item of size 6 gives 6/6 = 1 per row.
            gridLayoutManager = GridLayoutManager(mContext, 6, GridLayoutManager.VERTICAL,
                    false)
            // Span size comes from the item's own columnCount, so an item with a smaller count
            // would share a row with its neighbours.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return adapterMyNote.myNotes!![position].columnCount
                }
            }
            // With the cache off, span indices are recomputed on each layout instead of reusing
            // earlier lookups.
            gridLayoutManager.spanSizeLookup.isSpanIndexCacheEnabled = false

            rvNote.layoutManager = gridLayoutManager
            rvNote.adapter = adapterMyNote
        }
    }

    /**
     * Reads all notes of typeNoteWidget and appends them to listNotes, so it must run after the
     * new-note entry is added and before the adapter is built. It also creates the biometric
     * objects that onClickMyNoteWithPass needs later.
     */
    private fun getData() {
        listOriginal.addAll(database.userDao().getAllNoteByType(typeNoteWidget))
        // Exchange sort on timeSecondUpdate, largest first. For updates [5, 9, 7]: with i=0, 5 and
        // 9 swap to give [9, 5, 7], and 9 stays ahead of 7; with i=1, 5 and 7 swap to give [9, 7,
        // 5]. With zero or one note the outer range is empty and nothing moves.
        for (i in 0 until listOriginal.size - 1) {
            for (j in i + 1 until listOriginal.size) {
                val note1 = listOriginal[i]
                val note2 = listOriginal[j]
                if (note1.timeSecondUpdate < note2.timeSecondUpdate) {
                    listOriginal[i] = note2
                    listOriginal[j] = note1
                }
            }
        }
        listNotesSort.addAll(listOriginal)
        // Each entity becomes a MyNoteItem with columnCount 6, and the stored password travels
        // along so the adapter can tell locked notes from open ones.
        for (i in 0 until listNotesSort.size) {
            listNotes.add(MyNoteItem(listNotesSort[i].id,
                    listNotesSort[i].contentJson ,
                    listNotesSort[i].type,
                    listNotesSort[i].pin,
                    listNotesSort[i].timeSecondUpdate,
                    listNotesSort[i].password,6,
                    listNotesSort[i].name))
        }

        // biometricManager is only assigned when a context exists, and onClickMyNoteWithPass reads
        // it without a check.
        context?.let { context ->
            //Creating biometric manager
            biometricManager = BiometricManager.from(context)
        }

        executor = ContextCompat.getMainExecutor(context!!);
        // Callbacks run on the main executor, so they may touch the views, the database DAO and
        // the fragment manager the same way the click handlers do.
        biometricPrompt = BiometricPrompt(this,executor,object : BiometricPrompt.AuthenticationCallback(){
            // Any other error, such as a cancel or a lockout, shows the failure toast and leaves
            // the password dialog closed.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // The prompt's button offers the password, so it brings the password dialog back.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) dialogEnterPass.show()
                else Toast.makeText(context,resources.getString(R.string.failedAuthenticate), Toast.LENGTH_LONG).show()
            }

            // Loads the note by idNoteBiometric and opens it with the same bundle as a correct
            // password. If the id no longer matches a row, nothing opens, but "success" is still
            // logged.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                val note: UserNoteEntity? = database.userDao().getNoteByID(idNoteBiometric)
                note?.let {
                    val bundleWillAdd = Bundle()
                    bundleWillAdd.putInt("KEY_BUNDLE_ID", idWidget)
                    bundleWillAdd.putString("KEY_ARGUMENTS_CONTENT_JSON", it.contentJson)
                    bundleWillAdd.putInt("KEY_ARGUMENTS_MAX_WIDTH", it.maxWidth)
                    bundleWillAdd.putInt("KEY_ARGUMENTS_MAX_HEIGHT", it.maxHeight)
                    bundleWillAdd.putString("KEY_ARGUMENTS_PASSWORD", it.password)
                    bundleWillAdd.putString("KEY_ARGUMENT_NAME", it.name)
                    bundleWillAdd.putInt("KEY_INTENT_ACTION_START_FRAGMENT",Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE)
                    // The fragment is chosen by the screen's typeNoteWidget, not by the clicked
                    // note's type. It is passed as a class with arguments, so the fragment manager
                    // creates the instance. A type outside the three constants opens nothing.
                    when(typeNoteWidget){
                        Common.NORMAL_WIDGET_TYPE ->{
                            activity?.let { mActivity ->
                                mActivity.supportFragmentManager
                                        .beginTransaction()
                                        .setReorderingAllowed(true)
                                        .replace(R.id.fragment_container, NormalNoteFragment::class.java, bundleWillAdd)
                                        .commit()
                            }
                        }
                        Common.LIST_WIDGET_TYPE ->{
                            activity?.let { mActivity ->
                                mActivity.supportFragmentManager
                                        .beginTransaction()
                                        .setReorderingAllowed(true)
                                        .replace(R.id.fragment_container, NoteListFragment::class.java, bundleWillAdd)
                                        .commit()
                            }
                        }
                        Common.TIMETABLE_WIDGET_TYPE ->{
                            activity?.let { mActivity ->
                                mActivity.supportFragmentManager
                                        .beginTransaction()
                                        .setReorderingAllowed(true)
                                        .replace(R.id.fragment_container, TimetableFragment::class.java, bundleWillAdd)
                                        .commit()
                            }
                        }
                    }
                }
                Log.d("BiometricPrompt","success")
            }

            // Called for a rejected but recoverable attempt; the prompt stays up, so the toast can
            // show more than once for one prompt.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Log.d("BiometricPrompt","failed")
                Toast.makeText(context,resources.getString(R.string.failedAuthenticate), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The back arrow replaces the container with NotesFragment without arguments.
     */
    private fun action() {
        rootView.findViewById<ImageView>(R.id.img_back).setOnClickListener{
            activity?.let { mActivity ->
                mActivity.supportFragmentManager
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null)
                        .commit()
            }
        }
    }

    /**
     * Handles a tap on a note that opens without a password. The note is read again from the
     * database, so current content is passed on. KEY_BUNDLE_ID carries the widget id, not the note
     * id, and the editor gets the content, size limits, password and name.
     */
    override fun onClickMyNote(typeNote: Int, id: Int) {
        val note: UserNoteEntity? = database.userDao().getNoteByID(id)
        note?.let {
            val bundleWillAdd = Bundle()
            bundleWillAdd.putInt("KEY_BUNDLE_ID", idWidget)
            bundleWillAdd.putString("KEY_ARGUMENTS_CONTENT_JSON", it.contentJson)
            bundleWillAdd.putInt("KEY_ARGUMENTS_MAX_WIDTH", it.maxWidth)
            bundleWillAdd.putInt("KEY_ARGUMENTS_MAX_HEIGHT", it.maxHeight)
            bundleWillAdd.putString("KEY_ARGUMENTS_PASSWORD", it.password)
            bundleWillAdd.putString("KEY_ARGUMENT_NAME", it.name)
            bundleWillAdd.putInt("KEY_INTENT_ACTION_START_FRAGMENT",Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE)
            // The literals 1, 2 and 3 choose normal, list and timetable editors from the tapped
            // note's type. Any other value, including the new-note entry's type, opens nothing.
            when(typeNote){
                1 -> {
                    val normalNoteFragment = NormalNoteFragment()
                    normalNoteFragment.arguments = bundleWillAdd
                    activity?.let { mActivity ->
                        mActivity.supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.fragment_container, normalNoteFragment)
                                ?.commit()
                    }
                }
                2 ->{
                    val noteListFragment = NoteListFragment()
                    noteListFragment.arguments = bundleWillAdd
                    activity?.let { mActivity ->
                        mActivity.supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.fragment_container, noteListFragment)
                                ?.commit()
                    }
                }
                3 ->{
                    val timetableFragment = TimetableFragment()
                    timetableFragment.arguments = bundleWillAdd
                    activity?.let { mActivity ->
                        mActivity.supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.fragment_container, timetableFragment)
                                ?.commit()
                    }
                }
            }
        }
    }
    /**
     * Builds a new password dialog for each tap on a locked note, with pass as the expected value.
     * isChecked is local, so the text starts hidden each time the dialog opens.
     */
    override fun onClickMyNoteWithPass(typeNote: Int, id: Int,pass: String) {
        var isChecked = false
        context?.let { mContext ->
            dialogEnterPass = Dialog(mContext)
            dialogEnterPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogEnterPass.setContentView(R.layout.dialog_enter_password_note)
            dialogEnterPass.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Dialog width is 90 percent of the screen width, so a 1080 px wide screen gives (1080
            // * 0.9).toInt() = 972 px, and the height wraps its content.
            dialogEnterPass.window?.setLayout((widthScreen * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            tvDetailPass = dialogEnterPass.findViewById(R.id.txt_detail_pass)
            edtPass = dialogEnterPass.findViewById(R.id.edt_pass)
            tvEnterPass = dialogEnterPass.findViewById(R.id.txt_enter)
            layoutBiometric = dialogEnterPass.findViewById(R.id.layout_button_biometric)
            imgBiometric = dialogEnterPass.findViewById(R.id.img_login_biometric)
            // The Enter label starts at half opacity and goes fully opaque while the field has
            // text. Only the look changes, and the click listener below does not depend on it.
            tvEnterPass.alpha = 0.5.toFloat()
            edtPass.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if(s != null){
                        if(s.isEmpty()){
                            tvEnterPass.alpha = 0.5.toFloat()
                        }else{
                            tvEnterPass.alpha = 1.toFloat()
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            // The biometric button is hidden only when there is no hardware or it is unavailable.
            // With none enrolled it stays visible, so a tap can offer enrollment, and other codes
            // also leave it shown.
            when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
                BiometricManager.BIOMETRIC_SUCCESS ->
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.")
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                    layoutBiometric.visibility = View.GONE
                    Log.e("MY_APP_TAG", "No biometric features available on this device.")
                }
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    layoutBiometric.visibility = View.GONE
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.")
                }
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    Log.e("MY_APP_TAG", "BIOMETRIC_ERROR_NONE_ENROLLED.")
                }
            }

            // Toggles between hidden and visible text, switches the eye icon to match, and then
            // hides the keyboard and clears focus so the change is seen at once.
            dialogEnterPass.findViewById<ImageView>(R.id.img_show_pass).setOnClickListener {
                if(isChecked){
                    isChecked = false
                    dialogEnterPass.findViewById<ImageView>(R.id.img_show_pass).setImageResource(R.drawable.ic_invisible_eye)
                    edtPass.transformationMethod = PasswordTransformationMethod()
                }
                else{
                    isChecked = true
                    dialogEnterPass.findViewById<ImageView>(R.id.img_show_pass).setImageResource(R.drawable.ic_eye)
                    edtPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtPass,context)
                edtPass.clearFocus()
            }

            tvEnterPass.setOnClickListener {
                // The typed text must equal pass exactly. On a match the note opens the same way
                // as onClickMyNote and the dialog closes. On a mismatch a message appears and the
                // dialog stays open for another try.
                if(edtPass.text.toString()== pass){
                    val note: UserNoteEntity? = database.userDao().getNoteByID(id)
                    note?.let {
                        val bundleWillAdd = Bundle()
                        bundleWillAdd.putInt("KEY_BUNDLE_ID", idWidget)
                        bundleWillAdd.putString("KEY_ARGUMENTS_CONTENT_JSON", it.contentJson)
                        bundleWillAdd.putInt("KEY_ARGUMENTS_MAX_WIDTH", it.maxWidth)
                        bundleWillAdd.putInt("KEY_ARGUMENTS_MAX_HEIGHT", it.maxHeight)
                        bundleWillAdd.putString("KEY_ARGUMENTS_PASSWORD", it.password)
                        bundleWillAdd.putString("KEY_ARGUMENT_NAME", it.name)
                        bundleWillAdd.putInt("KEY_INTENT_ACTION_START_FRAGMENT", Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE)
                        when (typeNote) {
                            1 -> {
                                val normalNoteFragment = NormalNoteFragment()
                                normalNoteFragment.arguments = bundleWillAdd
                                activity?.let { mActivity ->
                                    mActivity.supportFragmentManager
                                            .beginTransaction()
                                            .replace(R.id.fragment_container, normalNoteFragment)
                                            ?.commit()
                                }
                            }
                            2 -> {
                                val noteListFragment = NoteListFragment()
                                noteListFragment.arguments = bundleWillAdd
                                activity?.let { mActivity ->
                                    mActivity.supportFragmentManager
                                            .beginTransaction()
                                            .replace(R.id.fragment_container, noteListFragment)
                                            ?.commit()
                                }
                            }
                            3 -> {
                                val timetableFragment = TimetableFragment()
                                timetableFragment.arguments = bundleWillAdd
                                activity?.let { mActivity ->
                                    mActivity.supportFragmentManager
                                            .beginTransaction()
                                            .replace(R.id.fragment_container, timetableFragment)
                                            ?.commit()
                                }
                            }
                        }
                    }
                    dialogEnterPass.dismiss()
                }else{
                    tvDetailPass.text = resources.getString(R.string.incorrectPassword)
                }
            }

            // The state is checked again on tap, because enrollment may have changed since the
            // dialog opened. Codes other than the two handled here make the tap do nothing.
            imgBiometric.setOnClickListener {
                when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
                    BiometricManager.BIOMETRIC_SUCCESS -> {
                        Log.d("MY_APP_TAG", "App can authenticate using biometrics.")
                        // The negative button offers the password, and onAuthenticationError
                        // reopens dialogEnterPass when it is pressed.
                        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                            .setTitle(resources.getString(R.string.titleBiometric))
                            .setSubtitle(resources.getString(R.string.desBiometric))
                            .setNegativeButtonText(resources.getString(R.string.usePassword))
                            .build()
                        biometricPrompt.authenticate(promptInfo)
                        // authenticate only starts the prompt and the result arrives later through
                        // the callback, so setting the id right after the call still sets it
                        // before onAuthenticationSucceeded reads it.
                        idNoteBiometric = id
                        dialogEnterPass.dismiss()
                    }
                    // No biometrics enrolled: a confirm dialog replaces the password dialog and
                    // offers to open the system settings.
                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                        idNoteBiometric = id
                        context?.let { mContext ->
                            val dialogConfirm = Dialog(mContext)
                            dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialogConfirm.setContentView(R.layout.dialog_request_set_biometric)
                            dialogConfirm.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialogConfirm.window?.setLayout((widthScreen * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                            dialogConfirm.findViewById<TextView>(R.id.txt_setting).setOnClickListener{
                                dialogConfirm.dismiss()
                                // From API 30 the enroll screen is asked for strong biometrics or
                                // device credential, and older releases open the general security
                                // settings. Either way the user has to tap a locked note again
                                // after returning.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                                        putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                            BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
                                    }
                                    resultLauncher.launch(enrollIntent)
                                }
                                else{
                                    val enrollIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                    resultLauncher.launch(enrollIntent)
                                }
                            }
                            dialogConfirm.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                                dialogConfirm.dismiss()
                            }

                            dialogConfirm.show()
                            dialogEnterPass.dismiss()
                        }
                        Log.e("MY_APP_TAG", "BIOMETRIC_ERROR_NONE_ENROLLED.")
                    }
                }
            }
        }
        // Shown outside the let, so it relies on the dialog built just above or on one left from
        // an earlier tap.
        dialogEnterPass.show()
    }

    /**
     * Opens an empty editor for this screen's note type. The bundle holds only the empty-start
     * action and the widget id, with no content keys, and a type outside the three constants opens
     * nothing.
     */
    override fun onAddNewNote() {
        var bundleWillAdd = Bundle()
        bundleWillAdd.putInt("KEY_INTENT_ACTION_START_FRAGMENT",
            Common.START_FRAGMENT_BY_WIDGET_EMPTY)
        bundleWillAdd.putInt("KEY_BUNDLE_ID", idWidget)
        when(typeNoteWidget){
            Common.NORMAL_WIDGET_TYPE ->{
                val normalNoteFragment = NormalNoteFragment()
                normalNoteFragment.arguments = bundleWillAdd
                activity?.let { mActivity ->
                    mActivity.supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container,normalNoteFragment)
                            ?.commit()
                }
            }
            Common.LIST_WIDGET_TYPE ->{
                val noteListFragment = NoteListFragment()
                noteListFragment.arguments = bundleWillAdd
                activity?.let { mActivity ->
                    mActivity.supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container,noteListFragment)
                            ?.commit()
                }
            }
            Common.TIMETABLE_WIDGET_TYPE ->{
                val timetableFragment = TimetableFragment()
                timetableFragment.arguments = bundleWillAdd
                activity?.let { mActivity ->
                    mActivity.supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container,timetableFragment)
                            ?.commit()
                }
            }
        }

    }
}
