package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * A banner view with an icon and a text
 */
public class BannerCardView extends LinearLayout {
    private LinearLayout root;
    private ImageView icon;
    private MyChartTextView title;
    private MyChartTextView subtext;

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wp_banner_card, this);
        root = (LinearLayout)view.findViewById(R.id.wp_banner_root);
        icon = (ImageView)view.findViewById(R.id.wp_banner_icon);
        title = (MyChartTextView)view.findViewById(R.id.wp_banner_title);
        subtext = (MyChartTextView)view.findViewById(R.id.wp_banner_subtext);
    }

    /**
     * Hide the title part of the view
     */
    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    /**
     * Sets the background color
     * @param color the color
     * @param borderColor the color for border. This is not used yet
     */
    @SuppressWarnings("UnusedParameters")
    public void setBackgroundColor(int color, int borderColor) {
        // The color is applied only if the layout background is a GradientDrawable; any other
        // background is left unchanged.
        Drawable d = root.getBackground();
        if (d instanceof GradientDrawable) {
            ((GradientDrawable)d.mutate()).setColor(color);
        }
    }

    /**
     * Sets the background color and the color of both texts
     * @param color the background color
     * @param textColor the text color
     */
    public void setColors(int color, int textColor) {
        setBackgroundColor(color, textColor);
        title.setTextColor(textColor);
        subtext.setTextColor(textColor);
    }

    /**
     * Sets the main text and the icon
     * @param content the main text
     * @param icon the icon
     */
    public void setSubtext(String content, Drawable icon) {
        subtext.setText(content);
        this.icon.setImageDrawable(icon);
    }

    /**
     * Sets both title and content
     * @param title title of the view
     * @param content content of the view
     * @param icon the icon
     */
    public void setContent(String title, String content, Drawable icon) {
        this.title.setText(title);
        this.setSubtext(content, icon);
    }

    /**
     * Banner size
     */
    public enum BannerSize {
        Small,
        Normal
    }

    /**
     * Sets the banner size
     * @param sizeType banner size
     */
    public void setBannerSize(BannerSize sizeType) {
        // Normal size uses these defaults; only Small overrides them.
        float titleSize = 16, subTitleSize = 13;
        int imageSizeDp = 30;

        switch (sizeType) {
            case Small:
                titleSize = 13;
                subTitleSize = 11;
                imageSizeDp = 24;
                break;
        }

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        subtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTitleSize);

        // Icon size is converted from dp to whole pixels so it scales with screen density.
        int imageSizePixel = Math.round(UiUtil.dpToPixels(getContext(), imageSizeDp));
        // Changing the existing layout params in place takes effect on the next layout pass.
        icon.getLayoutParams().height = imageSizePixel;
        icon.getLayoutParams().width = imageSizePixel;
    }

    /**
     * Sets up correct Accessibility text for the icon of the banner (mostly to announce "warning" for warning banners)
     *
     * @param text content description text
     */
    public void setupIconAx(String text) {
        icon.setContentDescription(text);
    }
}
