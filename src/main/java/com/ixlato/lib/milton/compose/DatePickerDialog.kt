/*
 * Opens a date picker set to a LocalDate by turning that date into epoch milliseconds at the start
 * of the day in the device time zone. The picked milliseconds are turned back into a LocalDate in
 * the same zone before onDateSelected is called. Cancelling calls onCancel.
 */
package com.ixlato.lib.milton.compose

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.codetroopers.betterpickers.datetimepicker.MaterialDatePickerHelper
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

// Shows the picker through the fragment manager of the hosting activity.
@Composable
fun DatePickerDialog(
        initialDate: LocalDate,
        onCancel: () -> Unit,
        onDateSelected: (LocalDate) -> Unit
) {

    val context = LocalContext.current
    // Uses midnight in the system default zone, so converting back in the same zone gives the same
    // calendar day.
    val millisInitial = initialDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    val currentOnDateSelected by rememberUpdatedState(onDateSelected)
    val currentOnCancel by rememberUpdatedState(onCancel)
    val onDateSelectedCallback = object : MaterialDatePickerHelper.OnDateSelected {
        override fun onDateSelected(date: Long) {
            val instant = Instant.ofEpochMilli(date)
            val localDate = instant.atZone(ZoneId.systemDefault()).toLocalDate()
            currentOnDateSelected.invoke(localDate)
        }
    }
    // Keyed on onCancel, so the listener's lambda is rebuilt only when onCancel changes.
    val onCancelFunction: (DialogInterface) -> Unit = remember(onCancel) { { currentOnCancel.invoke() } }
    val onCancelCallback = DialogInterface.OnCancelListener(onCancelFunction)
    // The composition's context must be an AppCompatActivity, or this cast throws.
    val activity = context as AppCompatActivity
    LaunchedEffect(Unit) {
        if (activity.supportFragmentManager.findFragmentByTag("DatePickerFragment") == null) {
            MaterialDatePickerHelper.buildCalendar(
                    millisInitial,
                    null,
                    null,
                    onDateSelectedCallback,
                    onCancelCallback,
                    activity.supportFragmentManager,
                    "DatePickerFragment"
            )
        }
    }
}
