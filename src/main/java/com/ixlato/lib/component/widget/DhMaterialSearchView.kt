/*
 * Wraps an inflated TextInputLayout and EditText into a search field whose leading icon switches
 * between search and cancel. The constructor reads styled attributes to pick a FieldType layout
 * and inflates it into this FrameLayout. It then applies the hint settings, tints both icons and
 * installs the listeners. A text watcher keeps the start icon in step with the text: empty text
 * shows search, and non-empty text shows cancel. Callers chain the listener and query setters, and
 * can add a trailing second icon with its own click action.
 */
package com.ixlato.lib.component.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.ixlato.lib.component.R
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.component.utils.setSelectionEnd
import com.google.android.material.textfield.TextInputLayout

class DhMaterialSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The lazy has no synchronization, so read it only on the UI thread. The first read must come
     * after View.inflate in init, because the lazy keeps whatever findViewById returns at that
     * moment.
     */
    val editText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.materialSearchViewEditText)
    }
    val inputLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextInputLayout>(R.id.materialSearchViewInputLayout)
    }

    /**
     * The styled attribute is used as an index into values(), so the declaration order must match
     * the attribute's integer values. OUTLINED_BOX_DENSE is index 3 and is the default.
     */
    enum class FieldType(@LayoutRes val layoutIdRes: Int) {
        FILLED_BOX(R.layout.dh_widget_material_search_filled_view),
        FILLED_BOX_DENSE(R.layout.dh_widget_material_search_filled_dense_view),
        OUTLINED_BOX(R.layout.dh_widget_material_search_outlined_view),
        OUTLINED_BOX_DENSE(R.layout.dh_widget_material_search_outlined_dense_view),
        NONE(R.layout.dh_widget_material_search_none_view)
    }

    var hint: String = ""
        get() {
            // The getter reads the views, not the backing field. The hint lives on the
            // TextInputLayout when its hint is enabled, and on the EditText otherwise.
            return if (isHintEnabled) {
                inputLayout.hint?.toString() ?: ""
            } else {
                editText.hint.toString()
            }
        }
        set(value) {
            field = value
            if (isHintEnabled) {
                inputLayout.hint = value
            } else {
                editText.setHint(value)
            }
        }

    var text: String = ""
        get() {
            return editText.text.toString()
        }
        set(value) {
            // The getter always reads the EditText, so the backing field only records the last
            // value set. Setting the text also fires the text watcher, which refreshes the start
            // icon.
            field = value
            editText.setText(value)
            editText.setSelectionEnd()
        }

    var enableSpellCheck: Boolean = true
        set(value) {
            field = value
            editText.inputType = if (value) {
                InputType.TYPE_CLASS_TEXT
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }
        }

    fun clear() {
        // Emptying the text triggers the watcher, which switches the start icon back to search
        // before focus and the keyboard are dropped.
        this.text = ""
        editText.clearFocus()
        editText.isCursorVisible = false
        DhUtils.closeKeyboard(this, context)
    }

    fun open() {
        editText.setSelectionEnd()
        editText.requestFocus()
        DhUtils.openKeyboard(context)
    }

    private fun updateStartIconState() {
        inputLayout.setStartIconDrawable(if (text.isEmpty()) R.drawable.dh_ic_search else R.drawable.dh_ic_action_cancel)
    }

    fun addTextChangeListener(watcher: TextWatcher): DhMaterialSearchView {
        editText.addTextChangedListener(watcher)
        return this
    }

    fun setFocusChangeListener(focusListener: View.OnFocusChangeListener): DhMaterialSearchView {
        editText.onFocusChangeListener = focusListener
        return this
    }

    fun setQuery(query: String?): DhMaterialSearchView {
        text = query ?: ""
        return this
    }

    fun setSecondIconListener(clickAction: (() -> Unit)?) {
        if (clickAction == null) {
            inputLayout.setEndIconOnClickListener(null)
        } else {
            inputLayout.setEndIconOnClickListener {
                clickAction()
            }
        }
    }

    fun setSecondIcon(@DrawableRes drawableRes: Int) {
        // The mode is changed only when the custom end icon mode is not yet active, so repeated
        // calls just swap the drawable.
        if (inputLayout.endIconMode != TextInputLayout.END_ICON_CUSTOM) {
            inputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
            inputLayout.setEndIconActivated(true)
        }
        inputLayout.setEndIconDrawable(drawableRes)
    }

    fun showStartIcon(show: Boolean) {
        inputLayout.isStartIconVisible = show
    }

    fun showEndIcon(show: Boolean) {
        inputLayout.isEndIconVisible = show
    }

    private fun getIconColor(enabled: Boolean): ColorStateList {
        return ColorStateList.valueOf(
            DhUtils.getColorFromAttrs(
                context,
                if (enabled) R.attr.colorAccent else R.attr.colorControlNormal
            )
        )
    }

    /**
     * The end icon activation and both icon tints follow the enabled state: the accent colour when
     * enabled, colorControlNormal when disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        inputLayout.setEndIconActivated(enabled)
        getIconColor(enabled).let {
            inputLayout.endIconTintList = it
            inputLayout.startIconTintList = it
        }
    }

    init {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.DhMaterialSearchView, defStyleAttr, 0)
        // For example, an attribute value of 0 selects FILLED_BOX. Values outside 0 to 4 have no
        // entry in values().
        View.inflate(
            context, FieldType.values()[
                array.getInt(
                    R.styleable.DhMaterialSearchView_searchViewMaterialFieldType,
                    FieldType.OUTLINED_BOX_DENSE.ordinal
                )
            ]
                .layoutIdRes, this
        )
        // Inflation must come before this line, because the hint setter touches the lazily found
        // views.
        array.getString(R.styleable.DhMaterialSearchView_android_hint)?.let {
            hint = it
        }
        isHintAnimationEnabled =
            array.getBoolean(R.styleable.DhMaterialSearchView_searchViewAnimateHint, true)
        isHintEnabled =
            array.getBoolean(R.styleable.DhMaterialSearchView_searchViewHintEnabled, true)
        array.recycle()

        // Applies the same tint that setEnabled would, matching the initial enabled state.
        getIconColor(isEnabled).let {
            inputLayout.endIconTintList = it
            inputLayout.startIconTintList = it
        }

        updateStartIconState()
        // The start icon opens the search when empty and clears it otherwise
        inputLayout.setStartIconOnClickListener {
            // The icon is refreshed here as well as by the watcher, which covers open(), since
            // opening does not change the text.
            if (text.isEmpty()) {
                open()
            } else {
                clear()
            }
            updateStartIconState()
        }
        addTextChangeListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateStartIconState()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    var isHintAnimationEnabled: Boolean
        get() = inputLayout.isHintAnimationEnabled
        set(value) {
            inputLayout.isHintAnimationEnabled = value
        }

    var isHintEnabled: Boolean
        get() = inputLayout.isHintEnabled
        set(value) {
            inputLayout.isHintEnabled = value
        }

    fun setBoxBackgroundColor(@ColorRes boxBackgroundColor: Int) {
        inputLayout.boxBackgroundColor = ContextCompat.getColor(context, boxBackgroundColor)
    }
}
