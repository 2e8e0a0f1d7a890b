/*
 * Applies branded colors and window-inset padding to activity system bars, to classic views and to
 * Compose content, all through the stateless SystemBarsUtils object. Colors come from an IPETheme
 * (passed in or resolved from PEThemeProvider), or from the top row of an image, and always end in
 * applyStatusBarColor, which sets the window's status bar color and icon appearance. Inset
 * handling installs WindowInsetsCompat listeners on views, or builds Compose WindowInsets and
 * padding modifiers, and every public inset method first checks isEdgeToEdgeEnabled. That check
 * returns a constant false, so the status bar gets the opaque branded color and the inset methods
 * return early.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.R
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.brivitra.patientengagement.core.extensions.setInsetsListener
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

/**
 * Holds no state; each call reads the window, views or composition locals it is given.
 */
object SystemBarsUtils {

    @JvmStatic
    fun applyDefaultSystemBarInsets(view: View) {
        applyDefaultSystemBarInsetsMerged(view, false)
    }

    /**
     * Forwards to applySystemBarInsets with all four sides applied, so only the merge flag differs
     * from applyDefaultSystemBarInsets.
     */
    @JvmStatic
    fun applyDefaultSystemBarInsetsMerged(view: View, useMergeInsets: Boolean) {
        applySystemBarInsets(view, useMergeInsets = useMergeInsets)
    }

    /**
     * Applies the theme's status bar color to the activity. Only applies to the status bar if it is not an
     * edge-to-edge app.
     * If theme is not provided, it uses [PEThemeProvider.resolveTheme].
     */
    @JvmStatic
    fun applyStatusBarTheme(activity: AppCompatActivity, theme: IPETheme? = null) {
        // An explicit theme wins; if none is given and resolveTheme yields null, the method
        // returns without touching the window.
        val newTheme = theme ?: PEThemeProvider.resolveTheme() ?: return

        applyStatusBarColor(
                activity.window,
                activity,
                newTheme.getBrandedColor(
                        activity,
                        IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR
                )
        )
    }

    /**
     * Only the image's first pixel row is sampled, so the bar color matches the edge of the image
     * that sits under the status bar.
     */
    @Composable
    fun ApplyImageBackgroundToStatusBar(statusBarBackgroundImage: ImageBitmap) {
        ApplyColorToSystemBars(statusBarBackgroundImage.averageColor())
    }

    /**
     * Applies the provided color to the system bars.
     */
    @Composable
    fun ApplyColorToSystemBars(statusBarBackgroundColor: Color) {
        // This runs directly during composition rather than in an effect, so the window color is
        // set again on every recomposition of the caller.
        val context = LocalContext.current
        val view = LocalView.current

        val activity: AppCompatActivity? = (context as? AppCompatActivity)
        // LocalContext may be a wrapper rather than the activity itself, so the view's own context
        // is tried next; if neither is an AppCompatActivity, the window is null and
        // applyStatusBarColor does nothing.
        val activityWindow = activity?.window ?: (view.context as? AppCompatActivity)?.window

        applyStatusBarColor(activityWindow, context, statusBarBackgroundColor.toArgb())
    }

    /**
     * Applies theme to the current activity's system bars.
     *
     */
    @Composable
    fun ApplyThemeToSystemBars(theme: IPETheme? = null) {

        // Unlike applyStatusBarTheme, this uses currentTheme directly rather than resolveTheme, so
        // there is no early return for a missing theme.
        val newTheme = theme ?: PEThemeProvider.currentTheme
        val context = LocalContext.current
        ApplyColorToSystemBars(
            Color(
                newTheme
                    .getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
            )
        )
    }

    // Averages the colors of the top row of pixels in the image.
    private fun ImageBitmap.averageColor(): Color {
        val pixelMap = this.toPixelMap()

        var redBucket = 0.0f
        var greenBucket = 0.0f
        var blueBucket = 0.0f
        // Uses the bitmap width as the divisor, which is the number of pixels in row 0.
        val pixelCount = this.width

        for (x in 0 until pixelCount) {
            val pixel = pixelMap[x, 0]
            redBucket += pixel.red
            greenBucket += pixel.green
            blueBucket += pixel.blue
        }

        // Each channel is the plain arithmetic mean in the 0..1 range; for example, a red pixel
        // (1,0,0) and a blue one (0,0,1) give (0.5,0,0.5), and alpha defaults to opaque.
        return Color(redBucket / pixelCount, greenBucket / pixelCount, blueBucket / pixelCount)
    }

    /**
     * Sets the root layout background to the theme's background color and, if Edge-to-Edge is enabled,
     * applies custom inset listeners to the content view, the status bar background and the action bar.
     */
    @JvmStatic
    fun AppCompatActivity.applyBrandedBackgrounds(
        pseudoStatusBarBackground: View?,
        pseudoActionBarBackground: View?,
        rootLayout: View?,
        mainLayoutView: View?,
        contentView: View?
    ) {
        // Same as applyBrandedBackgroundsWithTheme with no override, so the theme comes from
        // PEThemeProvider.resolveTheme.
        applyBrandedBackgroundsWithTheme(
            pseudoStatusBarBackground,
            pseudoActionBarBackground,
            rootLayout,
            mainLayoutView,
            contentView,
            overrideTheme = null
        )
    }

    @JvmStatic
    fun AppCompatActivity.applyBrandedBackgroundsWithTheme(
        pseudoStatusBarBackground: View?,
        pseudoActionBarBackground: View?,
        rootLayout: View?,
        mainLayoutView: View?,
        contentView: View?,
        overrideTheme: IPETheme? = null
    ) {
        // mainLayoutView is the only optional view; if any of the other four is missing, nothing
        // is styled at all, not even the background.
        if (pseudoStatusBarBackground == null ||
            pseudoActionBarBackground == null ||
            rootLayout == null ||
            contentView == null
        ) {
            return
        }

        // Stops before any change if no theme can be resolved.
        val newTheme = overrideTheme ?: PEThemeProvider.resolveTheme() ?: return

        rootLayout.setBackgroundColor(
            newTheme
                .getBrandedColor(
                    this,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
                )
        )

        // The background color is applied in both modes; only the inset listeners below are
        // specific to edge-to-edge.
        if (!isEdgeToEdgeEnabled()) {
            return
        }

        // The content view takes system bar and cutout padding and consumes the insets, so its
        // children receive none.
        contentView.setInsetsListener { view, insets ->
            applyInsetPaddings(mainLayoutView, view, insets)
        }

        // The status bar background gets STATUS_BAR_TINT_COLOR, but the action bar listeners
        // receive BAR_TINT_COLOR, which applyActionBarInsetListeners accepts without using.
        applyStatusBarBackground(this, pseudoStatusBarBackground, newTheme)
        applyActionBarInsetListeners(
            this,
            pseudoActionBarBackground,
            newTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR)
        )
    }

    /**
     * Listener body for the content view. customInsetListener is the view whose listener fired,
     * and additionalInsetPadding is the optional nested layout.
     */
    private fun applyInsetPaddings(
        additionalInsetPadding: View?,
        customInsetListener: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Merging cutout and system bars takes the larger extent per side, so content also clears
        // a notch in landscape.
        val combinedInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())

        // With a nested layout, the outer view gets all four sides and the nested one gets the top
        // again. With none, only the outer view is padded.
        if (additionalInsetPadding != null) {
            // Add top padding for status bar. (Only one side padding needed for nested container).
            additionalInsetPadding.setPadding(0, combinedInsets.top, 0, 0)

            // Full padding needed for outer container.
            customInsetListener.setPadding(
                combinedInsets.left,
                combinedInsets.top,
                combinedInsets.right,
                combinedInsets.bottom
            )
        } else {
            customInsetListener.setPadding(
                combinedInsets.left,
                combinedInsets.top,
                combinedInsets.right,
                combinedInsets.bottom
            )
        }

        // Consuming stops dispatch, so child views' own inset listeners are not called for this
        // pass.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Wires the AppCompat decor action bar so that its container shifts down by the status bar
     * height and the bar itself clears side insets.
     */
    private fun applyActionBarInsetListeners(
        activity: AppCompatActivity,
        pseudoActionBarBackground: View,
        actionBarColor: Int
    ) {
        // These ids belong to the AppCompat window decor; an activity without a decor action bar
        // has neither view, so the method returns before installing any listener.
        val filledBackground = activity.findViewById<View>(R.id.action_bar) ?: return
        val actionBarContainer = activity.findViewById<View>(R.id.action_bar_container) ?: return
        // The container's parent is treated as the decor layout whose listener must forward insets
        // unchanged to its children.
        val decorView = actionBarContainer.parent as? ViewGroup ?: return

        // Pass through insets to child views first.
        decorView.setInsetsListener(::passThroughInsets)

        // Apply the top inset to the actionBarContainer, shifting content.
        actionBarContainer.setInsetsListener(::applyTopInsetPadding)

        // Apply the side insets to the action bar itself and consume them.
        filledBackground.setInsetsListener(::applySideInsetPadding)
    }

    /**
     * Returning the insets untouched lets dispatch continue down to actionBarContainer and the
     * action bar.
     */
    private fun passThroughInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat =
        insets

    /**
     * Only the top inset is applied and the insets are returned unconsumed, so the action bar
     * child still gets its side insets next.
     */
    private fun applyTopInsetPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0)
        return insets
    }

    /**
     * Sides only: the top was already taken by the container above, so padding the top here would
     * double it.
     */
    private fun applySideInsetPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val combinedInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())

        view.setPadding(combinedInsets.left, 0, combinedInsets.right, 0)
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Paints the placeholder view that stands in for the status bar, then sizes it from insets.
     */
    private fun applyStatusBarBackground(
        activity: AppCompatActivity,
        pseudoStatusBarBackground: View,
        newTheme: IPETheme
    ) {
        pseudoStatusBarBackground.setBackgroundColor(
            newTheme.getBrandedColor(
                activity,
                IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR
            )
        )
        pseudoStatusBarBackground.setInsetsListener(::applyStatusBarHeight)
    }

    private fun applyStatusBarHeight(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The view's height becomes exactly the status bar inset, such as 63 px on a 24 dp bar at
        // density 2.625. The view must already have layout params, which it has once it is inside
        // a parent.
        view.layoutParams.height = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * API 30 is where the merged insets path is used.
     */
    private fun isAtLeastAndroid11(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Reads the root view's current insets in pixels and converts them to dp, giving 0 for any
     * side not requested.
     */
    private fun computeInsetPadding(
        view: View,
        density: Density,
        applyLeft: Boolean,
        applyTop: Boolean,
        applyRight: Boolean,
        applyBottom: Boolean
    ): PaddingValues {
        // Null before the view is attached, in which case every side falls back to 0.
        val insetCompat = ViewCompat.getRootWindowInsets(view)

        val left = if (applyLeft) {
            insetCompat?.getInsets(WindowInsetsCompat.Type.systemBars())?.left ?: 0
        } else 0

        val top = if (applyTop) {
            insetCompat?.getInsets(WindowInsetsCompat.Type.systemBars())?.top ?: 0
        } else 0

        val right = if (applyRight) {
            insetCompat?.getInsets(WindowInsetsCompat.Type.systemBars())?.right ?: 0
        } else 0

        val bottom = if (applyBottom) {
            insetCompat?.getInsets(WindowInsetsCompat.Type.systemBars())?.bottom ?: 0
        } else 0

        // Pixels are divided by density: a 126 px bottom inset at density 3.0 becomes 42 dp.
        return PaddingValues(
            with(density) { left.toDp() },
            with(density) { top.toDp() },
            with(density) { right.toDp() },
            with(density) { bottom.toDp() }
        )
    }

    /**
     * Picks which inset types drive applySystemBarInsets. On API 30 and above it uses system bars,
     * merged with the cutout when the flag is set; below API 30 it uses the cutout only.
     */
    private fun getWindowInsets(customWindowInsets: WindowInsetsCompat, useMergeInsets: Boolean): Insets =
        if (isAtLeastAndroid11()) {
            if (useMergeInsets) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            } else {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            }
        } else {
            customWindowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        }

    /**
     * Creates and returns a [WindowInsetsSides] combined from the sides passed in as parameters indicated
     * by the named booleans.  Null is returned if none of the parameters are `true` as this
     * indicates that no insets should be applied.
     *
     */
    private fun getInsetSides(
        applyStart: Boolean,
        applyTop: Boolean,
        applyEnd: Boolean,
        applyBottom: Boolean
    ): WindowInsetsSides? {
        // Flags record which side seeded the set, so the additions below don't add it a second
        // time.
        var hasEnd = false
        var hasTop = false
        var hasBottom = false

        // The first requested side in the order start, end, top, bottom seeds the value. Start
        // sets no flag because no later step adds start.
        var insetsSides: WindowInsetsSides = if (applyStart) {
            WindowInsetsSides.Start
        } else if (applyEnd) {
            hasEnd = true
            WindowInsetsSides.End
        } else if (applyTop) {
            hasTop = true
            WindowInsetsSides.Top
        } else if (applyBottom) {
            hasBottom = true
            WindowInsetsSides.Bottom
        } else {
            return null
        }

        // For example, end and top requested with start false: End seeds and hasEnd is set, this
        // step is skipped, and Top is added, giving End+Top.
        if (applyEnd && !hasEnd) {
            insetsSides += WindowInsetsSides.End
        }
        if (applyTop && !hasTop) {
            insetsSides += WindowInsetsSides.Top
        }
        if (applyBottom && !hasBottom) {
            insetsSides += WindowInsetsSides.Bottom
        }
        return insetsSides
    }

    /**
     * Creates and returns [WindowInsets] for the sides passed in as parameters indicated by the named
     * booleans, taken from [customWindowInsets] if given and from the window's insets otherwise.
     * On API 30 and above, null is returned if no side is requested.
     *
     */
    @Composable
    private fun getWindowInsetValues(
        customWindowInsets: WindowInsetsCompat? = null,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true,
    ): WindowInsets? {
        // With custom insets the values are fixed pixel amounts. Without them, live Compose insets
        // are used.
        return if (isAtLeastAndroid11()) {
            customWindowInsets?.let {
                // Only system bar insets count here; a cutout inset is ignored on this path.
                val insetValues = it.getInsets(WindowInsetsCompat.Type.systemBars())

                // The Int constructor takes pixels in left, top, right, bottom order, and
                // unrequested sides become 0.
                WindowInsets(
                    if (applyLeft) insetValues.left else 0,
                    if (applyTop) insetValues.top else 0,
                    if (applyRight) insetValues.right else 0,
                    if (applyBottom) insetValues.bottom else 0
                )
            } ?: run {
                // getInsetSides treats left and right as start and end, so in right-to-left
                // layouts the mirrored edges are selected.
                val insetSides = getInsetSides(applyLeft, applyTop, applyRight, applyBottom)

                insetSides?.let {
                    WindowInsets.safeContent.only(it)
                }
            }
        } else {
            customWindowInsets?.let {
                // Below API 30, custom insets use the status bar and cutout instead of all system
                // bars.
                val insets = it.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())

                WindowInsets(
                    if (applyLeft) insets.left else 0,
                    if (applyTop) insets.top else 0,
                    if (applyRight) insets.right else 0,
                    if (applyBottom) insets.bottom else 0
                )
            } ?: run {
                // Both inset sets are read in composition, so this value follows inset changes on
                // recomposition.
                val systemBars = WindowInsets.systemBars
                val safeDrawing = WindowInsets.safeDrawing

                val density = LocalDensity.current
                val direction = LocalLayoutDirection.current

                // Per side, the larger of the two pixel values wins. For example, a 0 px system
                // bar left with an 80 px safe-drawing left gives 80.
                WindowInsets(
                    if (applyLeft) {
                        maxOf(systemBars.getLeft(density, direction), safeDrawing.getLeft(density, direction))
                    } else 0,
                    if (applyTop) {
                        maxOf(systemBars.getTop(density), safeDrawing.getTop(density))
                    } else 0,
                    if (applyRight) {
                        maxOf(systemBars.getRight(density, direction), safeDrawing.getRight(density, direction))
                    } else 0,
                    if (applyBottom) {
                        maxOf(systemBars.getBottom(density), safeDrawing.getBottom(density))
                    } else 0
                )
            }
        }
    }

    /**
     * Returns if the app is in an edge-to-edge environment.
     */
    @JvmStatic
    fun isEdgeToEdgeEnabled(): Boolean = false

    /**
     * isAppearanceLightStatusBars set to true asks the platform for dark icons, intended for a
     * light bar.
     */
    private fun setLightStatusBarIcons(window: Window, isTextColorDark: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isTextColorDark
    }

    /**
     * Shared sink for every color method in this object. A null window or context makes it a
     * no-op.
     */
    private fun applyStatusBarColor(window: Window?, context: Context?, colorBehindStatusBar: Int) {
        if (window == null || context == null) return

        // Edge-to-edge would make the bar transparent so that views drawn behind it show. Because
        // isEdgeToEdgeEnabled returns false, the opaque branded color is always used.
        if (isEdgeToEdgeEnabled()) {
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.Transparent.toArgb()
        } else {
            @Suppress("DEPRECATION")
            window.statusBarColor = colorBehindStatusBar
        }

        // The icon appearance is taken from the requested color even when the bar is transparent,
        // since that color is what will show behind the icons.
        setLightStatusBarIcons(window, ColorUtil.isDark(context, colorBehindStatusBar))

        // Only the edge-to-edge path requests dark navigation bar icons.
        if (isEdgeToEdgeEnabled()) {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars =
                true
        }
    }

    /**
     * Public entry for callers that already have a resolved ARGB color and no theme.
     */
    @JvmStatic
    fun setActivityStatusBarColor(activity: AppCompatActivity, colorBehindStatusBar: Int) {
        applyStatusBarColor(activity.window, activity, colorBehindStatusBar)
    }

    /**
     * Each side that is turned off keeps the view's existing padding rather than being set to 0.
     */
    @JvmStatic
    fun applySystemBarInsets(
        view: View,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true,
        useMergeInsets: Boolean = false
    ) {
        // Without edge-to-edge no listener is installed, so the view's padding is left as it is.
        if (!isEdgeToEdgeEnabled()) return

        // This replaces any inset listener set earlier on the same view.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            val storedInsets = getWindowInsets(insets, useMergeInsets)

            v.updatePadding(
                left = if (applyLeft) storedInsets.left else v.paddingLeft,
                top = if (applyTop) storedInsets.top else v.paddingTop,
                right = if (applyRight) storedInsets.right else v.paddingRight,
                bottom = if (applyBottom) storedInsets.bottom else v.paddingBottom,
            )
            // The insets are returned unconsumed, so child views still receive them after this
            // view is padded.
            insets
        }
    }

    /**
     * Pads the Compose content by the window insets of the requested edges.
     *
     * Insets are calculated from [getWindowInsetValues]. If an apply*EdgeToEdge flag is true, the content
     * is padded by the inset amount from its corresponding edge.
     *
     */
    @Suppress("NAME_SHADOWING")
    @Composable
    fun Modifier.addEdgeToEdgePadding(
        customWindowInsets: WindowInsetsCompat? = null,
        applyLeftEdgeToEdge: Boolean = true,
        applyTopEdgeToEdge: Boolean = true,
        applyRightEdgeToEdge: Boolean = true,
        applyBottomEdgeToEdge: Boolean = true
    ): Modifier {
        // Every padding modifier here returns the receiver unchanged when edge-to-edge is off, or
        // when no inset values can be built.
        if (!isEdgeToEdgeEnabled()) return this

        // This is null only when all four flags are false and no custom insets are given on API 30
        // and above.
        val windowInsetValues = getWindowInsetValues(
            customWindowInsets,
            applyLeftEdgeToEdge,
            applyTopEdgeToEdge,
            applyRightEdgeToEdge,
            applyBottomEdgeToEdge
        ) ?: return this

        return this.windowInsetsPadding(windowInsetValues)
    }

    /**
     * Pads the Compose content by the window insets of every edge except the top.
     *
     */
    @Composable
    fun Modifier.addEdgeToEdgePaddingBottom(customWindowInsets: WindowInsetsCompat? = null): Modifier {
        // Left, right and bottom keep their default true.
        if (!isEdgeToEdgeEnabled()) return this

        val windowInsetValues = getWindowInsetValues(
            customWindowInsets,
            applyTop = false
        ) ?: return this

        return this.windowInsetsPadding(windowInsetValues)
    }

    /**
     * Pads the Compose content by the window insets of every edge except the bottom.
     *
     */
    @Composable
    fun Modifier.addEdgeToEdgePaddingTop(customWindowInsets: WindowInsetsCompat? = null): Modifier {
        // Left, top and right keep their default true.
        if (!isEdgeToEdgeEnabled()) return this

        val windowInsetValues = getWindowInsetValues(
            customWindowInsets,
            applyBottom = false
        ) ?: return this

        return this.windowInsetsPadding(windowInsetValues)
    }

    /**
     * Computes padding through a callback instead of a modifier, because the caller decides where
     * the PaddingValues go.
     */
    @Composable
    fun Modifier.addCustomWindowInsetPadding(
        view: View,
        density: Density,
        applyLeftEdgeToEdge: Boolean = false,
        applyTopEdgeToEdge: Boolean = false,
        applyRightEdgeToEdge: Boolean = false,
        applyBottomEdgeToEdge: Boolean = false,
        updatePadding: (PaddingValues) -> Unit,
    ): Modifier {
        if (!isEdgeToEdgeEnabled()) return this

        // The display is read from the context; rotation is used only as a key for the effect
        // below.
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LocalContext.current.display.rotation
        } else {
            @Suppress("DEPRECATION")
            (LocalContext.current.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        }

        // Orientation and rotation are both keys, since a 180 degree turn changes rotation without
        // changing orientation.
        val orientation = LocalConfiguration.current.orientation
        // Recomputed on every placement, so the first layout after the view gets insets delivers
        // real values.
        val result = this.onPlaced { layoutCoordinates ->
            val insetPadding =
                computeInsetPadding(
                    view,
                    density,
                    applyLeftEdgeToEdge,
                    applyTopEdgeToEdge,
                    applyRightEdgeToEdge,
                    applyBottomEdgeToEdge
                )

            updatePadding(insetPadding)
        }

        // Recompute the paddings as soon as the orientation or rotation changes.
        LaunchedEffect(orientation, rotation) {
            // The effect also runs on first composition, so the callback can fire before placement
            // with zero insets if the view is not yet attached.
            val insetPadding =
                computeInsetPadding(
                    view,
                    density,
                    applyLeftEdgeToEdge,
                    applyTopEdgeToEdge,
                    applyRightEdgeToEdge,
                    applyBottomEdgeToEdge
                )
            updatePadding(insetPadding)
        }

        // The callback itself applies no padding; only the onPlaced hook is attached to the chain.
        return result
    }
}
