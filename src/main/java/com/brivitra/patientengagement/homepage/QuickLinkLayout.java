/*
 * Computes home page header and quick link sizes and positions from resources, font scale and
 * screen metrics, all through static methods. Three pieces of mutable static state (the
 * height-to-width aspect ratio, the window insets and the grid column count) are stored by their
 * setters and read by later calls. setAspectRatio must therefore run before anything that checks
 * orientation; until then isPortrait is false. layoutQuickLinks feeds a font-scaled item width
 * into layoutItems, which picks a column count, shrinks items to fit and returns each item's x
 * offset in a LayoutResult.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.view.WindowInsetsCompat;

import com.brivitra.patientengagement.core.utilities.UiUtil;

public class QuickLinkLayout {
    private static float aspectRatio = 0;
    private static WindowInsetsCompat windowInsets = null;
    private static int gridColumns = 0;

    public static float spacingSmall = 8f;
    public static float spacingLarge = 48f;

    /**
     * Header width bounds in dp, plus the screen height in dp at which the header reaches full
     * width; getHeaderWidth and getClampedWidth ramp between the bounds.
     */
    private static float minWidthDp = 150f;
    private static float maxWidthDp = 240f;
    private static float heightBreakpointDp = 700f;

    public static float getQuickLinkItemWidth(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float baseSize = context.getResources().getDimension(R.dimen.wp_quicklink_menu_expanded);
        float maxSize = baseSize * 2f;
        // Scales the base dimension by the font scale, clamped to between one and two times the
        // base. Example: scale 1.3 gives 1.3 × base, 0.85 gives base, and 2.5 gives 2 × base.
        return Math.max(baseSize, Math.min(maxSize, baseSize * fontScale));
    }

    public static int getIconSize(Context context) {
        float iconSizeDp = chooseByOrientation(46f, 46f);
        return (int) UiUtil.dpToPx(context, iconSizeDp);
    }

    public static float getWelcomeTextSize(Context context) {
        int baseSize = context.getResources().getDimensionPixelSize(R.dimen.wp_header_welcome_message_text_size);
        int maxSize = context.getResources().getDimensionPixelSize(R.dimen.wp_header_welcome_message_text_size_max);
        // Takes the smaller of the two dimension sizes, so the max resource acts as a ceiling on
        // the base size.
        return Math.min(baseSize, maxSize);
    }

    public static float getQuickLinkTextSize(Context context) {
        int baseSize = context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_size);
        int maxSize = context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_size_max);
        return Math.min(baseSize, maxSize);
    }

    public static float getDefaultPadding(Context context) {
        return UiUtil.dpToPx(context, 16f);
    }

    public static int getSecondaryHeight(Context context) {
        return (int) UiUtil.dpToPx(context, 108f);
    }

    public static int getLayoutHeight(Context context) {
        // Portrait uses the fixed 136 dp header height and landscape uses the scaled quick link
        // item width, both truncated to int.
        return chooseByOrientation(getHeaderBaseHeight(context), getQuickLinkItemWidth(context));
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        if (windowInsets != null) {
            // The top inset covers both system bars and display cutout, and stays zero until
            // setWindowInsets has stored insets. Example: an 80 px top inset with a 56 px action
            // bar returns 24.
            statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).top;
        }
        // Subtract the action bar height from the top inset
        return statusBarHeight > 0 ? statusBarHeight - getActionBarHeight(context) : 0;
    }

    public static WindowInsetsCompat getWindowInsets() {
        return windowInsets;
    }

    public static float getQuickLinkSmallSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
    }

    public static int getGridColumns() {
        return gridColumns;
    }

    private static int getActionBarHeight(Context context) {
        TypedValue actionBarTypedValue = new TypedValue();
        int height = 0;
        // Resolves the theme's actionBarSize attribute and converts it to pixels with the display
        // metrics; returns 0 if the theme does not resolve it.
        if (context.getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, actionBarTypedValue, true)) {
            height = TypedValue.complexToDimensionPixelSize(
                    actionBarTypedValue.data, context.getResources()
                            .getDisplayMetrics());
        }
        return height;
    }

    public static int getHeaderOverflowWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_background_image_overflow_width);
    }

    public static int getHeaderWidth(Context context) {
        float minWidth = UiUtil.dpToPx(context, minWidthDp);
        float maxWidth = UiUtil.dpToPx(context, maxWidthDp);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen height in dp minus the 700 dp breakpoint. At 700 dp or taller the factor is 1 and
        // the width is 240 dp; at 600 dp or shorter the factor reaches 0 and the width is 150 dp.
        // Example: 650 dp tall gives w = -50, factor 0.5 and width 150 + 0.5 × 90 = 195 dp,
        // returned in pixels.
        float w = metrics.heightPixels/metrics.density - heightBreakpointDp;
        float factor = 1;
        if (w > 0) {
            factor = 1;
        } else {
            factor = Math.max(0, 1 - Math.abs(w / 100f));
        }
        return (int)(minWidth + factor * (maxWidth - minWidth));
    }

    public static int getClampedWidth(Context context, float width) {
        float minWidth = UiUtil.dpToPx(context, minWidthDp);
        float maxWidth = UiUtil.dpToPx(context, maxWidthDp);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float w = metrics.heightPixels/metrics.density - heightBreakpointDp;
        float factor = 1;
        if (w > 0) {
            factor = 1;
        } else {
            factor = Math.max(0, 1 - Math.abs(w / 100f));
        }
        // Same height ramp as getHeaderWidth, but the result is the smaller of that width and the
        // given width, so the given width can only be reduced.
        return (int) Math.min(width, minWidth + factor * (maxWidth - minWidth));
    }

    public static int getProxyPaddingTop(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_proxy_selection_padding_top);
    }

    public static int getMarginOffset(Context context) {
        // Half the general margin minus the 6 dp small padding that layoutItems also subtracts
        // from each x position.
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half) - getSmallPadding(context);
    }

    public static int getGeneralMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);

    }
    public static int getSmallPadding(Context context) {
        return (int)UiUtil.dpToPx(context, 6f);
    }

    public static LayoutResult layoutQuickLinks(Context context, int width, int itemCount) {
        // Desired width is the font-scaled item width plus text padding on both sides; items are
        // split across several rows only in portrait.
        return layoutItems(
                context,
                width,
                getQuickLinkItemWidth(context) + context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_padding) * 2,
                isPortrait(),
                itemCount
        );
    }

    /**
     * Outside portrait (isVertical false), every item sits in one row with itemCount columns; in
     * portrait the column count is chosen so items split into evenly filled rows where possible.
     */
    public static LayoutResult layoutItems(Context context, int width, float desiredItemWidth, boolean isVertical, int itemCount) {
        int columnsPerPage = itemCount;
        int pageCount = 1;
        float minSpacing = getGeneralMargin(context);
        if (isVertical) {
            // Upper bound on columns: the number of items, each at 80% of the desired width with
            // one spacing, that fit after one leading spacing, capped at itemCount and raised to
            // at least 2.
            int maxColsPerPage = Math.max(2, Math.min(itemCount, (int) Math.floor((width - minSpacing) / (minSpacing + (desiredItemWidth * 0.8f)))));
            columnsPerPage = maxColsPerPage;
            // Steps down to the largest column count that divides itemCount evenly. Example: 6
            // items with a bound of 4 gives 3 columns in 2 rows.
            for (; itemCount % columnsPerPage != 0 && columnsPerPage > 1; columnsPerPage--);
            // Reaches 1 only when no count from the bound down to 2 divides itemCount. It then
            // picks the largest count from the bound down to 2 that divides itemCount + 1,
            // stopping at 2. Example: 7 items with bound 4 tries 4, 3 and 2, falls to 1, then 8 %
            // 4 == 0 gives 4 columns in 2 rows.
            if (columnsPerPage == 1 && itemCount > 1) {
                for (; (itemCount + 1) % maxColsPerPage != 0 && maxColsPerPage > 2; maxColsPerPage--);
                columnsPerPage = maxColsPerPage;
            }
            pageCount = (int) Math.ceil((float) itemCount / columnsPerPage);
        }

        float itemWidth = desiredItemWidth;
        float totalSpacing = minSpacing * (columnsPerPage + 1.0f);

        // Items keep the desired width unless the row, with spacing before, between and after,
        // overflows; then they shrink to fill it exactly. Example: width 1000, spacing 32, 4
        // columns and desired 250 need 1160, so items become (1000 − 160) / 4 = 210.
        if (itemWidth * columnsPerPage + totalSpacing > width) {
            itemWidth = (width - totalSpacing) / columnsPerPage;
        }

        int shadowPadding = getSmallPadding(context);
        float[] xPositions = new float[itemCount];
        // Centres a full row using only the inner spacings; with the example above the offset is
        // (1000 − 840 − 96) / 2 = 32.
        float startOffset = (width - itemWidth * columnsPerPage - (columnsPerPage - 1) * minSpacing) / 2.0f;

        for (int row = 0; row < pageCount; row++) {
            float rowOffset = 0;
            // Zero columns arise only outside portrait with no items, and the guard avoids a
            // modulo by zero there.
            int remainder = columnsPerPage > 0 ? itemCount % columnsPerPage : 0;
            // Only a partial last row is shifted right, by half the width of its empty slots,
            // which centres it. Example: 7 items in 4 columns leave 1 empty slot, so the last row
            // moves by (itemWidth + spacing) / 2.
            if (row == pageCount - 1 && remainder != 0) {
                float emptySpaces = columnsPerPage - remainder;
                rowOffset = (itemWidth * emptySpaces + (emptySpaces * minSpacing)) / 2.0f;
            }

            for (int col = 0; col < columnsPerPage; col++) {
                int index = row * columnsPerPage + col;
                if (index < itemCount) {
                    // Items are indexed row by row, so rows reuse the same column x positions,
                    // each pulled left by the small padding.
                    xPositions[index] = (rowOffset + startOffset + minSpacing * col + col * itemWidth) - shadowPadding;
                }
            }
        }

        // The row count stored here is pageCount, which is 1 outside portrait.
        return new LayoutResult(itemWidth, xPositions, pageCount);
    }
    public static void setGridColumns(int cols) {
        gridColumns = cols;
    }

    public static boolean isPortrait() {
        // A height-to-width ratio of at least 1 counts as portrait, so a square screen is
        // portrait; the default of 0 reads as landscape.
        return aspectRatio >= 1;
    }

    public static void setAspectRatio(DisplayMetrics metrics) {
        aspectRatio = (float)metrics.heightPixels / (float)metrics.widthPixels;
    }

    public static void setWindowInsets(WindowInsetsCompat insets) {
        windowInsets = insets;
    }

    public static int getHeaderBaseHeight(Context context) {
        return (int) UiUtil.dpToPx(context, 136f);
    }

    private static int chooseByOrientation(float portraitPx, float landscapePx) {
       // The casts truncate toward zero, so fractional pixel values are dropped.
       return isPortrait() ? (int)(portraitPx): (int)(landscapePx);
    }


    /**
     * Result of layoutItems: the possibly shrunk item width, the x offset of each item by index,
     * and the number of rows.
     */
    public static class LayoutResult {
        private float itemWidth;
        private float[] xPositions;
        private int rowCount;

        public LayoutResult(float itemWidth, float[] xPositions, int rowCount) {
            this.itemWidth = itemWidth;
            this.xPositions = xPositions;
            this.rowCount = rowCount;
        }

        public float getItemWidth() {
            return this.itemWidth;
        }

        public int getRowCount() {
            return this.rowCount;
        }

        public float[] getXPositions() {
            return this.xPositions;
        }
    }
}
