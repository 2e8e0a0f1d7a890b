// Stand-in for the datetimepicker helper of the betterpickers fork the app was built with, which
// the registry does not serve (betterpickers 3.1.0 has no such package): shows Material
// Components' date picker in a dialog fragment and reports the picked day in epoch milliseconds.
package com.codetroopers.betterpickers.datetimepicker

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

object MaterialDatePickerHelper {

    /** Told the picked day, in epoch milliseconds. */
    interface OnDateSelected {
        fun onDateSelected(date: Long)
    }

    /** Shows a date picker opened on [selection], limited to [minDate]..[maxDate] when given. */
    @JvmStatic
    fun buildCalendar(
        selection: Long,
        minDate: Long?,
        maxDate: Long?,
        onDateSelected: OnDateSelected,
        onCancel: DialogInterface.OnCancelListener?,
        fragmentManager: FragmentManager,
        tag: String,
    ) {
        val constraints = CalendarConstraints.Builder().apply {
            minDate?.let { setStart(it) }
            maxDate?.let { setEnd(it) }
        }.build()
        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(selection)
            .setCalendarConstraints(constraints)
            .build()
        picker.addOnPositiveButtonClickListener { onDateSelected.onDateSelected(it) }
        onCancel?.let { picker.addOnCancelListener(it) }
        picker.show(fragmentManager, tag)
    }
}
