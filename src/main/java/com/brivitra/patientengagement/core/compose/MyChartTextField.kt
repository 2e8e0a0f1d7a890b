/*
 * Hosts a view-based text entry (MyChartEditTextView) inside Compose through AndroidView. The
 * composable remembers a factory lambda that calls createView to build and configure the view, and
 * an update lambda that re-applies only the transformation method. A text watcher gates every edit
 * through the validator: a rejected edit restores the last accepted text and clamps the cursor,
 * while an accepted one is recorded and forwarded to the callback. An editor action reaches the
 * caller only for the Done action.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import android.text.method.TransformationMethod
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.MyChartEditTextView

@Composable
fun MyChartTextField(
    modifier: Modifier = Modifier,
    @StringRes hintResId: Int? = null,
    hint: String? = null,
    onTextChangedCallback: (String) -> Unit,
    startingValue: String,
    singleLine: Boolean? = null,
    transformationMethod: TransformationMethod? = null,
    inputType: Int? = null,
    validator: Validator = Validator.None,
    onEditorAction: (() -> Unit)? = null,
    maxLength: Int? = null,
) {
    // Keyed on every configuration input, so a new factory lambda is produced only when one of
    // them changes.
    val composable: (Context) -> MyChartEditTextView = remember(
        hintResId,
        hint,
        startingValue,
        singleLine,
        inputType,
        onEditorAction,
        transformationMethod,
        validator,
        onTextChangedCallback,
        maxLength
    ) {
        { context ->
            createView(
                hintResId,
                hint,
                startingValue,
                singleLine,
                inputType,
                onEditorAction,
                transformationMethod,
                validator,
                onTextChangedCallback,
                context,
                maxLength
            )
        }
    }

    // Keyed only on transformationMethod, so the update lambda is rebuilt just when that value
    // changes.
    val applyTransformationComposable : (MyChartEditTextView) -> Unit = remember(transformationMethod) {
        { view -> applyTransformationMethod(transformationMethod, view) }
    }

    AndroidView(
        factory = composable,
        modifier = modifier,
        update = applyTransformationComposable
    )
}

internal fun createView(
    @StringRes hintResId: Int? = null,
    hint: String? = null,
    startingValue: String,
    singleLine: Boolean? = null,
    inputType: Int? = null,
    onEditorAction: (() -> Unit)? = null,
    transformationMethod: TransformationMethod? = null,
    validator: Validator,
    onTextChanged: (String) -> Unit,
    context: Context,
    maxLength: Int? = null
): MyChartEditTextView {
    return MyChartEditTextView(context).apply {
        // A hint resource id takes precedence over a hint string; when neither is given, the hint
        // is set to an empty string.
        if (hintResId != null) setHint(hintResId)
        else if (hint != null) setHint(hint)
        else setHint("")
        editText.setText(startingValue)

        singleLine?.let { editText.setSingleLine(it) }
        // Reverts to the last accepted text when the validator rejects the new input.
        editText.addTextChangedListener(object : android.text.TextWatcher {
            // Starts at startingValue, so the first rejected edit restores the initial text.
            var previousText: String = startingValue

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: android.text.Editable?) {
                // A null inner validator yields null rather than false, so the edit is accepted.
                if (validator.validator?.validate(s.toString()) == false) {
                    val cursorPos = editText.selectionStart
                    // setText fires this watcher again with previousText; if the validator accepts
                    // that text, it is re-recorded and passed to onTextChanged.
                    editText.setText(previousText)
                    // Clamps the cursor to the restored text, e.g. typing "abcd" with the cursor
                    // at 4 and reverting to "abc" puts it at 3.
                    editText.setSelection(cursorPos.coerceIn(0, previousText.length))
                } else {
                    previousText = s.toString()
                    onTextChanged(s.toString())
                }
            }
        })
        inputType?.let { editText.inputType = it }
        // Caps the entry at maxLength characters when one is given.
        maxLength?.let { editText.filters = arrayOf(android.text.InputFilter.LengthFilter(it)) }
        onEditorAction?.let {
            // The listener returns the result of handleEditorAction, so only Done counts as
            // consumed.
            editText.setOnEditorActionListener { v, actionId, event ->
                handleEditorAction(it, v, actionId, event)
            }
        }
        // Sets the initial transformation here; the update lambda re-applies it on later
        // recompositions.
        editText.transformationMethod = transformationMethod
    }
}

private fun handleEditorAction(
    onEditorAction: () -> Unit,
    view: TextView,
    actionId: Int,
    event: KeyEvent?
): Boolean {
    // Other action ids return false, so the framework's default handling for them still runs.
    return if (actionId == EditorInfo.IME_ACTION_DONE) {
        onEditorAction.invoke()
        true
    } else {
        false
    }
}

private fun applyTransformationMethod(
    transformationMethod: TransformationMethod?,
    view: MyChartEditTextView
) {
    // Replacing the transformation method can move the cursor, so the selection start is saved and
    // restored only if it changed.
    val selectionStart = view.editText.selectionStart
    view.editText.transformationMethod = transformationMethod
    if(view.editText.selectionStart != selectionStart) {
        view.editText.setSelection(selectionStart)
    }
}
