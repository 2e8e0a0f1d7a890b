/*
 * Builds the home page search header from one inflated layout: a menu button, a text field with a
 * clear button, and a search button, all driven by a SearchBarListener. Every text change sends
 * the text to the listener and calls bindPerson. bindPerson restyles the menu button, shows or
 * hides the clear button, and recolors the search button from the current person's color. When the
 * field switches between blank and non-blank, a recolored copy of the search button fades in over
 * it. Focus and the soft keyboard always move together through setSearchFieldFocus, and clicks and
 * keys route to the listener's load, refresh or enable calls.
 */
package com.brivitra.patientengagement.homepage.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.HomePageButtons
import com.brivitra.patientengagement.homepage.R

class HeaderSearchBar(context: Context) : FrameLayout(context) {

    /**
     * Last person passed to bindPerson, which the text watcher and clear button reuse so restyling
     * keeps the same color source. When it is null, the menu button update and the direct
     * search-button recoloring are skipped.
     */
    private var currentPerson: IPEPerson? = null
    var searchButton: CoreButton? = null
    var menuButton: CoreButton? = null
    private var searchFieldBackground: ConstraintLayout? = null
    var searchField: EditText? = null
    /**
     * Receives the search text, page loads and refresh requests. Most handlers treat a null
     * listener the same as a page that is not loaded.
     */
    var searchBarListener: MyChartWebActions? = null
    init{
        initViews(context)
    }

    /**
     * Runs when the overlay fade-in finishes. It gives the real search button the person's final
     * colors, then removes the overlay button from its parent, which is cast to ViewGroup. With a
     * null person only the removal happens.
     */
    private class AnimationEndListener(
        private val person: IPEPerson?,
        private val button: CoreButton,
        private val searchBar: HeaderSearchBar
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (person != null) {
                searchBar.updateSearchButton(person)
            }

            (button.parent as ViewGroup).removeView(button)
        }
    }

    /**
     * Sets the magnifier icon and picks colors by text state: a blank field gives an icon in the
     * person's color on a white tone, and text swaps the two. For example, a blue person color
     * gives a blue icon on white while empty and a white icon on blue after typing. The white tone
     * is what applySearchButtonColors checks to tell which state is showing.
     */
    private fun updateSearchButton(person: IPEPerson){
        if(searchButton == null){
            return
        }
        val img = LocalImageDataSource(context, R.drawable.wp_magnifying_glass)
        searchButton?.setIconImage(img, true, null)
        val accent =  person.getColor(context)
        val foreground = ContextCompat.getColor(context, R.color.wp_White)
        if(StringUtils.isBlank((searchField?.text.toString()))) {
            searchButton?.iconColorOverride = accent
            searchButton?.toneColorOverride = foreground
        } else {
            searchButton?.iconColorOverride = foreground
            searchButton?.toneColorOverride = accent
        }
        searchButton?.setOnClickListener { view -> onSearchButtonClick(view) }
    }
    /**
     * When the listener reports a loaded page, the menu button shows the arrow icon mirrored, with
     * the close-search description. Otherwise it shows the menu icon with the open-search
     * description. In both cases the tone takes the person's color.
     */
    private fun updateMenuButton(person: IPEPerson){
        if(menuButton == null){
            return
        }
        if(searchBarListener != null && searchBarListener?.isWebLoaded == true){
            val icon = BitmapFactory.decodeResource(getResources(), R.drawable.arrowrightsmall)
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)
            // preScale(-1, 1) mirrors the bitmap across its vertical axis so the arrow points the
            // opposite way. Filtering is off because the scale is exact.
            val flipped = Bitmap.createBitmap(icon, 0, 0, icon.width, icon.height, matrix, false)
            // Tags the bitmap with the default density so the drawable scales it from that
            // baseline to the screen density.
            flipped.density = DisplayMetrics.DENSITY_DEFAULT

            val img = BitmapDrawable(resources, flipped)
            val imageSource = LocalImageDataSource(img)
            menuButton?.setIconImage(imageSource, true, null)
            menuButton?.contentDescription = resources.getString(R.string.wp_homepage_accessibility_close_search_activity)
        } else {
            val imageSource = LocalImageDataSource(context, R.drawable.action_menu)
            menuButton?.setIconImage(imageSource, true, null)
            menuButton?.contentDescription = resources.getString(R.string.wp_homepage_accessibility_open_search_activity)
        }
        menuButton?.toneColorOverride = person.getColor(context)
        menuButton?.setOnClickListener { view: View -> onMenuButtonClick(view) }
    }
    private fun updateClearButtonVisibility(){
        // Show the clear button only while there is text, and end the search field at it.
        val constraints = ConstraintSet()
        // Cloning the container's current constraints and clearing only the field's end constraint
        // leaves every other constraint as it was laid out.
        constraints.clone(searchFieldBackground)
        constraints.clear(R.id.wp_search_field, ConstraintSet.END)
        // In Kotlin the elvis operator binds tighter than the comparison, so a null field counts
        // as length 0 and hides the clear button.
        if(searchField?.text?.length?:0 > 0){
            constraints.setVisibility(R.id.wp_clear_button, androidx.constraintlayout.widget.ConstraintSet.VISIBLE)
            constraints.connect(R.id.wp_search_field, ConstraintSet.END, R.id.wp_clear_button, ConstraintSet.START)
        } else {
            // INVISIBLE rather than GONE keeps the clear button's size in the layout, while the
            // field's end now reaches the parent's end across it.
            constraints.setVisibility(R.id.wp_clear_button, androidx.constraintlayout.widget.ConstraintSet.INVISIBLE)
            constraints.connect(R.id.wp_search_field, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }
        constraints.applyTo(searchFieldBackground)
    }
    private fun applySearchButtonColors(person: IPEPerson?) {
        // Without a tone override there is nothing to fade from, so the colors are applied directly.
        if (searchButton?.toneColorOverride == null) {
            if (person != null) {
                updateSearchButton(person)
            }
            return
        }
        // When the colors need to change, a copy of the search button in the new colors is faded in;
        // at the end the original button gets the new colors and the copy is removed.
        val accent: Int
        val foreground: Int
        val changeNeeded: Boolean
        val whiteColor = ContextCompat.getColor(context, R.color.wp_White)
        val personColor : Int? = person?.getColor(context)
        // A white tone marks the blank-field styling set by updateSearchButton. These checks catch
        // the two cases where the shown colors disagree with the text: a blank field with a
        // non-white tone, or text with a white tone. For example, typing the first character while
        // the tone is white fades in an overlay with the person's color as accent and white as
        // foreground.
        if(StringUtils.isBlank(searchField?.text.toString())) {
            if (searchButton?.toneColorOverride == whiteColor) {
                accent = 0
                foreground = 0
                changeNeeded = false
            } else {
                accent = whiteColor
                // A null person falls back to color 0 for the overlay.
                foreground = personColor ?: 0
                changeNeeded = true
            }
        } else if(searchButton?.toneColorOverride == whiteColor) {
            accent = personColor ?: 0
            foreground = whiteColor
            changeNeeded = true
        } else {
            accent = 0
            foreground = 0
            changeNeeded = false
        }
        if (changeNeeded) {
            // The copy of the search button is built with the new colors and starts fully
            // transparent. The 200 ms alpha animation reveals it, and the end listener then
            // recolors the real button and discards the copy.
            val newButton = HomePageButtons.createRecoloredButton(
                context,
                searchButton,
                accent,
                foreground
            )
            val alpha = ObjectAnimator.ofFloat(newButton, "alpha", 0F, 1F)
            alpha.duration = 200
            alpha.addListener(AnimationEndListener(person, newButton, this))
            alpha.start()

        } else {
            if (person != null) {
                updateSearchButton(person)
            }
        }
    }
    fun initViews(context: Context){
        // Inflating with no root drops the layout root's own params, so addView gives it this
        // frame's default params.
        val view = LayoutInflater.from(context).inflate(R.layout.wp_hmp_search_bar_view, null)
        addView(view)
        menuButton = view.findViewById(R.id.wp_search_menu_button)
        searchField = view.findViewById(R.id.wp_search_field)
        searchFieldBackground = view.findViewById(R.id.wp_search_field_background)
        val clearButton = view.findViewById<CoreButton>(R.id.wp_clear_button)
        searchButton = view.findViewById(R.id.wp_search_button)
        searchButton?.contentDescription = resources.getString(R.string.wp_home_search_placeholder)
        // Converts a 4 dp radius to pixels. The two radius arrays swap between the buttons in
        // right-to-left layouts, so each button keeps its rounded side relative to the reading
        // direction.
        val corners = UiUtil.convertDpToPixels(getContext(), 4F)
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            menuButton?.cornerRadiiOverride = floatArrayOf(0F, 0F, corners, corners, corners, corners, 0F, 0F)
            searchButton?.cornerRadiiOverride = floatArrayOf(corners, corners, 0F, 0F, 0F, 0F, corners, corners)
        } else {
            menuButton?.cornerRadiiOverride = floatArrayOf(corners, corners, 0F, 0F, 0F, 0F, corners, corners)
            searchButton?.cornerRadiiOverride = floatArrayOf(0F, 0F, corners, corners, corners, corners, 0F, 0F)
        }

        val imageSource = LocalImageDataSource(getContext(), R.drawable.action_x)
        clearButton?.setIconImage(imageSource, true, null)
        clearButton?.contentDescription = resources.getString(R.string.wp_homepage_accessibility_clear_search)
        clearButton?.setOnClickListener { view -> onClearClick(view) }

        searchField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // Fires on every edit, including the setText calls from the clear button and the focus
            // handler. The listener therefore sees each intermediate text, and the header is
            // rebound each time.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                searchBarListener?.runWebAction(searchField?.text.toString(), null)
                bindPerson(currentPerson)
            }
            override fun afterTextChanged(editable: Editable?) {}
        })
        searchField?.onFocusChangeListener =
            View.OnFocusChangeListener { view: View, hasFocus: Boolean -> onSearchFieldFocusChange(view, hasFocus) }
        searchFieldBackground?.setOnClickListener { view: View -> onBackgroundClick(view) }
        searchField?.setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent ->
            onSearchKey(
                view,
                keyCode,
                keyEvent
            )
        }
    }
    /**
     * Tapping anywhere on the field's container focuses the field and requests the keyboard, then
     * asks the listener to refresh.
     */
    private fun onBackgroundClick(view: View){
        setSearchFieldFocus(true)
        searchBarListener?.refreshWebView()
    }
    /**
     * Clearing also fires the text watcher, so runWebAction receives the empty text before focus
     * and refresh run. The explicit bindPerson afterwards restyles once more.
     */
    private fun onClearClick(view: View){
        searchField?.setText("")
        setSearchFieldFocus(true)
        searchBarListener?.refreshWebView()
        bindPerson(currentPerson)
    }
    /**
     * The button only focuses and refreshes when three things hold: a listener exists, its page is
     * not loaded, and the field is blank. In every other case, including a null listener, it loads
     * the page with the current text.
     */
    private fun onSearchButtonClick(view: View){
        if(searchBarListener != null && searchBarListener?.isWebLoaded!=true){
            if(StringUtils.isBlank(searchField?.text.toString())){
                setSearchFieldFocus(true);
                searchBarListener?.refreshWebView()
                return
            }
        }
        searchBarListener?.loadWebPage(searchField?.text.toString(), null)
    }
    /**
     * Matches the icon chosen in updateMenuButton: with a loaded page the mirrored arrow enables
     * the web view, and otherwise the menu icon asks for a refresh.
     */
    private fun onMenuButtonClick(view: View){
        if(searchBarListener == null || searchBarListener?.isWebLoaded!=true){
            searchBarListener?.refreshWebView()
        } else {
            searchBarListener?.setWebEnabled(true)
        }
    }
    /**
     * Gaining focus asks for a refresh. If the listener reports the page as not loaded (strictly
     * false, not null), focus is dropped again through post, after the current focus change has
     * finished. Losing focus hides the keyboard and resets a blank field to empty, which also
     * fires the text watcher.
     */
    private fun onSearchFieldFocusChange(view: View, hasFocus: Boolean){
        if(hasFocus) {
            searchBarListener?.refreshWebView()
            if(searchBarListener?.isWebLoaded == false){
                this.post{ unfocusSearchField() }
            }
        } else {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchField?.applicationWindowToken, 0)
            if(StringUtils.isBlank(searchField?.text.toString())) {
                searchField?.setText("")
            }

        }
    }
    private fun unfocusSearchField(){
        setSearchFieldFocus(false)
    }
    private fun onSearchKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean{
        // Submit the search on the search or enter key.
        if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                searchBarListener?.loadWebPage(searchField?.text.toString(), null)
            }
            return true
        }
        return false
    }

    /**
     * Stores the person, then updates the menu button (only when there is a person), the clear
     * button and the search button colors. Last, it drops focus and the keyboard unless the
     * listener reports a loaded page. The text watcher and the clear click both call it, so it
     * runs on every edit.
     */
    fun bindPerson(person: IPEPerson?) {
        currentPerson = person
        if (currentPerson != null) {
            person?.let { updateMenuButton(person = it) }
        }
        updateClearButtonVisibility()
        applySearchButtonColors(currentPerson)
        if (searchBarListener == null || searchBarListener?.isWebLoaded!=true) {
            setSearchFieldFocus(false);
        }
    }

    /**
     * The keyboard is shown only if requestFocus succeeds. Clearing focus always hides the
     * keyboard, using the field's window token.
     */
    fun setSearchFieldFocus(focus: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focus) {
            if (searchField?.requestFocus() == true) {
                imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
            }

        } else {
            searchField?.clearFocus()
            imm.hideSoftInputFromWindow(searchField?.applicationWindowToken, 0)
        }
    }
}
