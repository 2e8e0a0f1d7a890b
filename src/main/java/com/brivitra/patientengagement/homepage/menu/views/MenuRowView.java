/*
 * Binds one menu row from a MenuRowItem: a title, a subtitle only when one is present, an icon
 * tinted with the person's color, and a spacer shown below every row but the last. Child views are
 * looked up on the first bind and kept in fields. Every visibility is set on both branches, so a
 * rebind does not carry state over from the item bound before. MenuRowItem also exposes a matched
 * description and a MenuAction, which this view does not read.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuAction;

public class MenuRowView extends LinearLayout {
    private MyChartTextView titleTextView;
    private MyChartTextView subtitleTextView;
    private ImageLoaderImageView iconImageView;
    private View spacerView;

    public MenuRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called only from bindRow when titleTextView is null; all four fields are filled together, so
     * that single null check covers them all.
     */
    private void initViews() {
        titleTextView = (MyChartTextView)findViewById(R.id.wp_menu_row_text);
        iconImageView = (ImageLoaderImageView)findViewById(R.id.wp_menu_row_image);
        spacerView = findViewById(R.id.wp_menu_row_spacer);
        subtitleTextView = (MyChartTextView)findViewById(R.id.wp_menu_row_subtext);
    }

    public void bindRow(MenuRowItem item, boolean isLastRow, final IPEPerson person) {
        if (titleTextView == null) {
            initViews();
        }
        titleTextView.setText(item.getDisplayText());
        // A blank subtitle uses GONE, so the row collapses to the title's height. Otherwise the
        // view is made visible again, which matters when the previous item bound to this view had
        // hidden it.
        if(StringUtils.isBlank(item.getSubDisplayText())){
            subtitleTextView.setVisibility(GONE);
        }
        else {
            subtitleTextView.setVisibility(VISIBLE);
            subtitleTextView.setText(item.getSubDisplayText());
        }
        IImageDataSource menuIcon = item.getIcon(iconImageView.getContext());
        if(menuIcon == null){
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a row has an icon.
            iconImageView.setVisibility(INVISIBLE);
        } else {
            iconImageView.setVisibility(VISIBLE);
            // The processor tints the loaded bitmap with the person's color before it is shown. It
            // reads the person and context when the image arrives, not at bind time.
            iconImageView.loadImage(menuIcon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable drawable) {
                    UiUtil.tintDrawable(drawable, person.getColor(getContext()));
                    return drawable;
                }
            });
        }
        // The last row hides its spacer, so no separator follows the final item.
        spacerView.setVisibility(isLastRow ? GONE : VISIBLE);
    }

    public interface MenuRowItem {
        CharSequence getDisplayText();
        CharSequence getSubDisplayText();
        String getMatchedDescription();
        IImageDataSource getIcon(Context context);
        MenuAction getFeature();
    }
}
