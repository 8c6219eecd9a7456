/*
 * Collects app-wide constants, asset catalogues and stateless helpers in one companion object,
 * along with bitmap builders for note, timetable and widget backgrounds. Each bitmap builder that
 * owns a CacheBm Vector first scans that Vector for an entry with matching parameters and returns
 * the stored Bitmap. Otherwise it draws a new bitmap, appends it and returns it, and no code here
 * ever removes an entry. Several builders share getCacheGradient, which hands out mutated copies
 * of one rectangle GradientDrawable. Several read a size limit stored under
 * KEY_SFR_MAX_SIZE_BITMAP_WIDGET in the KEY_SFR preferences. The setData* writers rely on
 * configSaveData or getSharedPreferences having run first, because they write through the cached
 * sharedPreferences field and do nothing while it is null.
 */
package com.solladex.notebook.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.android.billingclient.api.BillingClient
import com.solladex.notebook.R
import com.solladex.notebook.adapter.DetailsVipDialogAdapter
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.common.item.FontItem
import com.solladex.notebook.custom.SliderLayoutManagerViewPager
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.database.itemjson.UserNoteSync
import com.solladex.notebook.ui.fragments.BaseFragment
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Base64
import java.util.Calendar
import java.util.Vector

import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * All members live in the companion object, so callers use Common.X without an instance; the only
 * state is the companion's vars, caches and the cached preferences handle, which are shared by
 * every caller in the process.
 */
class Common {
    companion object {
        val MAX_SIZE_TABLE = 0
        const val CHECKED = 1
        const val APP_NAME_CONFIG = "config.json"
        /**
         * Widget type codes: normal is 1, list is 2, timetable is 3. They are distinct only within
         * this group, since other groups in this object reuse the same small integers.
         */
        const val LIST_WIDGET_TYPE = 2
        const val NORMAL_WIDGET_TYPE = 1
        const val TIMETABLE_WIDGET_TYPE = 3

        /**
         * The built-in timetable layouts use 1 and 2, and the custom variants use 11 and 22, so
         * the two groups do not collide when stored in the same field.
         */
        const val TYPE_TIMETABLE_1 = 1
        const val TYPE_TIMETABLE_2 = 2

        const val TYPE_CUSTOM_TIMETABLE_1 = 11
        const val TYPE_CUSTOM_TIMETABLE_2 = 22

        /**
         * Shape codes for generated bitmaps: rounded top, rounded bottom, plain rectangle and
         * fully rounded, numbered 1 to 4.
         */
        const val BITMAP_ROUNDER_TOP = 1
        const val BITMAP_ROUNDER_BOTTOM = 2
        const val BITMAP_RECTANGLE = 3
        const val BITMAP_ROUNDER = 4


        const val FOLDER = "appDataFolder"
        const val MIME_TYPE = "application/json"

        const val ALIGN_LEFT = 1
        const val ALIGN_CENTER = 2
        const val ALIGN_RIGHT = 3

        /**
         * Filter codes use 0, 1 and 3; the value 2 is not assigned in this group.
         */
        const val SHOW_ALL = 0
        const val PINNED = 1
        const val SAVED = 3

        const val NEW_NOTE = 1
        const val EDIT_NOTE = 2


        const val BROADCAST_ID = 123456

        const val BOLD = 1
        const val ITALIC = 1

        const val ARG_POSITION = "ARG_POSITION"

        /**
         * Raw resource ids in a fixed order, so a stored template index selects the same resource
         * as long as this order is kept; entry 0 is template_default.
         */
        val TEMPLATES = arrayOf(
            R.raw.template_default,
            R.raw.template_1,
            R.raw.template_2,
            R.raw.template_3,
            R.raw.template_4,
            R.raw.template_5
        )

        /**
         * Package names in the form that isPackageInstalled below accepts.
         */
        const val PACKAGE_MAIL = "m.android.email"
        const val PACKAGE_GMAIL = "com.google.android.gm"

        const val EMAIL: String = "support@notebook.example"

        const val NEW_NOTE_WIDGET = 0

        /**
         * Intent extra keys, each equal to its own name, except the two integer action codes in
         * this block.
         */
        const val KEY_INTENT_ACTION_START_FRAGMENT = "KEY_INTENT_ACTION_START_FRAGMENT"
        const val KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE = 2
        const val KEY_INTENT_CONTENT_NOTE = "KEY_INTENT_CONTENT_NOTE"
        const val KEY_INTENT_SIZE_TEXT = "KEY_INTENT_SIZE_TEXT"
        const val KEY_INTENT_FACTORY_TYPE_NOTE = "KEY_INTENT_FACTORY_TYPE_NOTE"
        const val KEY_INTENT_EXTRA_ROW_NOTE_LIST_APPWIDGET =
            "KEY_INTENT_EXTRA_ROW_NOTE_LIST_APPWIDGET"
        const val KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET = "KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET"

        const val ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY = "ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY"
        const val START_FRAGMENT_BY_WIDGET_EMPTY = 1

        const val ACTION_START_NORMAL_FRAGMENT_EMPTY = "ACTION_START_NORMAL_FRAGMENT_EMPTY"
        const val ACTION_START_TIMETABLE_FRAGMENT_EMPTY = "ACTION_START_TIMETABLE_FRAGMENT_EMPTY"
        const val ACTION_START_NOTE_LIST_FRAGMENT_EMPTY = "ACTION_START_NOTE_LIST_FRAGMENT_EMPTY"


        /**
         * Add is 1 and edit is 2 within this pair; ACTION_SET_ITEM also uses 1, so which meaning
         * applies depends on which constant the receiving code compares against.
         */
        const val ACTION_EDIT_ITEM = 2
        const val ACTION_ADD_ITEM = 1

        const val ACTION_SET_ITEM = 1


        const val ACTION_OPEN_NOTE = 1
        const val ACTION_EDIT_TITLE = 3
        const val ACTION_DELETE_NOTE = 2

        const val ACTION_SET_TEXT_ITEM_COLOR = 6
        const val ACTION_SET_BACKGROUND_ITEM_COLOR = 7
        const val ACTION_SET_DEFAULT_TEXT_COLOR_ITEM = 8
        const val ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM = 9
        const val ACTION_SET_BORDER = 10
        const val ACTION_SET_CONTRAST = 11

        const val ACTION_SET_COLOR_TEXT_TITLE = 1
        const val ACTION_SET_COLOR_BG_TITLE = 2
        const val ACTION_SET_COLOR_TEXT_CONTENT = 3
        const val ACTION_SET_COLOR_BG_CONTENT = 4
        const val ACTION_SET_TITLE = 2
        const val ACTION_SET_BACKGROUND = 5

        const val TIME_DELAY_ANIMATION = 60000L

        /**
         * Bundle argument keys, each equal to its own name, so a key written with one constant
         * must be read back with the same constant.
         */
        const val KEY_ARGUMENTS_CONTENT_JSON = "KEY_ARGUMENTS_CONTENT_JSON"
        const val KEY_ARGUMENTS_MAX_WIDTH = "KEY_ARGUMENTS_MAX_WIDTH"
        const val KEY_ARGUMENTS_MAX_HEIGHT = "KEY_ARGUMENTS_MAX_HEIGHT"
        const val KEY_ARGUMENTS_PASSWORD = "KEY_ARGUMENTS_PASSWORD"

        const val KEY_ARGUMENT_ACTION = "KEY_ARGUMENT_ACTION"
        const val KEY_ARGUMENT_CONTRAST = "KEY_ARGUMENT_CONTRAST"
        const val KEY_ARGUMENT_COUNT_COLUMN = "KEY_ARGUMENT_COUNT_COLUMN"
        const val KEY_ARGUMENT_COUNT_LINE = "KEY_ARGUMENT_COUNT_LINE"
        const val KEY_ARGUMENT_COUNT_ROW = "KEY_ARGUMENT_COUNT_ROW"
        const val KEY_ARGUMENT_HEX_COLOR = "KEY_ARGUMENT_HEX_COLOR"
        const val KEY_ARGUMENT_NAME = "KEY_ARGUMENT_NAME"
        const val KEY_ARGUMENT_POSITION_SYMBOL_SELECTED = "KEY_ARGUMENT_POSITION_SYMBOL_SELECTED"
        const val KEY_ARGUMENT_SHOW_CHECK_BOX = "KEY_ARGUMENT_SHOW_CHECK_BOX"
        const val KEY_ARGUMENT_TEXT_SIZE = "KEY_ARGUMENT_TEXT_SIZE"
        const val KEY_ARGUMENT_TITLE = "KEY_ARGUMENT_TITLE"
        const val KEY_ARGUMENT_WIDTH_SCREEN = "KEY_ARGUMENT_WIDTH_SCREEN"

        const val KEY_ARGUMENTS_TYPE = "KEY_ARGUMENTS_TYPE"

        const val KEY_ARGUMENTS_PIN = "KEY_ARGUMENTS_PIN"


        const val KEY_BUNDLE_ID = "KEY_BUNDLE_ID"
        const val KEY_BUNDLE_ID_NOTE = "KEY_BUNDLE_ID_NOTE"
        const val KEY_BUNDLE_CONTENT = "KEY_BUNDLE_CONTENT"
        const val KEY_BUNDLE_TYPE_WIDGET = "KEY_BUNDLE_TYPE_WIDGET"
        const val KEY_BUNDLE_TIME = "KEY_BUNDLE_TIME"
        const val KEY_BUNDLE_REMINISCENT_NAME = "KEY_BUNDLE_REMINISCENT_NAME"
        const val KEY_BUNDLE_WIDTH = "KEY_BUNDLE_WIDTH"
        const val KEY_BUNDLE_HEIGHT = "KEY_BUNDLE_HEIGHT"
        const val KEY_BUNDLE_PASSWORD = "KEY_BUNDLE_PASSWORD"
        const val KEY_BUNDLE_TYPE = "KEY_BUNDLE_TYPE"
        const val KEY_BUNDLE_VIP = "KEY_BUNDLE_VIP"
        const val KEY_BUNDLE_SAVE = "KEY_BUNDLE_SAVE"
        /**
         * The stored key string carries a _NORMAL suffix that the constant's name does not have,
         * so any code reading the raw string must use the suffixed form.
         */
        const val KEY_BUNDLE_TEXT_COLOR = "KEY_BUNDLE_TEXT_COLOR_NORMAL"


        /**
         * KEY_SFR names the preferences file that getSharedPreferences, configSaveData and the
         * bitmap size readers open; the KEY_SFR_* constants below are keys inside that file.
         */
        const val KEY_SFR = "KEY_SFR"
        const val KEY_SFR_FIRST_TABLE = "KEY_SFR_FIRST_TABLE"
        const val KEY_SFR_FIRST_NORMAL = "KEY_SFR_FIRST_NORMAL"
        const val KEY_SFR_FIRST_LIST = "KEY_SFR_FIRST_LIST"
        const val KEY_SFR_PATH_URI_NOTE = "KEY_SFR_PATH_URI_NOTE"
        const val KEY_SFR_COLOR_MANUAL_1 = "KEY_SFR_COLOR_MANUAL_1"
        const val KEY_SFR_SYMBOLS_MANUAL_2 = "KEY_SFR_SYMBOLS_MANUAL_2"
        const val KEY_SFR_SIZE_MANUAL_3 = "KEY_SFR_SIZE_MANUAL_3"
        const val KEY_SFR_BOLD_MANUAL_4 = "KEY_SFR_BOLD_MANUAL_4"
        const val KEY_SFR_ITALIC_MANUAL_5 = "KEY_SFR_ITALIC_MANUAL_5"
        const val KEY_SFR_DESIGN_TEMPLATES_MANUAL_6 = "KEY_SFR_DESIGN_TEMPLATES_MANUAL_6"
        const val KEY_SFR_COLUMN_ROW_MANUAL_7 = "KEY_SFR_COLUMN_ROW_MANUAL_7"
        const val KEY_SFR_TABLE_TYPE_MANUAL_8 = "KEY_SFR_TABLE_TYPE_MANUAL_8"
        const val KEY_SFR_SAVE_MANUAL = "KEY_SFR_SAVE_MANUAL"
        const val KEY_SFR_PIN_MANUAL = "KEY_SFR_PIN_MANUAL"
        /**
         * Callers read this key with different defaults when it is unset: 100000 in
         * createBitmapBackgroundRadiusResize, 50000 in createBitmapBackgroundContentNoteList, 100
         * in resizeBitmapForWidget and 2073600 in viewToBitmap.
         */
        const val KEY_SFR_MAX_SIZE_BITMAP_WIDGET = "KEY_SFR_MAX_SIZE_BITMAP_WIDGET"

        /**
         * KEY_SHF is a separate preferences file; checkVipOff reads KEY_TYPE_VIP (a product id
         * string) and KEY_TIME_SUB (purchase time in epoch milliseconds) from it.
         */
        const val KEY_SHF = "KEY_SHF"
        const val KEY_TYPE_VIP = "KEY_TYPE_VIP"
        const val KEY_TIME_SUB = "KEY_TIME_SUB"


        /**
         * checkVipOff matches these product ids exactly: monthly adds one calendar month, 3 months
         * adds three, yearly adds one year, and VIP_IN_APP never expires.
         */
        const val VIP_MONTHLY = "sticky_notes_monthly_package"
        const val VIP_3_MONTHS = "sticky_notes_3_months_package"
        const val VIP_YEARLY = "sticky_notes_yearly"
        const val VIP_IN_APP = "sticky_notes_permanent"


        const val KEY_TIME_SHOW_DIALOG_RATE = "KEY_TIME_SHOW_DIALOG_RATE"

        const val KEY_REQUEST_VIP = "KEY_REQUEST_VIP"

        const val KEY_REQUEST_REFRESH_SST = "KEY_REQUEST_REFRESH_SST"

        const val KEY_DONT_SHOW_AGAIN = "KEY_DONT_SHOW_AGAIN"

        /**
         * Background kind codes: 1 is a flat color and 2 is a picture, both for notes and for note
         * lists.
         */
        const val TYPE_BACKGROUND_COLOR = 1
        const val TYPE_BACKGROUND_PICTURE = 2
        const val TYPE_NOTE_LIST_BACKGROUND_COLOR = 1
        const val TYPE_NOTE_LIST_BACKGROUND_PICTURE = 2

        const val ADS_TYPE = 4


        /**
         * Action strings whose values equal their names, so they can be compared with Intent
         * actions directly.
         */
        const val ACTION_START_NORMAL_FRAGMENT = "ACTION_START_NORMAL_FRAGMENT"
        const val ACTION_START_TIMETABLE_FRAGMENT = "ACTION_START_TIMETABLE_FRAGMENT"
        const val ACTION_START_NOTE_LIST_FRAGMENT = "ACTION_START_NOTE_LIST_FRAGMENT"

        /**
         * Decodes the image behind a content or file Uri into a full-size Bitmap. It returns null
         * when the stream cannot be opened (FileNotFoundException) or when BitmapFactory cannot
         * decode the data; any other exception propagates to the caller.
         */
        fun getImageFromUri(uri: Uri, context: Context): Bitmap? {
            return try {
                // use closes the stream even if decoding throws; a null stream from
                // openInputStream reaches decodeStream, which returns null for it.
                context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Encodes the bitmap as WEBP at quality 100 and returns the bytes as standard Base64
         * without line breaks; a null bitmap yields null instead of an empty string.
         */
        fun bitmapToBase64(bitmap: Bitmap?): String? {
            if (bitmap == null) return null
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream)
            val bytes = stream.toByteArray()
            return Base64.getEncoder().encodeToString(bytes)
        }

        /**
         * Corner radius in pixels shared by the top- and bottom-rounded builders; it stays 0 until
         * the first of them runs, which then sets it once to 6 dp for that call's context.
         */
        var radiusTopBottom: Float = 0f

        /**
         * Prototype rectangle for getCacheGradient; it is created on first use and never modified
         * afterwards, because callers only modify mutated copies.
         */
        private var shapeCache: GradientDrawable? = null

        /**
         * Process-wide reference to a fragment, readable and writable from anywhere through
         * Common.
         */
        var CURRENT_FRAGMENT: BaseFragment? = null

        /**
         * Cached handle to the KEY_SFR preferences; it stays null until getSharedPreferences or
         * configSaveData sets it, and the setData* methods do nothing while it is null.
         */
        private var sharedPreferences: SharedPreferences? = null

        /**
         * Thirty opaque ARGB color strings in #AARRGGBB form, each accepted by Color.parseColor as
         * used throughout the bitmap builders.
         */
        val LIST_COLOR_MATERIAL = arrayOf<String>(

            "#FFEF5350",
            "#FFEC407A",
            "#FFAB47BC",
            "#FF7E57C2",

            "#FF5C6BC0",
            "#FF42A5F5",
            "#FF29B6F6",
            "#FF26C6DA",

            "#FF26A69A",
            "#FF66BB6A",
            "#FFD4E157",
            "#FFFFEE58",

            "#FFFFCA28",
            "#FFFFA726",
            "#FFFF7043",
            "#FFF48FB1",

            "#FFB39DDB",
            "#FF9FA8DA",
            "#FF90CAF9",
            "#FF81D4FA",

            "#FF80DEEA",
            "#FF80CBC4",
            "#FFA5D6A7",
            "#FFC5E1A5",

            "#FFE6EE9C",
            "#FFFFF59D",
            "#FFFFE082",
            "#FFFFCC80",

            "#FFFFAB91",
            "#FFFF9E80"
        )


        /**
         * Each BackgroundItem pairs a full asset path with a thumbnail path and a flag; here the
         * first four entries carry false and the remaining fifteen carry true.
         */
        val LIST_BACKGROUND_BOOK = arrayOf<BackgroundItem>(
            BackgroundItem("basic/book/book_free_1.webp", "thumb_basic/book/book_free_1.webp", false),
            BackgroundItem("basic/book/book_free_2.webp", "thumb_basic/book/book_free_2.webp", false),
            BackgroundItem("basic/book/book_free_3.webp", "thumb_basic/book/book_free_3.webp", false),
            BackgroundItem("basic/book/book_free_4.webp", "thumb_basic/book/book_free_4.webp", false),

            BackgroundItem("vip/book/grid_1.webp", "thumb_vip/book/grid_1.webp", true),
            BackgroundItem("vip/book/grid_2.webp", "thumb_vip/book/grid_2.webp", true),
            BackgroundItem("vip/book/grid_3.webp", "thumb_vip/book/grid_3.webp", true),
            BackgroundItem("vip/book/grid_4.webp", "thumb_vip/book/grid_4.webp", true),
            BackgroundItem("vip/book/grid_5.webp", "thumb_vip/book/grid_5.webp", true),
            BackgroundItem("vip/book/grid_6.webp", "thumb_vip/book/grid_6.webp", true),
            BackgroundItem("vip/book/grid_7.webp", "thumb_vip/book/grid_7.webp", true),
            BackgroundItem("vip/book/grid_8.webp", "thumb_vip/book/grid_8.webp", true),
            BackgroundItem("vip/book/grid_9.webp", "thumb_vip/book/grid_9.webp", true),
            BackgroundItem("vip/book/grid_10.webp", "thumb_vip/book/grid_10.webp", true),
            BackgroundItem("vip/book/grid_11.webp", "thumb_vip/book/grid_11.webp", true),
            BackgroundItem("vip/book/grid_12.webp", "thumb_vip/book/grid_12.webp", true),
            BackgroundItem("vip/book/grid_13.webp", "thumb_vip/book/grid_13.webp", true),
            BackgroundItem("vip/book/grid_14.webp", "thumb_vip/book/grid_14.webp", true),
            BackgroundItem("vip/book/grid_15.webp", "thumb_vip/book/grid_15.webp", true)
        )

        /**
         * Nine entries from basic/ with false followed by twenty-one from vip/ with true.
         */
        val LIST_BACKGROUND_CUTE = arrayOf<BackgroundItem>(
            BackgroundItem("basic/cute/cute_free_1.webp", "thumb_basic/cute/cute_free_1.webp", false),
            BackgroundItem("basic/cute/cute_free_2.webp", "thumb_basic/cute/cute_free_2.webp", false),
            BackgroundItem("basic/cute/cute_free_3.webp", "thumb_basic/cute/cute_free_3.webp", false),
            BackgroundItem("basic/cute/cute_free_4.webp", "thumb_basic/cute/cute_free_4.webp", false),
            BackgroundItem("basic/cute/cute_free_5.webp", "thumb_basic/cute/cute_free_5.webp", false),
            BackgroundItem("basic/cute/cute_free_6.webp", "thumb_basic/cute/cute_free_6.webp", false),
            BackgroundItem("basic/cute/cute_free_7.webp", "thumb_basic/cute/cute_free_7.webp", false),
            BackgroundItem("basic/cute/cute_free_8.webp", "thumb_basic/cute/cute_free_8.webp", false),
            BackgroundItem("basic/cute/cute_free_9.webp", "thumb_basic/cute/cute_free_9.webp", false),
            BackgroundItem("vip/cute/cute_1.webp", "thumb_vip/cute/cute_1.webp", true),
            BackgroundItem("vip/cute/cute_2.webp", "thumb_vip/cute/cute_2.webp", true),
            BackgroundItem("vip/cute/cute_3.webp", "thumb_vip/cute/cute_3.webp", true),
            BackgroundItem("vip/cute/cute_4.webp", "thumb_vip/cute/cute_4.webp", true),
            BackgroundItem("vip/cute/cute_5.webp", "thumb_vip/cute/cute_5.webp", true),
            BackgroundItem("vip/cute/cute_6.webp", "thumb_vip/cute/cute_6.webp", true),
            BackgroundItem("vip/cute/cute_7.webp", "thumb_vip/cute/cute_7.webp", true),
            BackgroundItem("vip/cute/cute_8.webp", "thumb_vip/cute/cute_8.webp", true),
            BackgroundItem("vip/cute/cute_9.webp", "thumb_vip/cute/cute_9.webp", true),
            BackgroundItem("vip/cute/cute_10.webp", "thumb_vip/cute/cute_10.webp", true),
            BackgroundItem("vip/cute/cute_11.webp", "thumb_vip/cute/cute_11.webp", true),
            BackgroundItem("vip/cute/cute_12.webp", "thumb_vip/cute/cute_12.webp", true),
            BackgroundItem("vip/cute/cute_13.webp", "thumb_vip/cute/cute_13.webp", true),
            BackgroundItem("vip/cute/cute_14.webp", "thumb_vip/cute/cute_14.webp", true),
            BackgroundItem("vip/cute/cute_15.webp", "thumb_vip/cute/cute_15.webp", true),
            BackgroundItem("vip/cute/cute_16.webp", "thumb_vip/cute/cute_16.webp", true),
            BackgroundItem("vip/cute/cute_17.webp", "thumb_vip/cute/cute_17.webp", true),
            BackgroundItem("vip/cute/cute_18.webp", "thumb_vip/cute/cute_18.webp", true),
            BackgroundItem("vip/cute/cute_19.webp", "thumb_vip/cute/cute_19.webp", true),
            BackgroundItem("vip/cute/cute_20.webp", "thumb_vip/cute/cute_20.webp", true),
            BackgroundItem("vip/cute/cute_21.webp", "thumb_vip/cute/cute_21.webp", true),
        )

        /**
         * Three entries from basic/ with false followed by thirty-four from vip/ with true.
         */
        val LIST_BACKGROUND_GRADIENT = arrayOf<BackgroundItem>(
            BackgroundItem(
                "basic/gradient/gradient_free_1.webp",
                "thumb_basic/gradient/gradient_free_1.webp",
                false
            ),
            BackgroundItem(
                "basic/gradient/gradient_free_2.webp",
                "thumb_basic/gradient/gradient_free_2.webp",
                false
            ),
            BackgroundItem(
                "basic/gradient/gradient_free_3.webp",
                "thumb_basic/gradient/gradient_free_3.webp",
                false
            ),
            BackgroundItem("vip/gradient/gradient_1.webp", "thumb_vip/gradient/gradient_1.webp", true),
            BackgroundItem("vip/gradient/gradient_2.webp", "thumb_vip/gradient/gradient_2.webp", true),
            BackgroundItem("vip/gradient/gradient_3.webp", "thumb_vip/gradient/gradient_3.webp", true),
            BackgroundItem("vip/gradient/gradient_4.webp", "thumb_vip/gradient/gradient_4.webp", true),
            BackgroundItem("vip/gradient/gradient_5.webp", "thumb_vip/gradient/gradient_5.webp", true),
            BackgroundItem("vip/gradient/gradient_6.webp", "thumb_vip/gradient/gradient_6.webp", true),
            BackgroundItem("vip/gradient/gradient_7.webp", "thumb_vip/gradient/gradient_7.webp", true),
            BackgroundItem("vip/gradient/gradient_8.webp", "thumb_vip/gradient/gradient_8.webp", true),
            BackgroundItem("vip/gradient/gradient_9.webp", "thumb_vip/gradient/gradient_9.webp", true),
            BackgroundItem("vip/gradient/gradient_10.webp", "thumb_vip/gradient/gradient_10.webp", true),
            BackgroundItem("vip/gradient/gradient_11.webp", "thumb_vip/gradient/gradient_11.webp", true),
            BackgroundItem("vip/gradient/gradient_12.webp", "thumb_vip/gradient/gradient_12.webp", true),
            BackgroundItem("vip/gradient/gradient_13.webp", "thumb_vip/gradient/gradient_13.webp", true),
            BackgroundItem("vip/gradient/gradient_14.webp", "thumb_vip/gradient/gradient_14.webp", true),
            BackgroundItem("vip/gradient/gradient_15.webp", "thumb_vip/gradient/gradient_15.webp", true),
            BackgroundItem("vip/gradient/gradient_16.webp", "thumb_vip/gradient/gradient_16.webp", true),
            BackgroundItem("vip/gradient/gradient_17.webp", "thumb_vip/gradient/gradient_17.webp", true),
            BackgroundItem("vip/gradient/gradient_18.webp", "thumb_vip/gradient/gradient_18.webp", true),
            BackgroundItem("vip/gradient/gradient_19.webp", "thumb_vip/gradient/gradient_19.webp", true),
            BackgroundItem("vip/gradient/gradient_20.webp", "thumb_vip/gradient/gradient_20.webp", true),
            BackgroundItem("vip/gradient/gradient_21.webp", "thumb_vip/gradient/gradient_21.webp", true),
            BackgroundItem("vip/gradient/gradient_22.webp", "thumb_vip/gradient/gradient_22.webp", true),
            BackgroundItem("vip/gradient/gradient_23.webp", "thumb_vip/gradient/gradient_23.webp", true),
            BackgroundItem("vip/gradient/gradient_24.webp", "thumb_vip/gradient/gradient_24.webp", true),
            BackgroundItem("vip/gradient/gradient_25.webp", "thumb_vip/gradient/gradient_25.webp", true),
            BackgroundItem("vip/gradient/gradient_26.webp", "thumb_vip/gradient/gradient_26.webp", true),
            BackgroundItem("vip/gradient/gradient_27.webp", "thumb_vip/gradient/gradient_27.webp", true),
            BackgroundItem("vip/gradient/gradient_28.webp", "thumb_vip/gradient/gradient_28.webp", true),
            BackgroundItem("vip/gradient/gradient_29.webp", "thumb_vip/gradient/gradient_29.webp", true),
            BackgroundItem("vip/gradient/gradient_30.webp", "thumb_vip/gradient/gradient_30.webp", true),
            BackgroundItem("vip/gradient/gradient_31.webp", "thumb_vip/gradient/gradient_31.webp", true),
            BackgroundItem("vip/gradient/gradient_32.webp", "thumb_vip/gradient/gradient_32.webp", true),
            BackgroundItem("vip/gradient/gradient_33.webp", "thumb_vip/gradient/gradient_33.webp", true),
            BackgroundItem("vip/gradient/gradient_34.webp", "thumb_vip/gradient/gradient_34.webp", true)
        )

        /**
         * Two entries from basic/ with false followed by thirteen from vip/ with true.
         */
        val LIST_BACKGROUND_MOON = arrayOf<BackgroundItem>(
            BackgroundItem("basic/moon/moon_free_1.webp", "thumb_basic/moon/moon_free_1.webp", false),
            BackgroundItem("basic/moon/moon_free_2.webp", "thumb_basic/moon/moon_free_2.webp", false),
            BackgroundItem("vip/moon/moon_1.webp", "thumb_vip/moon/moon_1.webp", true),
            BackgroundItem("vip/moon/moon_2.webp", "thumb_vip/moon/moon_2.webp", true),
            BackgroundItem("vip/moon/moon_3.webp", "thumb_vip/moon/moon_3.webp", true),
            BackgroundItem("vip/moon/moon_4.webp", "thumb_vip/moon/moon_4.webp", true),
            BackgroundItem("vip/moon/moon_5.webp", "thumb_vip/moon/moon_5.webp", true),
            BackgroundItem("vip/moon/moon_6.webp", "thumb_vip/moon/moon_6.webp", true),
            BackgroundItem("vip/moon/moon_7.webp", "thumb_vip/moon/moon_7.webp", true),
            BackgroundItem("vip/moon/moon_8.webp", "thumb_vip/moon/moon_8.webp", true),
            BackgroundItem("vip/moon/moon_9.webp", "thumb_vip/moon/moon_9.webp", true),
            BackgroundItem("vip/moon/moon_10.webp", "thumb_vip/moon/moon_10.webp", true),
            BackgroundItem("vip/moon/moon_11.webp", "thumb_vip/moon/moon_11.webp", true),
            BackgroundItem("vip/moon/moon_12.webp", "thumb_vip/moon/moon_12.webp", true),
            BackgroundItem("vip/moon/moon_13.webp", "thumb_vip/moon/moon_13.webp", true)
        )

        /**
         * Five entries, all from vip/ and all flagged true.
         */
        val LIST_BACKGROUND_SHOPPING = arrayOf<BackgroundItem>(
            BackgroundItem("vip/shopping/shopping_1.webp", "thumb_vip/shopping/shopping_1.webp", true),
            BackgroundItem("vip/shopping/shopping_2.webp", "thumb_vip/shopping/shopping_2.webp", true),
            BackgroundItem("vip/shopping/shopping_3.webp", "thumb_vip/shopping/shopping_3.webp", true),
            BackgroundItem("vip/shopping/shopping_4.webp", "thumb_vip/shopping/shopping_4.webp", true),
            BackgroundItem("vip/shopping/shopping_5.webp", "thumb_vip/shopping/shopping_5.webp", true)
        )

        /**
         * Sixteen entries from vip/; all are flagged true except travel_10, and the travel_5
         * thumbnail points to a .png file.
         */
        val LIST_BACKGROUND_TRAVEL = arrayOf<BackgroundItem>(
            BackgroundItem("vip/travel/travel_1.webp", "thumb_vip/travel/travel_1.webp", true),
            BackgroundItem("vip/travel/travel_2.webp", "thumb_vip/travel/travel_2.webp", true),
            BackgroundItem("vip/travel/travel_3.webp", "thumb_vip/travel/travel_3.webp", true),
            BackgroundItem("vip/travel/travel_4.webp", "thumb_vip/travel/travel_4.webp", true),
            BackgroundItem("vip/travel/travel_5.webp", "thumb_vip/travel/travel_5.png", true),
            BackgroundItem("vip/travel/travel_6.webp", "thumb_vip/travel/travel_6.webp", true),
            BackgroundItem("vip/travel/travel_7.webp", "thumb_vip/travel/travel_7.webp", true),
            BackgroundItem("vip/travel/travel_8.webp", "thumb_vip/travel/travel_8.webp", true),
            BackgroundItem("vip/travel/travel_9.webp", "thumb_vip/travel/travel_9.webp", true),
            BackgroundItem("vip/travel/travel_10.webp", "thumb_vip/travel/travel_10.webp", false),
            BackgroundItem("vip/travel/travel_11.webp", "thumb_vip/travel/travel_11.webp", true),
            BackgroundItem("vip/travel/travel_12.webp", "thumb_vip/travel/travel_12.webp", true),
            BackgroundItem("vip/travel/travel_13.webp", "thumb_vip/travel/travel_13.webp", true),
            BackgroundItem("vip/travel/travel_14.webp", "thumb_vip/travel/travel_14.webp", true),
            BackgroundItem("vip/travel/travel_15.webp", "thumb_vip/travel/travel_15.webp", true),
            BackgroundItem("vip/travel/travel_16.webp", "thumb_vip/travel/travel_16.webp", true)
        )

        /**
         * Category arrays in display order; an index into this array picks a whole category, so
         * reordering it changes what a stored category index refers to.
         */
        val LIST_BACKGROUND = arrayOf(
            LIST_BACKGROUND_TRAVEL,
            LIST_BACKGROUND_MOON,
            LIST_BACKGROUND_BOOK,
            LIST_BACKGROUND_GRADIENT,
            LIST_BACKGROUND_CUTE,
            LIST_BACKGROUND_SHOPPING
        )


        /**
         * Has seven entries against six arrays in LIST_BACKGROUND; from the second entry on, the
         * names follow LIST_BACKGROUND's order, so name index i + 1 labels category i.
         */
        val LIST_NAME_BACKGROUND = arrayOf<Int>(
            R.string.nameCustomColorBg,
            R.string.nameTravelBg,
            R.string.nameMoonBg,
            R.string.nameBookBg,
            R.string.nameGradientBg,
            R.string.nameCuteBg,
            R.string.nameShoppingBg,
        )

        /**
         * Seventeen asset file names, notelistbg0 to notelistbg16, selected by index.
         */
        val LIST_BACKGROUND_NOTE_LIST = arrayOf<String>(
            "notelistbg0.webp",
            "notelistbg1.webp",
            "notelistbg2.webp",
            "notelistbg3.webp",
            "notelistbg4.webp",
            "notelistbg5.webp",
            "notelistbg6.webp",
            "notelistbg7.webp",
            "notelistbg8.webp",
            "notelistbg9.webp",
            "notelistbg10.webp",
            "notelistbg11.webp",
            "notelistbg12.webp",
            "notelistbg13.webp",
            "notelistbg14.webp",
            "notelistbg15.webp",
            "notelistbg16.webp",
        )

        /**
         * Forty-three asset names, symbol_0 to symbol_42, so a stored symbol index is valid from 0
         * to 42.
         */
        val LIST_SYMBOL = arrayOf<String>(
            "symbol_0.png",
            "symbol_1.png",
            "symbol_2.png",
            "symbol_3.png",
            "symbol_4.png",
            "symbol_5.png",
            "symbol_6.png",
            "symbol_7.png",
            "symbol_8.png",
            "symbol_9.png",
            "symbol_10.png",
            "symbol_11.png",
            "symbol_12.png",
            "symbol_13.png",
            "symbol_14.png",
            "symbol_15.png",
            "symbol_16.png",
            "symbol_17.png",
            "symbol_18.png",
            "symbol_19.png",
            "symbol_20.png",
            "symbol_21.png",
            "symbol_22.png",
            "symbol_23.png",
            "symbol_24.png",
            "symbol_25.png",
            "symbol_26.png",
            "symbol_27.png",
            "symbol_28.png",
            "symbol_29.png",
            "symbol_30.png",
            "symbol_31.png",
            "symbol_32.png",
            "symbol_33.png",
            "symbol_34.png",
            "symbol_35.png",
            "symbol_36.png",
            "symbol_37.png",
            "symbol_38.png",
            "symbol_39.png",
            "symbol_40.png",
            "symbol_41.png",
            "symbol_42.png"
        )

        /**
         * Eleven font resources with display labels; a font is chosen by index, so entries must
         * not be reordered.
         */
        val LIST_FONTS = arrayOf(
            FontItem(R.font.roboto_regular, "Roboto Regular"),
            FontItem(R.font.roboto_italic, "Roboto Italic"),
            FontItem(R.font.roboto_light, "Roboto Light"),
            FontItem(R.font.roboto_bold, "Roboto Bold"),
            FontItem(R.font.times, "Times New Roman"),
            FontItem(R.font.timesi, "Times New Roman Italic"),
            FontItem(R.font.timesbd, "Times New Roman Bold"),
            FontItem(R.font.timesbi, "Times New Roman Bold Italic"),
            FontItem(R.font.times, "Times New Roman"),
            FontItem(R.font.times, "Times New Roman"),
            FontItem(R.font.times, "Times New Roman"),
        )

        /**
         * Pixel-per-unit factors used by the one-argument dpToPx and spToPx; they stay 1.0 until
         * other code assigns them, so those overloads return the input truncated to Int until
         * then.
         */
        var dpScale: Float = 1.0F
        var spScale: Float = 1.0F

        /**
         * Shows a full-window transparent dialog whose only control is a delete button placed at
         * the given x and y. Tapping the button calls the listener with that view and then closes
         * the dialog, while a tap anywhere on the parent layout closes the dialog without calling
         * it.
         */
        fun showDialogDeleteItemNote(context: Context, x: Int, y: Int, listener: OnClickListener) {
            val dialog = Dialog(context)
            dialog.run {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.popup_delete_item)
                // Filling the whole window lets layout_parent catch taps outside the button, and
                // it makes x and y relative to a parent that covers the screen.
                window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            //init
            val layoutDelete = dialog.findViewById<RelativeLayout>(R.id.layout_delete)
            // The button is moved with translation-free absolute x and y, so callers pass
            // coordinates in the dialog's own layout space.
            layoutDelete.x = x.toFloat()
            layoutDelete.y = y.toFloat()
            layoutDelete.setOnClickListener {
                listener.onClick(layoutDelete)
                dialog.dismiss()
            }
            dialog.findViewById<RelativeLayout>(R.id.layout_parent).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         *
         * SoftKeyboard
         * */
        @SuppressLint("ServiceCast")
        fun showSoftKeyboard(act: Activity?, edt: EditText) {
            // The result is cast to a non-null InputMethodManager, so act must be non-null in
            // practice even though the parameter type allows null.
            val mgr = act?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Toggling with HIDE_IMPLICIT_ONLY first resets any implicitly shown keyboard state
            // before the explicit show request below.
            mgr.toggleSoftInput(
                0,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
            // The flags request the keyboard for edt; the view needs to be focusable for the input
            // method to accept it.
            mgr.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT or InputMethodManager.SHOW_FORCED)
        }

        /**
         * Shows the keyboard only after edt successfully takes focus; if requestFocus returns
         * false, nothing else happens.
         */
        fun showKeyboard(act: Activity, edt: TextView) {
            Log.d("showKeyboard", "1")
            Log.d("showKeyboard", edt.id.toString())
            if (edt.requestFocus()) {
                val imm =
                    act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT or InputMethodManager.SHOW_FORCED)
            }
        }

        /**
         * Hides the keyboard attached to view's window; a null context makes the call a no-op, and
         * a view that is not attached has no window token to act on.
         */
        fun hideSoftKeyboard(view: View, context: Context?) {
            if (context != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        /**
         * Reports whether the package is installed by asking PackageManager for its info and
         * treating NameNotFoundException as absent.
         */
        fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
            return try {
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: NameNotFoundException) {
                false
            }
        }

        /**
         * Pads values below 10 with a leading zero for time display: 7 becomes "07", while 10
         * stays "10".
         */
        fun addZero(number: Int): String {
            return if (number < 10) "0" + number else number.toString()
        }

        /**
         * Each of these four serializers builds a fresh Gson and returns the object's JSON with
         * Gson's default field naming, so the output format follows the item classes' field names.
         */
        fun objectNoteListToString(noteListContent: NoteListContent): String {
            val gson = Gson()
            return gson.toJson(noteListContent)
        }

        fun objectTimetableToString(contentTimeTable: TimetableContent): String {
            val gson = Gson()
            return gson.toJson(contentTimeTable)
        }

        fun objectNoteNormalToString(noteNormalContent: NoteNormalContent): String {
            val gson = Gson()
            return gson.toJson(noteNormalContent)
        }

        fun objectUserNotesToString(userNoteSync: UserNoteSync): String {
            val gson = Gson()
            return gson.toJson(userNoteSync)
        }

        /**
         *
         * Create Drawable
         *
         * */
        // shared rectangle shape; each caller gets its own copy from the constant state
        private fun getCacheGradient(): GradientDrawable {
            // Lazily builds the shared prototype on the first call; later calls reuse it.
            if (shapeCache == null) {
                shapeCache = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                }
            }
            // newDrawable gives a new instance that still shares the prototype's constant state,
            // which is why every caller below calls mutate() before setting colors or corners;
            // without it, a change would show in every drawable built from the same state.
            return shapeCache!!.constantState!!.newDrawable() as GradientDrawable
        }

        //create RoundBg Content Item Time Table
        fun createBgDrawableBgContentItemTimetable(backgroundColor: String, dp: Float, context: Context): GradientDrawable {
            // Converts the dp radius using the real display density; for example, 6 dp at density
            // 2.0 gives 12 px for every corner.
            val radius = dpToPx(dp,  context).toFloat()
            // The eight values are x and y radii for top-left, top-right, bottom-right and
            // bottom-left, all equal here for uniform corners.
            return (getCacheGradient().mutate() as GradientDrawable).apply {
                setCornerRadii(floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius))
                setColor(Color.parseColor(backgroundColor))
            }
        }

        //create Bg Item TimeTable
        fun createBgDrawableItemTimeTable(backgroundColor: String, borderColor: String?, rads: FloatArray?): GradientDrawable {
            // Builds a filled rectangle with optional per-corner radii and an optional 2 px
            // border; backgroundColor must be a color string accepted by Color.parseColor, or it
            // throws IllegalArgumentException.
            return (getCacheGradient().mutate() as GradientDrawable).apply {
                setColor(Color.parseColor(backgroundColor))
                // Radii are applied only when exactly eight values are given (an x,y pair per
                // corner); any other length leaves square corners.
                if (rads != null && rads.size == 8) {
                    setCornerRadii(rads)
                }
                if (borderColor != null) {
                    // The border width is a fixed 2 pixels, so it does not scale with screen
                    // density.
                    setStroke(2, Color.parseColor(borderColor))
                }
            }
        }

        /**
         * Plain filled rectangle used as the base for the bitmap builders below; each of them adds
         * bounds, corners and stroke to its own mutated copy.
         */
        private fun createBgDrawableItemTimetable(backgroundColor: String): GradientDrawable {
            return (getCacheGradient().mutate() as GradientDrawable).apply {
                setColor(Color.parseColor(backgroundColor))
            }
        }


        /**
         * Each CacheBm Vector is scanned linearly on every call and only grows, so returned
         * bitmaps are shared instances: a caller that recycles or draws into one affects every
         * later cache hit with the same key.
         */
        private val bm1Cache    = Vector<CacheBm1>()




        //drawableToBitmapFollowTextSize
        class CacheBm1(var drawable: Int, var sizeBitmapPx: Int, var bm: Bitmap?) {}
        /**
         * Returns the drawable resource scaled to a square sizeBitmapPx by sizeBitmapPx without
         * filtering, and caches the result by resource id and size.
         */
        fun drawableToBitmapFollowTextSize(context: Context, drawable: Int, sizeBitmapPx: Int): Bitmap {
            // An entry matches only when both the id and the exact pixel size are equal, so each
            // distinct text size adds another cached bitmap.
            bm1Cache.forEach {
                if (it.drawable == drawable && it.sizeBitmapPx == sizeBitmapPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            val bmOrigin = BitmapFactory.decodeResource(context.resources, drawable)
            // A resource that BitmapFactory cannot decode gives a null bmOrigin, and
            // createScaledBitmap then fails; a size of 0 or less also makes createScaledBitmap
            // throw.
            val bmNew = Bitmap.createScaledBitmap(bmOrigin, sizeBitmapPx, sizeBitmapPx, false)
            val cache = CacheBm1(drawable, sizeBitmapPx, bmNew)
            bm1Cache.add(cache)
            return cache.bm as Bitmap
        }

        //assetPictureToBitmapFollowTextSize

        private val bm2Cache    = Vector<CacheBm2>()

        class CacheBm2(var address: String, var sizeBitmapPx: Int, var bm: Bitmap?) {}
        /**
         * Loads an asset, scales it to a square and caches it; when sizeBitmapPx is 0 or less, the
         * square falls back to 200 px.
         */
        fun assetPictureToBitmapFollowTextSize(context: Context,  address: String, sizeBitmapPx: Int): Bitmap {
            // Every "webp" in the path is replaced with "png", so "symbol_3.webp" is loaded as
            // "symbol_3.png", and that png asset has to exist.
            val address = if (address.contains("webp")) address.replace("webp", "png") else address

            // The lookup uses the rewritten path and the requested size as given, so a request for
            // size 0 and a request for size 200 are cached separately even though both produce 200
            // px bitmaps.
            bm2Cache.forEach {
                if (it.address == address && it.sizeBitmapPx == sizeBitmapPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }

            val inputStream = context.assets?.open(address)
            val bmOrigin = inputStream.use { BitmapFactory.decodeStream(it) }
            val sizeTemp = if (sizeBitmapPx <= 0) 200 else sizeBitmapPx

            val bmNew = Bitmap.createScaledBitmap(bmOrigin, sizeTemp, sizeTemp, false)
            // Stores the original sizeBitmapPx, not sizeTemp, matching the key that the lookup
            // above compares.
            bm2Cache.add(CacheBm2(address, sizeBitmapPx, bmNew))
            return bmNew
        }

        //assetPictureToBitmapBackgroundContrast

        private val bm3Cache = Vector<CacheBm3>()
        class CacheBm3(var address: String, var widthPx: Int, var heightPx: Int, var hexContrast: String, var bm: Bitmap?) {}
        /**
         * Crops an asset to the target aspect ratio, scales it, rounds its corners, tints it with
         * hexContrast and returns the result halved in size, caching by path, size and tint.
         */
        fun assetPictureToBitmapBackgroundContrast(context: Context, address: String, widthPx: Int, heightPx: Int, hexContrast: String): Bitmap {
            bm3Cache.forEach {
                if (it.address == address && it.widthPx == widthPx && it.heightPx == heightPx && it.hexContrast == hexContrast && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            val bmOrigin = context.assets?.open(address).use { BitmapFactory.decodeStream(it) }
            // crop area (width, height) keeping the target aspect ratio
            val cropSize: Pair<Float,Float> = if ((widthPx.toFloat() / bmOrigin.width) - (heightPx.toFloat() / bmOrigin.height) >= 0) Pair(bmOrigin.width.toFloat(), heightPx.toFloat() * bmOrigin.width / widthPx) else Pair(widthPx.toFloat() * bmOrigin.height / heightPx, bmOrigin.height.toFloat())
            // The crop takes the full width or full height of the source: for a 1000x1000 asset
            // and a 400x200 target, 0.4 - 0.2 >= 0 keeps the full width and the crop is 1000x500
            // from the top-left corner. A size that truncates to 0 falls back to 200 wide or 100
            // high.
            val widthTemp = if (cropSize.first.toInt() <= 0) 200 else cropSize.first.toInt()
            val heightTemp = if (cropSize.second.toInt() <= 0) 100 else cropSize.second.toInt()
            // A non-positive target falls back to 200x100 for the scaling step.
            val widthTemp2 = if (widthPx <= 0) 200 else widthPx
            val heightTemp2 = if (heightPx <= 0) 100 else heightPx
            val bmAfterCrop = Bitmap.createBitmap(bmOrigin, 0, 0, widthTemp, heightTemp)
            // Targets with a side under 100 are drawn at double size before the halving at the
            // end: 80x60 becomes 160x120 here and 80x60 after halving, while 400x200 stays 400x200
            // here and ends as 200x100.
            val bmBeforeToRound = if (widthTemp2 < 100 || heightTemp2 < 100) Bitmap.createScaledBitmap(bmAfterCrop, widthTemp2 * 2, heightTemp2 * 2, true) else Bitmap.createScaledBitmap(bmAfterCrop, widthTemp2, heightTemp2, true)
            val output = Bitmap.createBitmap(
                bmBeforeToRound.width, bmBeforeToRound.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(output)

            // Any opaque color works for this mask pass; only its coverage matters, because SRC_IN
            // below replaces it with the bitmap's pixels.
            val color = -0xbdbdbe
            val paint = Paint()
            val rect = Rect(0, 0, bmBeforeToRound.width, bmBeforeToRound.height)
            val rectF = RectF(rect)
            paint.isAntiAlias = true
            // The canvas starts fully transparent, so the corners outside the rounded rectangle
            // remain transparent in the output.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            // Corner radius is 6 dp in real pixels, for example 12 px at density 2.0, drawn on the
            // full-size bitmap before it is halved.
            canvas.drawRoundRect(rectF, dpToPx(6f, context).toFloat(), dpToPx(6f, context).toFloat(), paint)
            // SRC_IN keeps bitmap pixels only where the rounded mask was drawn, which is what
            // clips the image to rounded corners.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bmBeforeToRound, rect, rect, paint)
            ///contrast filter

            val paintContrast = Paint()
            paintContrast.isAntiAlias = true
            // hexContrast is parsed by Color.parseColor, so an #AARRGGBB value with partial alpha
            // tints the image, while a fully opaque color hides it completely.
            paintContrast.color = Color.parseColor(hexContrast)
            canvas.drawRoundRect(rectF, dpToPx(6f, context).toFloat(), dpToPx(6f, context).toFloat(), paintContrast)

            Log.d("checkByteCountOutPut", "${output.byteCount}")
            // Halving both sides cuts the pixel count to a quarter; integer division rounds odd
            // sizes down, so 201x101 becomes 100x50.
            val bmScale = Bitmap.createScaledBitmap(output, output.width / 2,output.height / 2, true)
            // The key keeps the caller's widthPx and heightPx rather than the fallback sizes, so
            // it matches the next identical request.
            bm3Cache.add(CacheBm3(address, widthPx, heightPx, hexContrast, bmScale))
            return bmScale
        }

        //assetPictureToBitmapBackground
        private val bm4Cache    = Vector<CacheBm4>()
        class CacheBm4(var address: String, var widthPx: Int, var heightPx: Int, var bm: Bitmap?) {}
        /**
         * Same crop, scale and rounded-corner steps as the contrast variant, but with no tint and
         * no halving, so a 400x200 target is returned at 400x200 and an 80x60 target at 160x120.
         */
        fun assetPictureToBitmapBackground(context: Context, address: String, widthPx: Int, heightPx: Int): Bitmap {
            bm4Cache.forEach {
                if (it.address == address && it.widthPx == widthPx && it.heightPx == heightPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            val bmOrigin = context.assets?.open(address).use { BitmapFactory.decodeStream(it) }
            // Worked crop: a 1000x500 asset and a 300x300 target give 0.3 - 0.6 < 0, so the crop
            // is 500x500 (full height, width scaled to match).
            val cropSize: Pair<Float,Float> = if ((widthPx.toFloat() / bmOrigin.width) - (heightPx.toFloat() / bmOrigin.height) >= 0) Pair(bmOrigin.width.toFloat(), heightPx.toFloat() * bmOrigin.width / widthPx) else Pair(widthPx.toFloat() * bmOrigin.height / heightPx, bmOrigin.height.toFloat())
            val widthTemp = if (cropSize.first.toInt() <= 0) 200 else cropSize.first.toInt()
            val heightTemp = if (cropSize.second.toInt() <= 0) 100 else cropSize.second.toInt()
            val widthTemp2 = if (widthPx <= 0) 200 else widthPx
            val heightTemp2 = if (heightPx <= 0) 100 else heightPx

            // The crop always starts at the top-left corner, so any excess is cut from the right
            // or the bottom side of the source.
            val bmAfterCrop = Bitmap.createBitmap(bmOrigin, 0, 0, widthTemp, heightTemp)
            val bmBeforeToRound = if (widthTemp2 < 100 || heightTemp2 < 100) Bitmap.createScaledBitmap(bmAfterCrop, widthTemp2 * 2, heightTemp2 * 2, true) else Bitmap.createScaledBitmap(bmAfterCrop, widthTemp2, heightTemp2, true)
            Log.d("sizebitmap", "${widthTemp2}--${heightTemp2}--${address}")
            val output = Bitmap.createBitmap(
                bmBeforeToRound.width, bmBeforeToRound.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(output)

            val color = -0xbdbdbe
            val paint = Paint()
            val rect = Rect(0, 0, bmBeforeToRound.width, bmBeforeToRound.height)
            val rectF = RectF(rect)
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            canvas.drawRoundRect(rectF, dpToPx(6f, context).toFloat(), dpToPx(6f, context).toFloat(), paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bmBeforeToRound, rect, rect, paint)
            // The cached bitmap is returned at the doubled size for small targets, so callers
            // showing it in an 80x60 slot must scale it down.
            bm4Cache.add(CacheBm4(address, widthPx, heightPx, output))
            return output
        }

        //colorToBitmapRadiusBackgroundContrast
        private val bm5Cache    = Vector<CacheBm5>()
        class CacheBm5(var backgroundColor: String, var widthPx: Int, var heightPx: Int, var hexContrast: String, var bm: Bitmap?) {}
        /**
         * Draws a rounded rectangle in backgroundColor, covers it with a rounded rectangle in
         * hexContrast, then halves the result; both colors go through Color.parseColor.
         */
        fun colorToBitmapRadiusBackgroundContrast(context: Context, backgroundColor: String,  widthPx: Int, heightPx: Int, hexContrast: String): Bitmap {
            bm5Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.widthPx == widthPx && it.heightPx == heightPx &&  it.hexContrast == hexContrast && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            // A non-positive size falls back to 200x100 before drawing; there is no doubling step
            // here, so an 80x60 request comes back as 40x30.
            val widthTemp2 = if (widthPx <= 0) 200 else widthPx
            val heightTemp2 = if (heightPx <= 0) 100 else heightPx
            val output = Bitmap.createBitmap(
                widthTemp2, heightTemp2,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(output)

            val paint = Paint()
            val rect = Rect(0, 0, widthTemp2, heightTemp2)
            val rectF = RectF(rect)
            paint.isAntiAlias = true
            paint.color = Color.parseColor(backgroundColor)
            // The canvas is transparent until this draw, so only the rounded area carries color
            // and the corners stay clear.
            canvas.drawRoundRect(rectF, dpToPx(6f, context).toFloat(), dpToPx(6f, context).toFloat(), paint)
            ///contrast filter

            val paintContrast = Paint()
            paintContrast.isAntiAlias = true
            paintContrast.color = Color.parseColor(hexContrast)
            // Drawing the contrast color over the same shape tints the base color by its alpha; a
            // fully opaque contrast color replaces it.
            canvas.drawRoundRect(rectF, dpToPx(6f, context).toFloat(), dpToPx(6f, context).toFloat(), paintContrast)

            // Halving gives a 400x200 request a 200x100 bitmap, a quarter of the pixels.
            val bmScale = Bitmap.createScaledBitmap(output, output.width / 2,output.height / 2, true)
            bm5Cache.add(CacheBm5(backgroundColor, widthPx, heightPx, hexContrast, bmScale))
            return bmScale
        }

        //assetPictureRectangleToBitmapBackgroundContrast

        private val bm6Cache = Vector<CacheBm6>()
        class CacheBm6(var address: String, var widthPx: Int, var heightPx: Int, var hexContrast: String, var bm: Bitmap?) {}
        /**
         * Crops and scales an asset like the rounded variants, then fills the whole canvas with
         * hexContrast over it; there are no rounded corners, and the result is halved.
         */
        @Throws(IOException::class)
        fun assetPictureRectangleToBitmapBackgroundContrast(context: Context, address: String, widthPx: Int, heightPx: Int, hexContrast: String): Bitmap {
            // The cache is checked against the address as passed in, before the path rewrite
            // below.
            bm6Cache.forEach {
                if (it.address == address && it.widthPx == widthPx && it.heightPx == heightPx && it.hexContrast == hexContrast && it.bm != null) {
                    return it.bm as Bitmap
                }
            }

            val address = if (address.contains("travel_10.webp")) address.replace("travel_10.webp", "travel_10.webp") else if (address.contains("travel_13.webp")) address.replace("travel_13.webp", "travel_13.webp") else address
            val bmOrigin = context.assets?.open(address).use { BitmapFactory.decodeStream(it) }
            // Same aspect-ratio crop from the top-left corner as the other asset builders, with
            // 200x100 fallbacks for sizes that truncate to 0.
            val cropSize: Pair<Float,Float> = if ((widthPx.toFloat() / bmOrigin.width) - (heightPx.toFloat() / bmOrigin.height) >= 0) Pair(bmOrigin.width.toFloat(), heightPx.toFloat() * bmOrigin.width / widthPx) else Pair(widthPx.toFloat() * bmOrigin.height / heightPx, bmOrigin.height.toFloat())
            val widthTemp = if (cropSize.first.toInt() <= 0) 200 else cropSize.first.toInt()
            val heightTemp = if (cropSize.second.toInt() <= 0) 100 else cropSize.second.toInt()
            val widthTemp2 = if (widthPx <= 0) 200 else widthPx
            val heightTemp2 = if (heightPx <= 0) 100 else heightPx
            val bmAfterCrop = Bitmap.createBitmap(bmOrigin, 0, 0, widthTemp, heightTemp)
            val bmBeforeToRound = if (widthTemp2 < 100 || heightTemp2 < 100) Bitmap.createScaledBitmap(bmAfterCrop, widthTemp2 * 2, heightTemp2 * 2, true) else Bitmap.createScaledBitmap(bmAfterCrop, widthTemp2, heightTemp2, true)
            Log.d("sizebitmap", "${widthTemp2}--${heightTemp2}--${address}")
            val output = Bitmap.createBitmap(
                bmBeforeToRound.width, bmBeforeToRound.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(output)

            val paint = Paint()
            val rect = Rect(0, 0, bmBeforeToRound.width, bmBeforeToRound.height)
            paint.isAntiAlias = true
            // The bitmap is drawn with a fresh default Paint, and this tint paint is used only for
            // drawPaint, which covers every pixel, so the tint's alpha decides how much of the
            // image shows through.
            paint.color = Color.parseColor(hexContrast)
            canvas.drawBitmap(bmBeforeToRound, rect, rect, Paint())
            canvas.drawPaint(paint)
            // Halving means the small-target doubling above brings an 80x60 request back to 80x60,
            // while larger targets come back at half size.
            val bmScale = Bitmap.createScaledBitmap(output, output.width / 2,output.height / 2, true)
            bm6Cache.add(CacheBm6(address, widthPx, heightPx, hexContrast, bmScale))
            return bmScale
        }

        //colorRectangleToBitmapBackgroundContrast

        private val bm7Cache    = Vector<CacheBm7>()
        class CacheBm7(var colorBackground: String, var widthPx: Int, var heightPx: Int, var hexContrast: String, var bm: Bitmap?) {}

        /**
         * Fills a full rectangle with colorBackground and then with hexContrast at the requested
         * size; this variant has no rounding and no halving, and non-positive sizes fall back to
         * 200x100.
         */
        fun colorRectangleToBitmapBackgroundContrast(context: Context, colorBackground: String, widthPx: Int, heightPx: Int, hexContrast: String): Bitmap {
            bm7Cache.forEach {
                if (it.colorBackground == colorBackground && it.widthPx == widthPx && it.heightPx == heightPx && it.hexContrast == hexContrast && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            val widthTemp2 = if (widthPx <= 0) 200 else widthPx
            val heightTemp2 = if (heightPx <= 0) 100 else heightPx
            val bm = Bitmap.createBitmap(
                widthTemp2, heightTemp2,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bm)

            val paintColor = Paint().apply {
                isAntiAlias = true
                color = Color.parseColor(colorBackground)
            }
            canvas.drawPaint(paintColor)

            val paintContrast = Paint().apply {
                isAntiAlias = true
                color = Color.parseColor(hexContrast)
            }
            // drawPaint covers the whole canvas, so an opaque hexContrast hides colorBackground
            // entirely, while a translucent one blends over it.
            canvas.drawPaint(paintContrast)

            // The key stores the requested sizes, so widthPx 0 and widthPx 200 produce identical
            // bitmaps under separate cache entries.
            bm7Cache.add(CacheBm7(colorBackground, widthPx, heightPx, hexContrast, bm))
            return bm
        }

        //createBitmapBackgroundTimetable

        private val bm8Cache = Vector<CacheBm8>()
        class CacheBm8(var backgroundColor: String, var widthPx: Int, var heightPx: Int, var bm: Bitmap?) {}

        /**
         * Draws a rounded rectangle in backgroundColor, caching by color and size; it takes no
         * Context, and its corner radius is in pixels derived from the size rather than from dp.
         */
        fun createBitmapBackgroundTimetable(backgroundColor: String, widthPx: Int, heightPx: Int): Bitmap {
            bm8Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.widthPx == widthPx && it.heightPx == heightPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            val widthTemp = if (widthPx <= 0) 200 else widthPx
            val heightTemp = if (heightPx <= 0) 100 else heightPx
            val output = Bitmap.createBitmap(
                widthTemp,
                heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                // The radius is the shorter requested side divided by 20, for example 10 px for
                // 400x200; it uses the raw arguments, so a 0 side gives square corners even though
                // the bitmap falls back to 200x100.
                val radius = Math.min(widthPx, heightPx) / 20f
                setBounds(0, 0, canvas.width, canvas.height)
                // Setting cornerRadius after setBounds still applies, because GradientDrawable
                // reads the radius when it draws.
                cornerRadius = radius
            }
            drawable.draw(canvas)
            bm8Cache.add(CacheBm8(backgroundColor, widthPx, heightPx, output))
            return output
        }

        //createBitmapRectangleRadiusBorder

        private val bm9Cache = Vector<CacheBm9>()
        class CacheBm9(var backgroundColor: String, var sizeText: Float, var borderColor: String, var widthPx: Int, var bm: Bitmap?) {}

        /**
         * Builds a bordered, lightly rounded bar whose height is at least 24 dp; the cache field
         * named sizeText holds heightPx.
         */
        fun createBitmapRectangleRadiusBorder(context: Context, backgroundColor: String, heightPx: Float, borderColor: String, widthPx: Int): Bitmap {
            bm9Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.sizeText == heightPx && it.borderColor == borderColor && it.widthPx == widthPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            // At density 2.0, 24 dp is 48 px, so a requested height of 30 gives a 48 px bitmap and
            // a height of 60 keeps 60.
            val height = if (heightPx.toInt() < dpToPx(24f, context)) dpToPx(24f, context) else heightPx.toInt()
            val widthTemp = if (widthPx <= 0) 200 else widthPx
            val heightTemp = if (height <= 0) 100 else height
            val output = Bitmap.createBitmap(
                widthTemp,
                heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                setBounds(0, 0, canvas.width, canvas.height)
                // The 3 dp corner radius and the fixed 2 px border below give a thin outline whose
                // corners scale with density while its stroke does not.
                cornerRadius = dpToPx(3f, context).toFloat()
                setStroke(2, Color.parseColor(borderColor))
            }
            drawable.draw(canvas)
            bm9Cache.add(CacheBm9(backgroundColor, heightPx, borderColor, widthPx, output))
            return output
        }


        //createBitmapBackgroundRadiusResize

        private val bm10Cache = Vector<CacheBm10>()
        class CacheBm10(var backgroundColor: String, var widthPx: Int, var heightPx: Int, var bm: Bitmap?) {}

        /**
         * Draws a rounded rectangle shrunk to fit the stored byte budget and caches it under the
         * requested size, so the bitmap that comes back can be smaller than widthPx by heightPx.
         */
        fun createBitmapBackgroundRadiusResize(context: Context, backgroundColor: String, widthPx: Int, heightPx: Int): Bitmap {
            bm10Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.widthPx == widthPx && it.heightPx == heightPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }

            //create bitmap
            val maxSizeBytes = context.getSharedPreferences(KEY_SFR, Context.MODE_PRIVATE).getLong(KEY_SFR_MAX_SIZE_BITMAP_WIDGET, 100000L)
            // The estimate is 16 bytes per pixel, computed in Int before the conversion to Long.
            val realSizeBytes: Long = (widthPx * heightPx * 16).toLong()
            // Each side is divided by the square root of the rounded-up overshoot ratio: 500x400
            // gives 3,200,000 against the default 100,000, a ratio of 32, sqrt about 5.66, so the
            // bitmap is 88x70.
            val widthTemp = if (realSizeBytes > maxSizeBytes) (widthPx / sqrt(ceil(realSizeBytes.toDouble() / maxSizeBytes))).toInt() else widthPx
            val heightTemp = if (realSizeBytes > maxSizeBytes) (heightPx / sqrt(ceil(realSizeBytes.toDouble() / maxSizeBytes))).toInt() else heightPx

            // A side that shrinks to 0 falls back to 200 wide or 100 high, so very small budgets
            // can return a bitmap larger than the scaled size.
            val output = Bitmap.createBitmap(
                if (widthTemp <= 0) 200 else widthTemp,
                if (heightTemp <= 0) 100 else heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                setBounds(0, 0, canvas.width, canvas.height)
                // The radius is 6 dp in real pixels even after shrinking, so the corners look
                // proportionally larger on a reduced bitmap.
                cornerRadius = dpToPx(6f, context).toFloat()
            }
            drawable.draw(canvas)
            Log.d("testCircle", "true")
            Log.d("width-heigh", "    ${output.byteCount}")
            //-----------create bitmap-----------//

            bm10Cache.add(CacheBm10(backgroundColor, widthPx, heightPx, output))
            return output
        }

        //resizeBitmapForWidget
        fun resizeBitmapForWidget(context: Context, bitmap: Bitmap): Bitmap {
            // Shrinks a bitmap whose byteCount reaches the stored limit, which defaults to 100
            // bytes when unset; a bitmap under the limit is returned as the same object.
            val maxByte = context.getSharedPreferences(KEY_SFR, Context.MODE_PRIVATE).getLong(
                KEY_SFR_MAX_SIZE_BITMAP_WIDGET, 100L)
            Log.d("bitmap.byteCount", "    ${bitmap.byteCount} + sizemax: $maxByte")
            if (bitmap.byteCount >= maxByte) {
                // Both sides are divided by byteCount × 1.5 / limit: a 400x250 ARGB bitmap
                // (400,000 bytes) against 100,000 gives scale 6.0 and a 66x41 result, far below
                // the limit because the byte count falls with the square of the scale.
                val scale: Double = (bitmap.byteCount * 1.5) / maxByte
                val bitmapBuffer = Bitmap.createScaledBitmap(bitmap, (bitmap.width / scale).toInt(), (bitmap.height / scale).toInt(), true)
                Log.d("bitmap.byteCount", "    ${bitmapBuffer.byteCount} scale")
                return bitmapBuffer
            } else {
                Log.d("bitmap.byteCount", "    ${bitmap.byteCount} original")
                return bitmap
            }
        }

        //createBitmapBackgroundContentNoteList

        private val bm11Cache = Vector<CacheBm11>()
        class CacheBm11(var backgroundColor: String,
                        var borderColor: String,
                        var widthPx: Int, var heightPx: Int,
                        var bm: Bitmap?) {}

        /**
         * Draws a rounded, 4 px bordered rectangle within the stored byte budget (default 50000),
         * halves it, and caches by both colors and the requested size.
         */
        fun createBitmapBackgroundContentNoteList(context: Context, backgroundColor: String, borderColor: String, widthPx: Int, heightPx: Int): Bitmap {
            Log.d("checkLogContentBackground", "${backgroundColor} -- ${widthPx}-- ${heightPx}")
            bm11Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.borderColor == borderColor && it.widthPx == widthPx && it.heightPx == heightPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }

            //create bitmap
            val maxSizeBytes = context.getSharedPreferences(KEY_SFR, Context.MODE_PRIVATE).getLong(KEY_SFR_MAX_SIZE_BITMAP_WIDGET, 50000L)
            // Worked case: 200x100 gives 320,000 against 50,000, a ratio of 6.4 rounded up to 7,
            // sqrt about 2.65, so the bitmap is 75x37 and then halves to 37x18.
            val realSizeBytes: Long = (widthPx * heightPx * 16).toLong()
            val widthTemp = if (realSizeBytes > maxSizeBytes) (widthPx / sqrt(ceil(realSizeBytes.toDouble() / maxSizeBytes))).toInt() else widthPx
            val heightTemp = if (realSizeBytes > maxSizeBytes) (heightPx / sqrt(ceil(realSizeBytes.toDouble() / maxSizeBytes))).toInt() else heightPx

            val output = Bitmap.createBitmap(
                if (widthTemp <= 0) 200 else widthTemp,
                if (heightTemp <= 0) 100 else heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)

            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                setBounds(0, 0, canvas.width, canvas.height)
                // The radius uses TypedValue directly, so 6 dp at density 2.0 is 12.0 px without
                // truncation to Int.
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    context.resources.displayMetrics
                )
                setCornerRadii(floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius))
                // The 4 px border is drawn before the halving below, so it ends up about 2 px wide
                // in the returned bitmap.
                setStroke(4, Color.parseColor(borderColor))
            }
            drawable.draw(canvas)
            //-----------create bitmap-----------//
            val bmScale = Bitmap.createScaledBitmap(output, output.width / 2,output.height / 2, true)
            // Caching by the requested size means repeated calls skip both the preference read and
            // the shrink math.
            bm11Cache.add(CacheBm11(backgroundColor, borderColor, widthPx, heightPx, bmScale))
            return bmScale
        }

        //createBitmapRectangleRadiusBorderTop

        class CacheBm12(var backgroundColor: String, var sizeText: Float, var borderColor: String, var widthPx: Int, var bm: Bitmap?) {}

        private val bm12Cache = Vector<CacheBm12>()

        /**
         * Builds a bar of at least 24 dp height with the two top corners rounded by
         * radiusTopBottom and a 1 dp border; the cache key stores heightPx in the field named
         * sizeText.
         */
        fun createBitmapRectangleRadiusBorderTop(context: Context, backgroundColor: String, heightPx: Float, borderColor: String, widthPx: Int): Bitmap {
            bm12Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.sizeText == heightPx && it.borderColor == borderColor && it.widthPx == widthPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            Utils.LogD("checkRounder: $radiusTopBottom")
            // The first call from this builder or its bottom counterpart fixes the shared radius
            // at 6 dp for that context's density; later calls keep that value.
            if (radiusTopBottom == 0f) radiusTopBottom = dpToPx(6f, context).toFloat()
            val height = if (heightPx.toInt() < dpToPx(24f, context)) dpToPx(24f, context) else heightPx.toInt()
            val widthTemp = if (widthPx <= 0) 200 else widthPx
            val heightTemp = if (height <= 0) 100 else height
            val output = Bitmap.createBitmap(
                widthTemp,
                heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                setBounds(0, 0, canvas.width, canvas.height)
                // Radii order is top-left, top-right, bottom-right, bottom-left as x,y pairs, so
                // only the first four values round the top edge.
                setCornerRadii(floatArrayOf(radiusTopBottom, radiusTopBottom, radiusTopBottom, radiusTopBottom, 0f, 0f, 0f, 0f))
                // The border width is 1 dp converted to whole pixels, for example 2 px at density
                // 2.0.
                setStroke(dpToPx(1f, context), Color.parseColor(borderColor))
            }
            drawable.draw(canvas)
            bm12Cache.add(CacheBm12(backgroundColor, heightPx, borderColor, widthPx, output))
            return output
        }

        //createBitmapRectangleRadiusBorderBottom
        class CacheBm13(var backgroundColor: String, var sizeText: Float, var borderColor: String, var widthDp: Int, var bm: Bitmap?) {}

        private val bm13Cache = Vector<CacheBm13>()

        /**
         * Mirror of the top variant with the bottom corners rounded; widthDp is used directly as
         * the pixel width, with no conversion.
         */
        fun createBitmapRectangleRadiusBorderBottom(context: Context, backgroundColor: String, heightPx: Float, borderColor: String, widthDp: Int): Bitmap {
            bm13Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.sizeText == heightPx && it.borderColor == borderColor && it.widthDp == widthDp && it.bm != null) {
                    return it.bm as Bitmap
                }
            }
            if (radiusTopBottom == 0f) radiusTopBottom = dpToPx(6f, context).toFloat()
            val height = if (heightPx.toInt() < dpToPx(24f, context)) dpToPx(24f, context) else heightPx.toInt()
            // A non-positive widthDp falls back to 200 px and a non-positive height to 100,
            // matching the top variant so the two can stack.
            val widthTemp = if (widthDp <= 0) 200 else widthDp
            val heightTemp = if (height <= 0) 100 else height
            val output = Bitmap.createBitmap(
                widthTemp,
                heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                setBounds(0, 0, canvas.width, canvas.height)
                // Zeros for the first two corners and the shared radius for bottom-right and
                // bottom-left round only the lower edge.
                setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, radiusTopBottom, radiusTopBottom, radiusTopBottom, radiusTopBottom))
                setStroke(dpToPx(1f, context), Color.parseColor(borderColor))
            }
            drawable.draw(canvas)
            bm13Cache.add(CacheBm13(backgroundColor, heightPx, borderColor, widthDp, output))
            return output
        }

        //createBitmapDrawable
        fun createBitmapDrawable(drawable: Drawable?, context: Context): Drawable {
            // drawable must be a BitmapDrawable; null or any other type throws at this cast. The
            // returned drawable wraps the same Bitmap object, with density taken from context's
            // resources.
            val bitmap = (drawable as BitmapDrawable).bitmap
            return BitmapDrawable(context.resources, bitmap)
        }
        //createBitmapRectangle
        class CacheBm14(var backgroundColor: String, var sizeText: Float, var borderColor: String, var widthDp: Int, var bm: Bitmap?) {}

        private val bm14Cache = Vector<CacheBm14>()

        /**
         * Draws a square-cornered filled rectangle with a 1 dp border and a height of at least 24
         * dp, caching under widthPx in the field named widthDp.
         */
        fun createBitmapRectangle(context: Context, backgroundColor: String, heightPx: Float, borderColor: String, widthPx: Int): Bitmap {
            bm14Cache.forEach {
                if (it.backgroundColor == backgroundColor && it.sizeText == heightPx && it.borderColor == borderColor && it.widthDp == widthPx && it.bm != null) {
                    return it.bm as Bitmap
                }
            }

            val height = if (heightPx.toInt() < dpToPx(24f, context)) dpToPx(24f, context) else heightPx.toInt()
            val widthTemp = if (widthPx <= 0) 200 else widthPx
            // The non-positive height fallback is 140 here, unlike the 100 used by the other bar
            // builders.
            val heightTemp = if (height <= 0) 140 else height
            val output = Bitmap.createBitmap(
                widthTemp,
                heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            val drawable = createBgDrawableItemTimetable(backgroundColor).apply {
                setBounds(0, 0, canvas.width, canvas.height)
                setStroke(dpToPx(1f, context), Color.parseColor(borderColor))
            }
            drawable.draw(canvas)
            bm14Cache.add(CacheBm14(backgroundColor, heightPx, borderColor, widthPx, output))
            return output
        }

        //resizeImage
        class CacheBm15(var width: Int, var drawablePicture: Int, var bm: Bitmap?) {}

        private val bm15Cache = Vector<CacheBm15>()

        /**
         * Renders a drawable resource into a bitmap at width by two thirds of width, stretched to
         * fill it, and caches by width and resource id.
         */
        fun resizeImage(context: Context, width: Int, drawablePicture: Int): Bitmap {
            bm15Cache.forEach {
                if (it.width == width && it.drawablePicture == drawablePicture && it.bm != null) {
                    return it.bm as Bitmap
                }
            }

            // Integer math: width 300 gives height 200, and width 1 gives 0, which falls back to
            // 140, producing a 1x140 bitmap.
            val height = width * 2 / 3
            val widthTemp = if (width <= 0) 200 else width
            val heightTemp = if (height <= 0) 140 else height
            val output = Bitmap.createBitmap(
                widthTemp,
                heightTemp,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(output)
            // If the resource does not resolve to a drawable, the bitmap stays transparent and is
            // still cached under this key.
            val drawable : Drawable? = ContextCompat.getDrawable(context, drawablePicture)
            drawable?.apply {
                setBounds(0, 0, canvas.width, canvas.height)
            }
            drawable?.draw(canvas)
            bm15Cache.add(CacheBm15(width, drawablePicture, output))
            return output
        }

        /**
         *
         * Exchange Unit
         *
         * */
        //dp To px
        fun dpToPx(dp: Float): Int {
            // Multiplies by dpScale and truncates: 1.7 dp at scale 1.5 gives 2.55 and returns 2.
            Utils.LogD("check rotation scale: $dpScale")
            return (dp * dpScale).toInt()
        }

        /**
         * Uses spScale the same way, so the result stays at the raw sp value until spScale is
         * assigned.
         */
        fun spToPx(sp: Float): Int {
            return (sp * spScale).toInt()
        }

        /**
         * Uses the context's real display metrics and truncates toward zero, for example 6 dp at
         * density 2.625 gives 15.75 and returns 15.
         */
        fun dpToPx(dp: Float, context: Context): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Applies the font scale through the display metrics, so the result changes when the
         * user's text size setting changes.
         */
        fun spToPx(sp: Float, context: Context): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Converts dp to pixels, then divides by scaledDensity: at density 2.0 with scaledDensity
         * 2.4, 10 dp gives 20 px and then 8 sp after truncation.
         */
        fun dpToSp(dp: Float, context: Context): Int {
            return (dpToPx(dp, context) / context.resources.displayMetrics.scaledDensity).toInt()
        }

        /**
         * The reverse path: sp to pixels through scaledDensity, then divided by density and
         * truncated.
         */
        fun spToDp(sp: Float, context: Context): Int {
            return (spToPx(sp, context) / context.resources.displayMetrics.density).toInt()
        }

        // The address isOnline pings; runs and tests point it at this machine.
        var pingAddress: String = "8.8.8.8"

        /**
         *
         * check online
         *
         * */
        @Suppress("DEPRECATION")
        fun isOnline(): Boolean {
            // Reports whether one ping to pingAddress gets a reply; waitFor blocks the calling
            // thread until the ping process exits.
            val runtime = Runtime.getRuntime()
            try {
                // The command runs as an external process with a count of one packet; ping exits
                // with 0 only when a reply comes back.
                val ipProcess = runtime.exec("/system/bin/ping -c 1 $pingAddress")
                // IOException from exec and InterruptedException from waitFor both end in the
                // false return below.
                val exitValue = ipProcess.waitFor()
                return exitValue == 0
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return false
        }

        /**
         *
         * Billing Client
         *
         * */

        fun checkPurchased(context: Context, callback: (Boolean) -> Unit) {
            //check local before
            callback.invoke(checkVipOff(context))
            // The callback has already received the locally stored result before this client is
            // built; the same callback is handed to the connection listener along with a fresh
            // BooleanRef.
            val client = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(NoOpPurchasesUpdatedListener())
                .build()
            // startConnection is asynchronous, so this method returns before the billing service
            // responds.
            client.startConnection(VipBillingClientStateListener(client, Ref.BooleanRef(), callback, context))

        }

        /**
         * Decides locally from the KEY_SHF preferences whether a purchase is still active by
         * adding the product's period to the stored purchase time and comparing the result with
         * now.
         */
        private fun checkVipOff(context: Context): Boolean {
            val sharedPrefs = context.getSharedPreferences(KEY_SHF, Context.MODE_PRIVATE)
            val typeVip = sharedPrefs.getString(KEY_TYPE_VIP, "")
            // A missing purchase time reads as 0 (the epoch), so a subscription type without a
            // time always evaluates as expired.
            val timePurchase = sharedPrefs.getLong(KEY_TIME_SUB, 0)
            val calNow = Calendar.getInstance()
            val calPurchase = Calendar.getInstance().apply {
                timeInMillis = timePurchase
            }
            // The type string must equal one of the product ids exactly; a missing or unknown type
            // reaches else and returns false.
            when (typeVip) {
                VIP_MONTHLY -> {
                    calPurchase.add(Calendar.MONTH, 1)
                    return if (calPurchase.timeInMillis - calNow.timeInMillis > 0) true else false
                }

                VIP_3_MONTHS -> {
                    calPurchase.add(Calendar.MONTH, 3)
                    return if (calPurchase.timeInMillis - calNow.timeInMillis > 0) true else false
                }

                VIP_YEARLY -> {
                    calPurchase.add(Calendar.YEAR, 1)
                    return if (calPurchase.timeInMillis - calNow.timeInMillis > 0) true else false
                }

                // The permanent product returns true regardless of the stored time.
                VIP_IN_APP -> {
                    return true
                }

                else -> return false
            }
        }

        /**
         * Makes the status bar transparent and the navigation bar the main background color, then
         * clears the light-bar appearance so the system icons draw light; nothing happens if
         * either argument is null.
         */
        fun setVipTheme(activity: Activity?, context: Context?) {
            activity?.run {
                if (context != null) {
                    window.statusBarColor = Color.TRANSPARENT
                    window?.navigationBarColor = ContextCompat.getColor(context, R.color.backgroundMain)

                    // From Android 11 on, setSystemBarsAppearance(0, mask) clears only the masked
                    // flag; older versions go through the deprecated systemUiVisibility path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.decorView.windowInsetsController?.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                        window.decorView.windowInsetsController?.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        // Assigning systemUiVisibility replaces the whole flag set, so leaving out
                        // the LIGHT flags clears them and keeps the layout drawing behind the
                        // system bars.
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                }
            }
        }

        /**
         * Paints both bars with the main background color and turns on light-bar appearance so the
         * system icons draw dark.
         */
        fun setLightTheme(activity: Activity?, context: Context?) {
            activity?.run {
                if (context != null) {
                    this.window.statusBarColor = ContextCompat.getColor(context, R.color.backgroundMain)
                    this.window.navigationBarColor = ContextCompat.getColor(context, R.color.backgroundMain)

                    // Passing the same flag as value and mask sets that one appearance bit and
                    // leaves the others unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.decorView.windowInsetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )

                        window.decorView.windowInsetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        // Sets both LIGHT flags together with the stable fullscreen layout flags;
                        // the LIGHT_NAVIGATION_BAR flag only takes effect from API 26.
                        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }
                }
            }
        }

        /**
         * Paints both bars with the night background color and clears light appearance, like the
         * VIP theme but with opaque bars.
         */
        fun setDarkTheme(activity: Activity?, context: Context?) {
            activity?.run {
                // Inside context?.run, this refers to the context used for colors, while window
                // still comes from the enclosing activity.
                context?.run {
                    window?.navigationBarColor = ContextCompat.getColor(this, R.color.backgroundNight)
                    window?.statusBarColor = ContextCompat.getColor(this, R.color.backgroundNight)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.decorView.windowInsetsController?.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                        window.decorView.windowInsetsController?.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                }
            }
        }


        /**
         * Opens a dialog listing VIP details in a snapping horizontal pager. It first scrolls to
         * positionFun, lights the indicator view that matches the selected page, and calls
         * callbackAction only when OK is tapped.
         */
        fun dialogGoToVIP(context: Context, widthScreen: Int, positionFun: Int, callbackAction: () -> Unit) {
            val dialogCode = Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                setContentView(R.layout.dialog_to_vip)
                // The dialog takes 90 percent of widthScreen; at 1080 px that is 972 px.
                window?.setLayout((widthScreen * 0.9).toInt(), WRAP_CONTENT)
            }
            val recyclerView = dialogCode.findViewById<RecyclerView>(R.id.rlv_detail_vip)
            val tvCancel = dialogCode.findViewById<TextView>(R.id.txt_cancel)
            val tvOk = dialogCode.findViewById<TextView>(R.id.txt_ok)
            val view1 = dialogCode.findViewById<View>(R.id.view_1)
            val view2 = dialogCode.findViewById<View>(R.id.view_2)
            val view3 = dialogCode.findViewById<View>(R.id.view_3)
            val view4 = dialogCode.findViewById<View>(R.id.view_4)
            val snapHelper: SnapHelper = LinearSnapHelper()
            //init view pager
            val snappingLayoutManager = SliderLayoutManagerViewPager(context)
                .apply {
                    setCallback(object : SliderLayoutManagerViewPager.OnItemSelectedListener {
                        override fun onItemSelected(layoutPosition: Int) {
                            // mark the page indicator of the selected item
                            view1.isSelected = layoutPosition == 0
                            view2.isSelected = layoutPosition == 1
                            view3.isSelected = layoutPosition == 2
                            view4.isSelected = layoutPosition == 3
                        }
                    })
                }

            recyclerView.apply {
                layoutManager = snappingLayoutManager
                // Items get the dialog width minus 48 dp, so at 1080 px and density 2.0 each item
                // is 972 - 96 = 876 px wide.
                adapter = DetailsVipDialogAdapter(context, (widthScreen * 0.9).toInt() - dpToPx(48f, context))
            }
            // Attaching the snap helper before the scroll lets the pager settle on a whole item at
            // positionFun.
            snapHelper.attachToRecyclerView(recyclerView)
            recyclerView.smoothScrollToPosition(positionFun)

            tvCancel.setOnClickListener {
                dialogCode.dismiss()
            }

            // The callback runs before dismiss, so it still sees the dialog as showing.
            tvOk.setOnClickListener {
                callbackAction.invoke()
                dialogCode.dismiss()
            }

            dialogCode.show()
        }

        fun isFirstInstallMoreTwoDay(context: Context, timeMillisecond: Long): Boolean {
            return try {
                // Compares timeMillisecond with the install time against two days in milliseconds
                // (172,800,000, which fits in Int); if the package info cannot be read, it returns
                // true.
                val firstInstallTime: Long = context.packageManager.getPackageInfo(
                    context.packageName, 0
                ).firstInstallTime
                Log.d("isFirstInstallMoreThreeDay", firstInstallTime.toString())
                (timeMillisecond - firstInstallTime) > (86400 * 1000 * 2)
            } catch (e: NameNotFoundException) {
                e.printStackTrace()
                true
            }
        }

        /**
         * Shows a notice dialog whose button opens a tutorial video and then closes the dialog.
         */
        fun dialogTutorialPin(context: Context, widthScreen: Int) {
            val dialog = Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_notice_not_support_pin)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout((widthScreen * 0.9).toInt(), WRAP_CONTENT)
            }
            val btnOk = dialog.findViewById<TextView>(R.id.txt_open_video_tutorial)

            btnOk.setOnClickListener {
                // The YouTube app scheme is tried first; ActivityNotFoundException falls back to
                // the web URL, and a failure of that second start is not caught here.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "exampleVid01")))
                } catch (ex: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + "exampleVid01")))
                }
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         * Draws the view into a new ARGB_8888 bitmap and shrinks it when it exceeds half the
         * stored size limit; the view needs to be laid out, because createBitmap throws for a
         * width or height of 0.
         */
        fun viewToBitmap(view: View, context: Context): Bitmap {
            val bm = Bitmap.createBitmap(
                view.width,
                view.height,
                Bitmap.Config.ARGB_8888
            )
            view.draw(Canvas(bm))
            // With no stored value, the limit is 2,073,600 / 2 = 1,036,800 bytes;
            // getSharedPreferences also fills the cached handle as a side effect.
            val sizeMax: Long = getSharedPreferences(context).getLong(KEY_SFR_MAX_SIZE_BITMAP_WIDGET, 2073600L) / 2
            if (bm.byteCount > sizeMax) {
                // The rate targets half of sizeMax: a 1080x1920 view gives sqrt(1,036,800 /
                // 16,588,800) = 0.25, so the bitmap becomes 270x480, about 518 KB.
                val rate = sqrt(sizeMax / (view.width * view.height * 8.toDouble()))
                val bmResize = Bitmap.createScaledBitmap(bm, (bm.width * rate).toInt(), (bm.height * rate).toInt(), true)
                return bmResize
            } else return bm
        }

        /**
         * Writes the bitmap as PNG (the quality value does not matter for PNG) into the app's
         * external pictures directory under name, replacing any existing file, and returns the
         * file, or null when an IOException occurs.
         */
        fun saveBitmapToJPG(context: Context, bitmap: Bitmap, name: String): File? {
            val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val imageFile = File(storageDir, name)
            try {
                //delete if exist before
                if (imageFile.exists()) imageFile.delete()
                val out = FileOutputStream(imageFile)
                // Compression completes before flush and close, so the returned File is complete
                // when this method returns normally.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                Utils.LogD("CheckLogxx: 2")
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return imageFile
        }

        /**
         * Reads back a file written by saveBitmapToJPG under the same name; decodeFile returns
         * null for a missing or undecodable file rather than throwing.
         */
        fun getBitmapFromFile(context: Context, name: String): Bitmap?{
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)
            return try {
                BitmapFactory.decodeFile(file.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        //////// getData for note
        fun getSharedPreferences(context: Context) : SharedPreferences {
            // Opens the KEY_SFR preferences once and keeps the handle; the context passed on later
            // calls is ignored.
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(KEY_SFR, Context.MODE_PRIVATE)
            }
            return sharedPreferences!!
        }

        /**
         * Unlike getSharedPreferences, this always reopens the file and overwrites the cached
         * handle; either call must come before the setData* writers.
         */
        fun configSaveData(context: Context){
            sharedPreferences = context.getSharedPreferences(KEY_SFR, Context.MODE_PRIVATE)
        }
        /**
         * Each writer commits asynchronously through apply and does nothing while
         * sharedPreferences is still null.
         */
        fun setDataString(data: String, key: String) {
            sharedPreferences?.edit()?.putString(key, data)?.apply()
        }

        fun setDataBool(data: Boolean, key: String) {
            sharedPreferences?.edit()?.putBoolean(key, data)?.apply()
        }

        fun setDataFloat(data: Float, key: String) {
            sharedPreferences?.edit()?.putFloat(key, data)?.apply()
        }

        fun setDataLong(data: Long, key: String) {
            sharedPreferences?.edit()?.putLong(key, data)?.apply()
        }

    }

    /**
     * Four cell kinds, compared by identity.
     */
    enum class TypeCellTimeTable {
        BORDER,
        BORDER_TOP,
        RECTANGLE,
        BODER_BOTTOM
    }
}
