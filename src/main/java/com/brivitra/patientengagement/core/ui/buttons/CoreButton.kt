package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

/**
 * A class for handling button styling, so that multiple button styling parameters can be set
 * through a single view.
 *
 * Responsibilities:
 * - Constructing the underlying IButton implementation (StandardButton, LinkButton, etc.) based on ButtonType.
 * - Forwarding common tone / priority / orientation / icon / text configurations.
 * - Overriding theme / color / corner radius for CUSTOM tone usage.
 * - Forwarding the loading state to the underlying button.
 * - Content description & accessibility event forwarding.
 * - Providing adapters for RecyclerView/ScrollView usage where applicable.
 *
 * Design Notes:
 * - ButtonType.SHORTCUT, ACTION_STRIP, SQUARE_SHORTCUT, EMBEDDED_INPUT return specialized implementations.
 * - FLOATING buttons have elevation + restrictions (no vertical orientation / tertiary priority).
 */
open class CoreButton : FrameLayout {
    /**
     * Constructs a CoreButton
     *
     * @param context The Context the view is running in.
     * @param attrs An AttributeSet for the view.
     * @param defStyleAttr An attribute in the current theme to apply to the view.
     */
    @SuppressLint("ResourceType")
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The setters called while reading attributes all delegate to this button, so it must
        // exist before them. It is only a placeholder: rebuildButton at the end replaces it and
        // carries its state over.
        button = StandardButton(getContext())
        if (attrs != null) {
            // android:textSize and android:text are appended to the styleable array so they can be read
            // from the same TypedArray, looked up by their index in the combined array.
            val attrsArray = R.styleable.CoreButton.toMutableList()
            // Appended after the styleable entries, so the generated R.styleable.CoreButton_*
            // indices still point at the right slots. These two are read back through indexOf.
            attrsArray.add(android.R.attr.textSize)
            attrsArray.add(android.R.attr.text)
            val array = context.obtainStyledAttributes(attrs, attrsArray.toIntArray())
            // -1 means the attribute is absent. A present value is used as an ordinal into
            // ButtonType.values(), so the XML enum values must follow the declaration order of
            // ButtonType.
            val enumArrayValue = array.getInt(R.styleable.CoreButton_buttonType, -1)
            if (enumArrayValue != -1) {
                // Assigning type rebuilds the button at once. Properties read after this line land
                // on the new button.
                type = ButtonType.values()[enumArrayValue]
            }
            val enumToneValue = array.getInt(R.styleable.CoreButton_buttonTone, -1)
            if (enumToneValue != -1) {
                tone = ButtonTone.values()[enumToneValue]
            }
            val enumPriorityValue = array.getInt(R.styleable.CoreButton_buttonPriority, -1)
            if (enumPriorityValue != -1) {
                priority = ButtonPriority.values()[enumPriorityValue]
            }
            array.getString(attrsArray.indexOf(android.R.attr.text))?.let {
                text = it
            }
            val orientationArrayValue = array.getInt(R.styleable.CoreButton_buttonOrientation, -1)
            if (orientationArrayValue != -1) {
                orientation = ButtonOrientation.values()[orientationArrayValue]
            }
            putIconAfterText = array.getBoolean(R.styleable.CoreButton_putIconAfterText, false)
            // android:src is read straight from the AttributeSet by namespace, not from the
            // TypedArray. 0 means it is absent.
            val attrSrcIcon = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0)
            if (attrSrcIcon != 0) {
                setIcon(attrSrcIcon)
            }
            val toneColorOverrideResourceId = array.getResourceId(R.styleable.CoreButton_toneColorOverride, 0)
            val textColorOverrideResourceId = array.getResourceId(R.styleable.CoreButton_textColorOverride, 0)
            val iconColorOverrideResourceId = array.getResourceId(R.styleable.CoreButton_iconColorOverride, 0)
            // A resource id of 0 means the attribute is absent. The colors only take effect while
            // the tone is CUSTOM.
            if (toneColorOverrideResourceId != 0) {
                toneColorOverride = ContextCompat.getColor(context, toneColorOverrideResourceId)
            }
            if (textColorOverrideResourceId != 0) {
                textColorOverride = ContextCompat.getColor(context, textColorOverrideResourceId)
            }
            if (iconColorOverrideResourceId != 0) {
                iconColorOverride = ContextCompat.getColor(context, iconColorOverrideResourceId)
            }
            // The -1 default marks an absent attribute, so an explicit radius of 0 still counts as
            // an override.
            val cornerRadiusOverrideDimension = array.getDimensionPixelSize(R.styleable.CoreButton_cornerRadiusOverride, -1)
            if (cornerRadiusOverrideDimension >= 0) {
                cornerRadiusOverride = cornerRadiusOverrideDimension.toFloat()
            }
            val iconSizeValue = array.getDimensionPixelSize(R.styleable.CoreButton_iconSize, 0)
            // Zero or negative sizes are ignored and leave the button's default size.
            if (iconSizeValue > 0) {
                iconSizeSet = true
                iconSize = iconSizeValue
            }
            val textSizeValue = array.getDimensionPixelSize(attrsArray.indexOf(android.R.attr.textSize), 0)
            if (textSizeValue > 0) {
                textSizeSet = true
                textSize = textSizeValue.toFloat()
            }
            val controlTypeOverrideValue = array.getInt(R.styleable.CoreButton_controlTypeOverride, -1)
            if (controlTypeOverrideValue != -1) {
                controlTypeOverride = ControlType.values()[controlTypeOverrideValue]
            }
            // The TypedArray must be recycled after the last read. Nothing may read from array
            // after this line.
            array.recycle()
        }
        // The container stays out of the accessibility tree. The inner button carries the
        // description and receives forwarded events.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        // Runs even when type is still STANDARD. This applies overrides set from XML and replaces
        // the placeholder button.
        rebuildButton()
    }

    /** The button's text. */
    var text: String?
        get() = button.buttonText
        set(buttonText) {
            applyText(buttonText)
        }

    /** The button's tone */
    var tone: ButtonTone
        get() = button.buttonTone
        set(tone) {
            applyTone(tone)
        }

    /** The button's priority */
    var priority: ButtonPriority
        get() = button.buttonPriority
        set(priority) {
            applyPriority(priority)
        }

    /** The button's orientation */
    var orientation: ButtonOrientation
        get() = button.buttonOrientation
        set(orientation) {
            setButtonOrientation(orientation)
        }
    private var iconSizeSet = false

    /**
     * The icon size in pixels.
     */
    var iconSize: Int
        get() = button.iconSize
        set(iconSizePx) {
            // Marks the size as explicit, so it survives a rebuild after a type change.
            iconSizeSet = true
            button.iconSize = iconSizePx
        }
    private var textSizeSet = false

    /**
     * The text size of the underlying button.
     */
    var textSize: Float
        get() = button.buttonTextSize
        set(sizePx) {
            textSizeSet = true
            button.buttonTextSize = sizePx
        }

    /**
     * Whether or not the icon should be put after the text
     */
    var putIconAfterText: Boolean
        get() = button.putIconAfterText
        set(putIconAfterText) {
            button.putIconAfterText = putIconAfterText
        }
    var themeOverride: IPETheme? = null
        set(value) {
            // Null is ignored, so once a theme override is set it cannot be cleared here.
            if (value != null) {
                field = value
                applyTheme()
            }
        }
    var toneColorOverride: Int? = null
        set(value) {
            field = value
            // Clearing an override to null does not restore the button's original color. Only
            // non-null overrides are applied, and only for the CUSTOM tone.
            applyColorOverrides()
        }
    var textColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }
    var iconColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }
    var cornerRadiusOverride: Float? = null
        set(value) {
            // Null is ignored, so a radius override cannot be cleared once set.
            if (value != null) {
                field = value
                applyCornerRadius()
            }
        }

    var cornerRadiiOverride: FloatArray? = null
        set(value) {
            // Unlike cornerRadiusOverride, this is not re-applied by setAll, so it is lost when
            // the type changes.
            if (value != null) {
                field = value
                button.cornerRadii = value
            }
        }
    var controlTypeOverride: ControlType? = null
        set(value) {
            field = value
            // The control-type suffix of the description depends on this value, so the description
            // is rebuilt.
            updateContentDescription()
        }

    /**
     * The button text view's alpha, between 0.0f (totally transparent) and 1.0f (totally opaque).
     */
    var textAlpha: Float
        get() = button.buttonTextView.alpha
        set(alpha) {
            button.buttonTextView.alpha = alpha
        }

    /**
     * The button text view's visibility, one of [View.VISIBLE], [View.INVISIBLE] and [View.GONE].
     */
    var textViewVisibility: Int
        get() = button.buttonTextView.visibility
        set(visibility) {
            button.buttonTextView.visibility = visibility
        }


    /**
     * @return A Drawable object associated with this view's image.
     */
    fun getIcon(): Drawable? {
        return button.iconView.drawable
    }

    /**
     * Every assignment rebuilds the button, even when the value is unchanged.
     */
    var type = ButtonType.STANDARD
        set(value) {
            field = value
            rebuildButton()
        }
    private var button: IButton

    enum class ButtonType {
        STANDARD,
        FLOATING,
        LINK,
        SHORTCUT,
        ACTION_STRIP,
        SQUARE_SHORTCUT,
        EMBEDDED_INPUT
    }

    /**
     * Set the icon drawable resource file to be displayed for this button
     *
     * @param resId The integer resourceId of the drawable to display
     */
    fun setIcon(resId: Int) {
        val drawable = ContextCompat.getDrawable(context, resId)

        // Drawables from getDrawable share their state with other Drawables loaded from the same resource,
        // so the Drawable is mutated before it is changed here.
        val mutate = drawable?.mutate()
        button.iconView.setImage(mutate)
        button.tintIcon(true)

        startIconAnimation()
    }

    /**
     * Set the icon drawable
     *
     * @param drawable The Drawable image to display (null for no image)
     */
    fun setIcon(drawable: Drawable?) {
        button.iconView.setImage(drawable?.mutate())
        button.tintIcon(true)

        startIconAnimation()
    }

    /**
     * Only works for FLOATING buttons! Sets the scrollView whose scrolling will show or hide the floating button.
     *
     * @param view The scrollView to be associated with the Floating Button
     */
    fun setScrollView(view: ScrollView) {
        // The type check is needed because STANDARD also uses StandardButton, and only FLOATING
        // supports scroll hiding.
        if (button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setScrollView(view)
            return
        }
        Log.d("CoreButton", "setScrollView can only be set on ButtonType FLOATING")
    }

    /**
     * Only works for FLOATING buttons! Sets the nestedScrollView whose scrolling will show or hide the floating button.
     *
     * @param view The nestedScrollView to be associated with the Floating Button
     */
    fun setScrollView(view: NestedScrollView) {
        if (button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setScrollView(view)
            return
        }
        Log.d("CoreButton", "setScrollView can only be set on ButtonType FLOATING")
    }

    /**
     * Only works for FLOATING buttons and SQUARE_SHORTCUT buttons! Sets the recyclerView to be associated with the button.
     *
     * @param view The recyclerView to be associated with the button
     */
    fun setRecyclerView(view: RecyclerView?) {
        if (button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setRecyclerView(view)
        } else if (button is SquareShortcutButton) {
            (button as SquareShortcutButton).setRecyclerView(view)
        } else {
            Log.d("CoreButton", "setRecyclerView can only be set on ButtonType FLOATING")
        }
    }

    // Applies the overridden tone colors set in this class to the underlying button
    private fun applyColorOverrides() {
        // Overrides are ignored for any other tone. Switching tone to CUSTOM later applies them
        // through applyTone.
        if (tone == ButtonTone.CUSTOM) {
            toneColorOverride?.let {
                button.toneColor = it
            }
            textColorOverride?.let {
                button.textColor = it
            }
            iconColorOverride?.let {
                button.iconColor = it
            }
        }
    }

    // Applies the button priority to the underlying button
    private fun applyPriority(buttonPriority: ButtonPriority) {
        // The request is dropped, and the button keeps its previous priority.
        if (type == ButtonType.FLOATING && buttonPriority == ButtonPriority.TERTIARY) {
            Log.d("CoreButton", "ButtonType FLOATING does not support TERTIARY priority.")
            return
        }
        button.buttonPriority = buttonPriority
        applyColorOverrides()
    }

    // Applies the button text to the underlying button
    private fun applyText(buttonText: String?) {
        // Null text is passed on as an empty string.
        button.buttonText = buttonText ?: ""
        updateContentDescription()
    }

    /**
     * Set the CoreButton text by passing a String resourceId.
     */
    fun setText(resId: Int) {
        text = context.getString(resId)
    }

    // Applies the button tone to the underlying button
    private fun applyTone(buttonTone: ButtonTone) {
        // The overrides are applied after the tone, so CUSTOM colors win over the tone's own
        // colors.
        button.buttonTone = buttonTone
        applyColorOverrides()
    }

    // Destroys all views, and rebuilds the button based on the button type, setting all supported styling properties
    private fun rebuildButton() {
        // The old button is detached first, but it is kept as a reference so its state can be
        // copied into the new one.
        removeAllViews()
        val oldButton = button
        when (type) {
            ButtonType.FLOATING -> {
                button = StandardButton(context)
                elevation = context.resources.getDimension(R.dimen.wp_floating_button_elevation)
            }
            ButtonType.STANDARD -> {
                button = StandardButton(context)
            }
            ButtonType.LINK -> {
                button = LinkButton(context)
            }
            ButtonType.SHORTCUT -> {
                button = ShortcutButton(context)
            }
            ButtonType.ACTION_STRIP -> {
                button = ActionStripButton(context)
            }
            ButtonType.SQUARE_SHORTCUT -> {
                button = SquareShortcutButton(context)
                // These let the square and embedded variants draw outside this container's bounds.
                clipChildren = false
                clipToPadding = false
            }
            ButtonType.EMBEDDED_INPUT -> {
                button = EmbeddedInputButton(context)
                clipChildren = false
                clipToPadding = false
            }
        }
        addView(button as View)
        // Log statements are locked on the new button while state is copied into it, and unlocked
        // afterwards.
        button.logStatementLock = true
        setAll(oldButton)
        button.logStatementLock = false
    }

    private fun updateContentDescription() {
        // Preserve original content description if set before text was set.  So put given content description at beginning, control type at end.
        var accButtonDescripotion = if (contentDescription != null) contentDescription.toString() else text
        when (controlTypeOverride) {
            ControlType.BUTTON -> accButtonDescripotion += resources.getString(R.string.wp_core_button_content_description)
            ControlType.LINK -> accButtonDescripotion += resources.getString(R.string.wp_core_link_content_description)
            // With no override, the suffix follows the button type: LINK reads as a link, every
            // other type as a button.
            null -> accButtonDescripotion += if (type == ButtonType.LINK)
                resources.getString(R.string.wp_core_link_content_description)
            else
                resources.getString(R.string.wp_core_button_content_description)
        }
        (button as View).contentDescription = accButtonDescripotion
    }

    private fun applyCornerRadius() {
        cornerRadiusOverride?.let {
            button.cornerRadius = it
        }
    }

    private fun applyTheme() {
        themeOverride?.let { themeOverride ->
            button.theme = themeOverride
        }
    }

    // Animates a button icon set to be an AnimatedDrawable or AnimatedVectorDrawable
    private fun startIconAnimation() {
        // Only animatable icons are started, and an animation already running is not restarted.
        if (button.iconView.drawable is Animatable) {
            val animation = button.iconView.drawable as Animatable
            if (!animation.isRunning) {
                animation.start()
            }
        }
    }

    // Internal use only: after this view has been recreated (ie after switching buttonTypes) apply all other set parameters
    private fun setAll(oldButton: IButton) {
        // The overrides of this class are applied first, then the state of the previous button is carried over.
        // Icon size and text size are only carried over when they have been set explicitly.
        applyTheme()
        // Runs before the tone is copied over, and applyTone applies the overrides again once the
        // tone is CUSTOM.
        applyColorOverrides()
        applyCornerRadius()

        // Goes through the public setters, so the FLOATING restrictions apply. A VERTICAL
        // orientation or TERTIARY priority from the old button is dropped when the new type is
        // FLOATING.
        orientation = oldButton.buttonOrientation
        text = oldButton.buttonText
        // The old drawable is mutated again and set on the new button. Tinting is switched on
        // regardless of the old tint setting.
        setIcon(oldButton.iconView.drawable)
        tone = oldButton.buttonTone
        // Priority is copied after tone, so the color overrides are applied again once priority
        // changes.
        priority = oldButton.buttonPriority
        putIconAfterText = oldButton.putIconAfterText
        setLoading(oldButton.isLoading)
        setDisabled(oldButton.isDisabled)

        // The size is only copied when it was set explicitly. Otherwise the new type keeps its own
        // default size.
        if (iconSizeSet) {
            iconSize = oldButton.iconSize
        }
        if (textSizeSet) {
            textSize = oldButton.buttonTextSize
        }
    }

    // Applies the orientation to the current button
    private fun setButtonOrientation(buttonOrientation: ButtonOrientation) {
        if (buttonOrientation == ButtonOrientation.VERTICAL && type == ButtonType.FLOATING) {
            Log.d("CoreButton", "ButtonType FLOATING does not support VERTICAL orientation.")
        } else {
            button.buttonOrientation = buttonOrientation
        }
    }

    // Sets the loading state of the underlying button
    private fun setLoading(isLoading: Boolean) {
        button.isLoading = isLoading
    }

    /**
     * Shows the icon from the given data source in the button instead of the original icon.
     *
     * @param source Contains the file the icon should be derived from.
     * @param shouldTintIcon When true, the icon is tinted with the button's icon color.
     * @param imageProcessor A processor that is run on the image once it has been loaded.
     */
    @Suppress("unused")
    fun setIconImage(source: IImageDataSource?, shouldTintIcon: Boolean,
                     imageProcessor: ImageLoaderImageView.IImageProcessor?) {

        // Wraps the caller's image processor and the optional icon tinting
        val iconImageLoadedCallback = ImageLoaderImageView.IImageProcessor { drawable ->
            processIconDrawable(imageProcessor, shouldTintIcon, this@CoreButton, drawable)
        }

        // The wrapping processor runs on each loaded bitmap, so tinting applies after the caller's
        // processor.
        button.iconView.loadImage(source, null, null, null, iconImageLoadedCallback, true)

        // For non-local sources only visibility is forced, and the current tint setting is left as
        // it is.
        if (source !is LocalImageDataSource) {
            // Icons from non-local sources are shown without changing the tint setting
            button.iconView.visibility = View.VISIBLE
        } else {
            button.tintIcon(shouldTintIcon)
        }

        startIconAnimation()
    }

    /**
     * Shows the loading state of the button and announces the given message when touch exploration is enabled.
     *
     * @param accessibilityMessage - The accessibility message to announce.
     */
    fun showLoading(accessibilityMessage: String) {
        setLoading(true)
        // The message is only announced while touch exploration is on. The loading state is set
        // either way.
        if (AccessibilityUtil.isTouchExplorationEnabled(context)) {
            AccessibilityUtil.announce(context, accessibilityMessage)
        }
    }

    /**
     * Disables loading state of button.
     */
    fun hideLoading() {
        setLoading(false)
    }

    // Sets the underlying button's disabled state
    fun setDisabled(disabled: Boolean) {
        button.isDisabled = disabled
    }

    // Whether the button's text is ellipsized
    val isTextEllipsized: Boolean
        get() = button.textIsEllipsized

    // Whether the button's text spans multiple lines
    val isTextMultiline: Boolean
        get() = button.textIsMultiline

    /**
     * Events go to the inner button, because this container is not important for accessibility.
     */
    override fun sendAccessibilityEvent(eventType: Int) {
        (button as View).sendAccessibilityEvent(eventType)
    }

    // Keeps the underlying button's content description in sync with this view's
    override fun setContentDescription(description: CharSequence?) {
        // The container stores the description first, and updateContentDescription builds the
        // inner button's description from it.
        super.setContentDescription(description)
        // The base view constructor can call this before the inner button exists.
        @Suppress("SENSELESS_COMPARISON")
        if (button != null) {
            updateContentDescription()
        }
    }

    // Click listeners are set on the underlying button
    override fun setOnClickListener(listener: View.OnClickListener?) {
        (button as View).setOnClickListener(listener)
    }

    // This view doesn't consume touch events itself
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets touches fall through to the inner button and its click listener.
        return false
    }

    companion object {
        private fun processIconDrawable(processor: ImageLoaderImageView.IImageProcessor?, shouldTintIcon: Boolean, button: CoreButton,
                                        drawable: BitmapDrawable): Drawable {
            val processed = processor?.processImage(drawable) ?: drawable
            if (shouldTintIcon) {
                // A null icon color leaves the drawable untinted.
                button.button.iconColor?.let { icondsICon ->
                    DrawableCompat.setTint(processed, icondsICon)
                }
            }
            return processed
        }
    }
}
