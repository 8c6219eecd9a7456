package com.solladex.notebook.ui.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.ui.fragments.bts.BackgroundBTSFragment
import com.solladex.notebook.ui.fragments.bts.BackgroundContrastFragment
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {

	companion object {
		/**
		 * The companion object shares this status across every TimetableFragment instance and
		 * keeps it past any single fragment's lifetime.
		 */
		private var noteStatusToSave = 1
	}


	private lateinit var imgBgNote: ImageView
	private lateinit var layoutNoteContent: RelativeLayout
	private lateinit var tvHeader: TextView
	private lateinit var timetableAdapter: TimetableAdapter
	private lateinit var checkBoxAll: CheckBox

	internal lateinit var viewBlur: View
	private lateinit var layoutTitleCustomCell: RelativeLayout
	private lateinit var layoutActionCustomCell: LinearLayout

	private lateinit var tvHeaderCreate: TextView
	private lateinit var imgBgCreate: ImageView
	private lateinit var viewContrastCreate: View
	private lateinit var viewContrast: View
	private lateinit var imgSave: ImageView

	private var widthNote = 0
	private var heightNote = 0

	private var actionSetColor = 6
	private var borderColor = "#FF000000"
	private var hexColorContrast = "#00FFFFFF"
	private var typeBackground = 2
	private var backgroundContent = "basic/cute/cute_free_6.webp"
	private var itemHeader = TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)
	private lateinit var arrayListTimetable: ArrayList<TimetableColumn>


	internal var columnCount = 3 // Number of timetable columns


	override fun onStop() {
		super.onStop()
	}

	/**
	 * Clears every cell's isCustom flag so the selection starts empty, matching the unchecked
	 * select-all box.
	 */
	private fun actionCustomColorCell(actionSetColor: Int) {
		this.actionSetColor = actionSetColor
		layoutTitleCustomCell.visibility = View.VISIBLE
		for (i in arrayListTimetable.indices) {
			for (j in arrayListTimetable[i].listTimetableItem.indices) {
				arrayListTimetable[i].listTimetableItem[j].isCustom = false
			}
		}
		// Content sits at elevation 10, above the blur layer at 8, so the cells stay visible and
		// tappable over it.
		layoutNoteContent.elevation = 10F
		viewBlur.visibility = View.VISIBLE
		viewBlur.elevation = 8F
		layoutActionCustomCell.visibility = View.VISIBLE
		timetableAdapter.customType = true
		checkBoxAll.isChecked = false
		timetableAdapter.notifyDataSetChanged()
		context?.let {
			activity?.window?.apply {
				statusBarColor = ContextCompat.getColor(it, R.color.statusBarBlur)
			}
		}
		// Hides an expanded bottom sheet so it does not cover the cell selection.
		if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
		}
	}


	/**
	 * The action code goes into the sheet's arguments. eventColorObject branches on the same
	 * codes.
	 */
	override fun eventCustomObject(action: Int) {
		when (action) {
			1 -> {
				val colorBottomSheetFragment = CustomColorFragment()
				val bundle = Bundle()
				bundle.putInt("KEY_ARGUMENT_ACTION", action)
				bundle.putString("KEY_ARGUMENT_HEX_COLOR", itemHeader.textColor)
				bundle.putString("KEY_ARGUMENT_TITLE", getString(R.string.titleTextColor))
				colorBottomSheetFragment.arguments = bundle
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_container_bts, colorBottomSheetFragment).commit()
			}
			8 -> actionCustomColorCell(8)
			9 -> actionCustomColorCell(9)
			10 -> {
				val customColorFragment = CustomColorFragment()
				val bundle = Bundle()
				bundle.putInt("KEY_ARGUMENT_ACTION", action)
				bundle.putString("KEY_ARGUMENT_HEX_COLOR", borderColor)
				bundle.putString("KEY_ARGUMENT_TITLE", getString(R.string.borderColor))
				customColorFragment.arguments = bundle
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_container_bts, customColorFragment).commit()
			}
			11 -> {
				val backgroundContrastFragment = BackgroundContrastFragment()
				val bundle = Bundle()
				bundle.putString("KEY_ARGUMENT_CONTRAST", hexColorContrast)
				backgroundContrastFragment.arguments = bundle
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_container_bts, backgroundContrastFragment).commit()
			}
			5 -> {
				// Only a stored "#AARRGGBB" color, such as "#FF112233", is passed to the sheet.
				// The default image path has typeBackground 2 and is never forwarded.
				if (typeBackground == 1 &&
					backgroundContent.length == 9) {
					val bundle = Bundle()
					bundle.putInt("KEY_ARGUMENT_ACTION", action)
					bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundContent)
					val backgroundBTSFragment = BackgroundBTSFragment()
					backgroundBTSFragment.arguments = bundle
					childFragmentManager.beginTransaction()
						.replace(R.id.fragment_container_bts, backgroundBTSFragment).commit()
				} else {
					val bundle = Bundle()
					bundle.putInt("KEY_ARGUMENT_ACTION", action)
					bundle.putString("KEY_ARGUMENT_HEX_COLOR", "")
					val backgroundBTSFragment = BackgroundBTSFragment()
					backgroundBTSFragment.arguments = bundle
					childFragmentManager.beginTransaction()
						.replace(R.id.fragment_container_bts, backgroundBTSFragment).commit()
				}
			}

		}
	}

	override fun eventColorObject(actionColor: Int, hexColor: String) {
		when (actionColor) {
			1 -> {
				tvHeader.setTextColor(Color.parseColor(hexColor))
				tvHeaderCreate.setTextColor(Color.parseColor(hexColor))
				itemHeader.textColor = hexColor
				// Any edit moves status 3 to 2 and retints the save icon. Other statuses are left
				// unchanged.
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}

			}
			8 -> {
				for (i in arrayListTimetable.indices) {
					for (j in arrayListTimetable[i].listTimetableItem.indices) {
						if (arrayListTimetable[i].listTimetableItem[j].isCustom) {
							arrayListTimetable[i].listTimetableItem[j].textColor = hexColor
							// Adapter positions run row by row, with row j and column i. For
							// example, with columnCount 3, column 1 of row 2 is position 7.
							timetableAdapter.notifyItemChanged(columnCount * j + i)
						}
					}
				}
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
			9 -> {
				for (i in arrayListTimetable.indices) {
					for (j in arrayListTimetable[i].listTimetableItem.indices) {
						if (arrayListTimetable[i].listTimetableItem[j].isCustom) {
							arrayListTimetable[i].listTimetableItem[j].backgroundColor =
								hexColor
							// Uses the same row-major position as the text-color branch.
							timetableAdapter.notifyItemChanged(columnCount * j + i)
						}
					}
				}
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
			10 -> { // custom border color
				borderColor = hexColor
				timetableAdapter.borderColor = borderColor
				timetableAdapter.notifyDataSetChanged()
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
			5 -> {
				// Type 1 marks backgroundContent as a hex color, which the action 5 sheet reads
				// back through the length-9 check.
				typeBackground = 1
				backgroundContent = hexColor
				imgBgNote.setImageBitmap(
					Common.createBitmapBackgroundTimetable(
						backgroundContent, widthNote, heightNote
					)
				)
				// The preview is drawn at its own current size rather than at the note's size.
				imgBgCreate.setImageBitmap(
					Common.createBitmapBackgroundTimetable(
						backgroundContent,
						imgBgCreate.width,
						imgBgCreate.height
					)
				)
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
		}
	}

	override fun eventContrastObject(value: Int) {
		// Alpha is 255 - value on black below 255 and value - 255 on white from 255 up. For
		// example, 0 gives "#FF000000", 200 gives "#37000000", 255 gives "#00FFFFFF" and 510 gives
		// "#FFFFFFFF". Color.parseColor needs two alpha digits, so value must stay within 0..510.
		hexColorContrast = if (value < 255) {
			val colorValue = Integer.toHexString(255 - value)
			val colorValueWithTwoPlace =
				if (colorValue.length == 1) "0$colorValue" else colorValue
			"#${colorValueWithTwoPlace}000000"
		} else {
			val colorValue = Integer.toHexString(value - 255)
			val colorValueWithTwoPlace =
				if (colorValue.length == 1) "0$colorValue" else colorValue
			"#${colorValueWithTwoPlace}FFFFFF"
		}
		// Rounds the contrast layer to a twentieth of the shorter side, so a 400x600 note gets a
		// 20f radius.
		val cornerRadius = minOf(widthNote, heightNote) / 20f
		val drawable = GradientDrawable().apply {
			shape = GradientDrawable.RECTANGLE
			setColor(Color.parseColor(hexColorContrast))
			this.cornerRadius = cornerRadius
		}
		viewContrast.background = drawable
		viewContrastCreate.setBackgroundColor(Color.parseColor(hexColorContrast))
		if (noteStatusToSave == 3) {
			noteStatusToSave = 2
			context?.let {
				ImageViewCompat.setImageTintList(
					imgSave, ColorStateList.valueOf(
						ContextCompat.getColor(it, R.color.black86)
					)
				)
			}
		}
	}
}
