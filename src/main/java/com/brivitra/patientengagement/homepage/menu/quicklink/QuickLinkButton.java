/*
 * Quick link tile that wraps a CoreButton and animates it between two frames: a start frame
 * measured in a grid, and a smaller end frame placed by setTargetFrame. Callers set both frames
 * and then drive setExpansionProgress, which stores a value clamped to 0..1. From that one stored
 * value, applyProgress interpolates the margins, size, icon size, corner radius and text alpha.
 * bind attaches a QuickLinkItem: its icon is tinted with the item colour, and its menu action goes
 * to the FeatureSelectionListener on click, while reset clears it. Each location setter calls
 * refreshContent, which reapplies the current progress.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;
import com.brivitra.patientengagement.homepage.R;

public class QuickLinkButton extends FrameLayout implements View.OnClickListener {
    /**
     * Icon source of the bound item; while null, refreshContent leaves the button's image
     * untouched.
     */
    protected IImageDataSource icon;
    /**
     * Padding on all four sides of this frame; each frame dimension is the button size plus twice
     * this value.
     */
    private int padding;
    /**
     * Frame sizes at progress 0 (start, set by measureStartFrame) and progress 1 (end, set by
     * setTargetFrame).
     */
    private float startFrameWidth;
    private float endFrameWidth;
    private float startFrameHeight;
    private float endFrameHeight;
    /**
     * Positions at progress 0 and 1, applied as start and top margins within the parent.
     */
    private int startLocationX;
    private int startLocationY;
    private int endLocationX;
    private int endLocationY;
    protected QuickLinkItem item;
    protected CoreButton button;
    private FeatureSelectionListener listener;
    /**
     * Last clamped progress; 0 shows the start frame and 1 the end frame.
     */
    protected float expansion;
    /**
     * Read from resources at first; setTargetFrame replaces smallSize and smallIconSize with
     * values derived from the arc item size.
     */
    private int smallSize;
    private int smallIconSize;
    private int expandedIconSize;

    public QuickLinkButton(Context context) {
        super(context);
        this.initialize(context);
    }

    /**
     * Linear interpolation where fraction 0 gives start and 1 gives end, e.g. lerp(0.25, 10, 30) =
     * 15.
     */
    protected static float lerp(float fraction, float start, float end) {
        return start + (end - start) * fraction;
    }

    /**
     * Rounds the interpolated value to the nearest int, e.g. lerpRounded(0.5, 3, 4) = round(3.5) =
     * 4.
     */
    protected static int lerpRounded(float fraction, int start, int end) {
        return Math.round(lerp(fraction, (float)start, (float)end));
    }

    /**
     * The inner button fills this frame, and clipping is turned off so it can draw outside this
     * view's padding. The closing refreshContent runs before the view has a parent, so
     * getLayoutParams is null and only the icon size, corner radius and text alpha are applied.
     */
    private void initialize(Context context) {
        this.button = new CoreButton(context);
        this.button.setType(CoreButton.ButtonType.SQUARE_SHORTCUT);
        this.button.setPriority(ButtonPriority.SECONDARY);
        this.button.setOrientation(ButtonOrientation.VERTICAL);
        this.button.setTone(ButtonTone.CUSTOM);
        this.button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        this.button.setTextSize(QuickLinkLayout.getQuickLinkTextSize(context));
        this.addView(this.button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setClipToPadding(false);
        this.setClipChildren(false);
        this.padding = QuickLinkLayout.getSmallPadding(context);
        this.setPadding(this.padding, this.padding, this.padding, this.padding);
        this.smallSize = this.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
        this.expandedIconSize = this.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded_icon);
        this.smallIconSize = this.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small_icon);
        this.refreshContent();
    }

    /**
     * Position and size reach the parent only through layout params, so geometry is left alone
     * until the view has been added to a parent.
     */
    private void applyProgress(float progress) {
        int marginStart = lerpRounded(progress, this.startLocationX, this.endLocationX);
        int topMargin = lerpRounded(progress, this.startLocationY, this.endLocationY);
        MarginLayoutParams layoutParams = (MarginLayoutParams)this.getLayoutParams();
        // The margins are offset by the inner button's start and top padding, moving the frame
        // back by that much.
        marginStart -= this.button.getPaddingStart();
        topMargin -= this.button.getPaddingTop();
        float width = lerp(progress, this.startFrameWidth, this.endFrameWidth);
        float height = lerp(progress, this.startFrameHeight, this.endFrameHeight);
        if(layoutParams != null) {
            layoutParams.topMargin = topMargin;
            layoutParams.width = Math.round(width);
            layoutParams.height = Math.round(height);
            layoutParams.setMarginStart(marginStart);
            this.setLayoutParams(layoutParams);
        }

        // The icon shrinks from expandedIconSize at 0 to smallIconSize at 1.
        int iconSize = lerpRounded(progress, this.expandedIconSize, this.smallIconSize);
        this.button.setIconSize(iconSize);
        // Text fades three times as fast as the rest: progress 0.2 gives textProgress 0.6 and
        // alpha 0.4, and from progress 1/3 onward the text is fully transparent.
        float textProgress = progress * 3.0F;
        if(textProgress > 1.0F) {
            textProgress = 1.0F;
        }

        // Corner radius goes from the default padding at 0 to half of smallSize plus the general
        // margin at 1.
        this.button.setCornerRadiusOverride(lerp(progress, (float) QuickLinkLayout.getDefaultPadding(this.getContext()), (float)(this.smallSize + QuickLinkLayout.getGeneralMargin(this.getContext())) / 2.0F));
        this.button.setTextAlpha(1.0F - textProgress);
    }

    /**
     * Clears the bound item and icon but keeps the click listener; onClick then does nothing
     * because item is null.
     */
    public void reset() {
        this.item = null;
        this.button.setText("");
        this.icon = null;
        this.button.setPriority(ButtonPriority.SECONDARY);
    }

    /**
     * Clamps to 0..1, so -0.3 becomes 0 and 1.7 becomes 1, then stores the value for later
     * refreshes and applies it.
     */
    public void setExpansionProgress(float progress) {
        float clamped = progress;
        if(progress < 0.0F) {
            clamped = 0.0F;
        }

        progress = clamped;
        if(clamped > 1.0F) {
            progress = 1.0F;
        }

        this.expansion = progress;
        this.applyProgress(progress);
    }

    public void setEndLocation(int x, int y) {
        this.endLocationX = x;
        this.endLocationY = y;
        this.refreshContent();
    }

    /**
     * The item's menu action must be non-null here because its icon is read directly;
     * refreshContent then applies the text and the tinted icon.
     */
    public void bind(QuickLinkItem item) {
        this.item = item;
        this.icon = item.getMenuItem().getIcon(this.getContext());
        this.button.setOnClickListener(this);
        this.refreshContent();
    }

    /**
     * Bottom edge of the start frame in parent coordinates: start Y plus start height.
     */
    public float getStartFrameBottom() {
        return this.getStartLocationFrameY() + this.getStartFrameHeight();
    }

    public float getStartFrameHeight() {
        return this.startFrameHeight;
    }

    public float getStartLocationFrameY() {
        return (float) this.startLocationY;
    }

    /**
     * Reapplies the stored progress, then the text and the icon. The icon processor tints each
     * loaded bitmap with the bound item's colour, and passes it through untinted when item or
     * bitmap is null.
     */
    protected void refreshContent() {
        this.applyProgress(this.expansion);
        if(this.item != null && this.item.getMenuItem() != null) {
            this.button.setText(this.item.getMenuItem().getDisplayText().toString());
        }

        if(this.icon != null) {
            this.button.setIconImage(this.icon, false, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable drawable) {
                    if(QuickLinkButton.this.item != null && drawable != null) {
                        UiUtil.tintDrawable(drawable, QuickLinkButton.this.item.getColor());
                    }

                    return drawable;
                }
            });
        }

    }

    /**
     * Sets the end frame as a square of side size centred on centerY; centerY 100.7 with size 41
     * gives y = 100 - 20 = 80 after int truncation. The refreshContent inside setEndLocation runs
     * before the sizes below change, so they take effect at the next progress update.
     */
    public void setTargetFrame(float x, float centerY, float size) {
        this.setEndLocation((int)x, (int)centerY - (int)size / 2);
        this.endFrameWidth = (float)this.padding * 2.0F + size;
        this.endFrameHeight = (float)this.padding * 2.0F + size;
        // The arc size also drives the end icon size: size 40 with a general margin of 6 gives
        // smallIconSize 28.
        this.smallSize = Math.round(size);
        this.smallIconSize = this.smallSize - 2 * QuickLinkLayout.getGeneralMargin(this.getContext());
    }

    public void setStartLocation(int x, int y) {
        this.startLocationX = x;
        this.startLocationY = y;
        this.refreshContent();
    }

    /**
     * Measures the inner button at exactly the given width with unrestricted height. The height
     * adds the gap between the expanded icon size and the icon size currently set, so a button
     * measured while shrunk still reports its expanded height; 48 − 32 adds 16.
     */
    public void measureStartFrame(float x, float y, float width) {
        this.setStartLocation((int)x, (int)y);
        float iconSizeDelta = (float)(this.expandedIconSize - this.button.getIconSize());
        int widthSpec = MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.EXACTLY);
        this.button.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.startFrameWidth = (float)this.padding * 2.0F + width;
        this.startFrameHeight = iconSizeDelta + (float)this.padding * 2.0F + (float)this.button.getMeasuredHeight();
    }

    /**
     * Forwards the bound menu action with a null second argument, and does nothing without a
     * listener or a bound action.
     */
    public void onClick(View view) {
        if(this.listener != null && this.item != null && this.item.getMenuItem() != null) {
            this.listener.onMenuItemSelected(view.getContext(), null, this.item.getMenuItem());
        }

    }

    public void setFeatureSelectionListener(FeatureSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the parent overwrite the measured start height so every grid tile matches the tallest
     * one.
     */
    public void setStartFrameHeight(float height) {
        this.startFrameHeight = height;
    }
}
