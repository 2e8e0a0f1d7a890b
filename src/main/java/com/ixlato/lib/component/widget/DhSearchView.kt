/*
 * A search bar widget that inflates its own layout and moves between two states. When idle, the
 * text field cannot take focus and the search icon shows. When active, the field has focus, the
 * keyboard opens and a close icon replaces the search icon. Taps on the icons and on the field all
 * go through one onClick, which uses isInSearch to decide whether a tap on the field starts a
 * search or only refocuses it. Callers hook in through listener properties and chained setters
 * that return the view itself.
 */
package com.ixlato.lib.component.widget

import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ixlato.lib.component.R
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.component.utils.onSubmitReturn

class DhSearchView : LinearLayout, View.OnClickListener {
    /**
     * Set true when a search starts from the field or the search icon; stopSearch leaves it
     * untouched, so onClick clears it before calling stopSearch.
     */
    private var isInSearch: Boolean = false
    var onCloseListener: (() -> Unit)? = null
    /**
     * Setting a value wires the field's submit action to pass the text on and then drop focus, the
     * cursor and the keyboard; setting null removes the editor action listener entirely.
     */
    var onEnterPressedListener: ((String) -> Unit)? = null
        set(value) {
            field = value
            if (value == null) {
                editText.setOnEditorActionListener(null)
            } else {
                editText.onSubmitReturn {
                    value.invoke(it)
                    editText.apply {
                        clearFocus()
                        isCursorVisible = false
                        DhUtils.closeKeyboard(this, context)
                    }
                }
            }
        }
    private var secondIconClickListener: (() -> Unit)? = null

    /**
     * Views are looked up on first use after inflation and then cached; LazyThreadSafetyMode.NONE
     * skips locking.
     */
    val editText: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.dhSearchEditText)!! }
    val imageView: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.dhSearchImage)!! }
    private val dhSearchSecondIcon: ImageButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageButton>(R.id.dhSearchSecondIcon)!! }
    private val imageCloseView: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.dh_searchCloseImage)!! }
    /**
     * The getter reads the field's current hint, so the backing field is written but never read
     * back.
     */
    var hint: String = ""
        get() = editText.hint.toString()
        set(value) {
            field = value
            editText.hint = value
        }
    /**
     * Decides whether tapping close with a non-empty query only clears the text (true) or also
     * ends the search (false).
     */
    var enableClearSearchBeforeClose = true
    var enableSpellCheck: Boolean = true
        set(value) {
            field = value
            editText.inputType = if (value) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }

    constructor(context: Context) : super(context) {
        buildView(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        buildView(context, attributeSet)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyle: Int
    ) : super(context, attributeSet, defStyle) {
        buildView(context, attributeSet)
    }

    /**
     * Every constructor runs this. Inflating with attachToRoot true makes the layout's views
     * children of this LinearLayout, so the lazy lookups resolve. Ending in stopSearch makes the
     * widget always start idle.
     */
    fun buildView(context: Context, attributeSet: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.dh_widget_search_view, this, true)
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        if (attributeSet != null) {
            // Only android:hint is read from the styleable, and recycle must follow so the
            // TypedArray is released.
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.DhSearchView)
            ta.getString(R.styleable.DhSearchView_android_hint)?.also {
                hint = it
            }
            ta.recycle()
        }
        imageView.setOnClickListener(this)
        imageCloseView.setOnClickListener(this)
        editText.setOnClickListener(this)
        stopSearch()
    }

    fun addTextChangeListener(watcher: TextWatcher): DhSearchView {
        editText.addTextChangedListener(watcher)
        return this
    }

    fun setFocusChangeListener(onFocusChangeListener: OnFocusChangeListener): DhSearchView {
        editText.onFocusChangeListener = onFocusChangeListener
        return this
    }

    fun setQuery(query: String?): DhSearchView {
        editText.setText(query)
        return this
    }

    /**
     * Focusable-in-touch-mode is turned back on before requestFocus because stopSearch set
     * isFocusable false, which also clears touch-mode focusability and would make requestFocus
     * fail.
     */
    fun startSearch() {
        editText.apply {
            isFocusableInTouchMode = true
            requestFocus()
            isCursorVisible = true
        }
        DhUtils.openKeyboard(context)
        DhUtils.setViewVisibility(imageView, false)
        DhUtils.setViewVisibility(imageCloseView, true)
    }

    /**
     * Unlike stopSearch, this resets isInSearch itself and leaves the field focusable, and it can
     * keep the query when resetSearchQuery is false.
     */
    fun clearFocusAndResetView(resetSearchQuery: Boolean = true) {
        editText.clearFocus()
        if (resetSearchQuery) {
            setQuery("")
        }
        editText.isCursorVisible = false
        isInSearch = false
        DhUtils.closeKeyboard(editText, context)
        DhUtils.setViewVisibility(imageCloseView, false)
        DhUtils.setViewVisibility(imageView, true)
    }

    fun stopSearch() {
        editText.apply {
            clearFocus()
            isFocusable = false
            isCursorVisible = false
        }
        DhUtils.closeKeyboard(editText, context)
        DhUtils.setViewVisibility(imageCloseView, false)
        DhUtils.setViewVisibility(imageView, true)
    }

    override fun onClick(view: View) {
        when (view.id) {
            imageCloseView.id -> {
                // The close listener fires on every close tap, even when the query is only cleared
                // and the search stays open.
                onCloseListener?.invoke()
                // An empty query always ends the search, whatever enableClearSearchBeforeClose is
                // set to.
                if (DhUtils.isEmpty(editText.text.toString())) {
                    isInSearch = false
                    stopSearch()
                } else {
                    // When enabled, a non-empty query is only cleared; the search stays open
                    if (!enableClearSearchBeforeClose) {
                        editText.setText("")
                        isInSearch = false
                        stopSearch()
                    } else {
                        editText.setText("")
                    }
                }
            }
            editText.id -> {
                if (!isInSearch) {
                    isInSearch = true
                    startSearch()
                } else {
                    editText.requestFocus()
                }
            }
            imageView.id -> {
                isInSearch = true
                startSearch()
            }
            // Matched by resource ID rather than through the lazy property. This branch is reached
            // only after addSecondIconAndListener registers this view as the icon's click
            // listener.
            R.id.dhSearchSecondIcon -> {
                secondIconClickListener?.invoke()
            }
        }

    }

    fun addSecondIconAndListener(@DrawableRes drawable: Int, onClickAction: () -> Unit) {
        dhSearchSecondIcon.apply {
            setImageDrawable(ContextCompat.getDrawable(context, drawable))
            DhUtils.setViewVisibility(this, true)
        }
        secondIconClickListener = onClickAction
        dhSearchSecondIcon.setOnClickListener(this)
    }

    /**
     * Hides the icon and drops the callback but keeps the click listener, so a tap on the icon
     * then invokes nothing.
     */
    fun hideSecondIcon() {
        DhUtils.setViewVisibility(dhSearchSecondIcon, false)
        secondIconClickListener = null
    }

    /**
     * Swaps only the image, without touching visibility or the callback.
     */
    fun setSecondIcon(@DrawableRes drawable: Int) {
        dhSearchSecondIcon.setImageResource(drawable)
    }
}
