/*
 * Shows a bottom-sheet numeric keypad for entering a passcode and hands the typed text to a
 * Listener. The init block inflates the layout and makes this dialog the click listener for the
 * ten digit buttons plus backspace and submit. onClick then routes each press by view id. Digits
 * append to the text field, backspace trims it, and submit closes the sheet and passes the text
 * on.
 */
package com.ixlato.lib.milton.setu.authenication

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import com.ixlato.lib.milton.setu.R
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout

class LoginPasscodeDialog(
    context: Context,
    private val listener: Listener,
) : BottomSheetDialog(context), View.OnClickListener {

    /**
     * Receives the text on submit.
     */
    interface Listener {
        fun onPasscodeEntered(passcode: String)
    }

    /**
     * Inflated with no parent and set as the content in init, so every view lookup below searches
     * this layout.
     */
    private var view: View = View.inflate(context, R.layout.setu_auth_passcode_dialog, null)
    /**
     * The passcode lives only in this field's editText; the dialog keeps no separate copy.
     */
    private val passcodeEntry: TextInputLayout
    private val passcodeKeypad0: Button
    private val passcodeKeypad1: Button
    private val passcodeKeypad2: Button
    private val passcodeKeypad3: Button
    private val passcodeKeypad4: Button
    private val passcodeKeypad5: Button
    private val passcodeKeypad6: Button
    private val passcodeKeypad7: Button
    private val passcodeKeypad8: Button
    private val passcodeKeypad9: Button

    init {
        setContentView(view)

        passcodeEntry = ViewCompat.requireViewById(view, R.id.passcodeEntryTil)
        passcodeKeypad0 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad0).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad1 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad1).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad2 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad2).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad3 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad3).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad4 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad4).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad5 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad5).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad6 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad6).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad7 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad7).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad8 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad8).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }
        passcodeKeypad9 = ViewCompat.requireViewById<Button>(view, R.id.passcodeKeypad9).apply {
            setOnClickListener(this@LoginPasscodeDialog)
        }

        ViewCompat.requireViewById<ImageButton>(view, R.id.passcodeKeypadBackspace).setOnClickListener(this)
        ViewCompat.requireViewById<ImageButton>(view, R.id.passcodeKeypadSubmit).setOnClickListener(this)
        setDismissWithAnimation(true)
    }

    override fun show() {
        // Sets the peek height to the display height, so the collapsed sheet is as tall as the
        // screen.
        behavior.peekHeight = context.resources.displayMetrics.heightPixels
        super.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.passcodeKeypad1 -> inputNumber(1)
            R.id.passcodeKeypad2 -> inputNumber(2)
            R.id.passcodeKeypad3 -> inputNumber(3)
            R.id.passcodeKeypad4 -> inputNumber(4)
            R.id.passcodeKeypad5 -> inputNumber(5)
            R.id.passcodeKeypad6 -> inputNumber(6)
            R.id.passcodeKeypad7 -> inputNumber(7)
            R.id.passcodeKeypad8 -> inputNumber(8)
            R.id.passcodeKeypad9 -> inputNumber(9)
            R.id.passcodeKeypad0 -> inputNumber(0)
            R.id.passcodeKeypadBackspace -> deleteNumber()
            R.id.passcodeKeypadSubmit -> submitPasscode()
        }
    }

    private fun inputNumber(number: Int) {

        // Appends after the current text, e.g. pressing 4 then 2 yields "42".
        passcodeEntry.editText?.append(number.toString())
    }

    private fun deleteNumber() {
        // Drops the last character, e.g. "1234" becomes "123". On empty text dropLast leaves it
        // empty, so backspace changes nothing.
        val etText = passcodeEntry.editText?.text?.dropLast(1)
        passcodeEntry.editText?.setText(etText)
    }

    private fun submitPasscode() {
        // The sheet is dismissed before the listener is called.
        dismiss()
        // An empty field still yields "", which goes to the listener. The toast only shows when
        // there is no editText or text.
        passcodeEntry.editText?.text?.toString()?.let {
            listener.onPasscodeEntered(it)
        } ?: kotlin.run {
            Toast.makeText(context, "Error submitting passcode", Toast.LENGTH_SHORT).show()
        }
    }

}
