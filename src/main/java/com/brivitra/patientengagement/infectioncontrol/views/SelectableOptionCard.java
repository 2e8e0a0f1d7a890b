package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * Displays four pieces of information: an icon, a title, a subtitle, and whether or not the card is "selected". Provides an a11y
 * label for TalkBack users about the selected state and the first two pieces of information.
 *
 * Selecting an option card will update the visual representation of whether or not it is selected
 */
public class SelectableOptionCard extends LinearLayout {

    /**
     * Kept after applyTheme but the tint is applied right away, so later theme changes need another
     * applyTheme call.
     */
    private IPETheme theme;
    private MyChartCardView rootCard;
    private ImageView iconView;
    private MyChartTextView titleView;
    private MyChartTextView subtextView;
    private CheckBox checkBox;
    private String title;
    private String subtext;

    public SelectableOptionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectableOptionCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void disableSelection() {
        this.checkBox.setVisibility(GONE);
    }

    public void applyTheme(IPETheme theme) {
        this.theme = theme;
        // The icon and the checkbox share the branded tint color.
        iconView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        checkBox.setButtonTintList(ColorStateList.valueOf(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)));
    }

    public void setContent(String title, String subtext, Drawable icon) {
        titleView.setText(title);
        subtextView.setText(subtext);
        iconView.setImageDrawable(icon);
        // Title and subtext are cached because the accessibility text must be rebuilt whenever the
        // checked state changes.
        this.title = title;
        this.subtext = subtext;
        updateAccessibilityDescription();
    }

    /**
     * Checked state lives only in the CheckBox; toggling updates the description so TalkBack
     * announces the new state.
     */
    public void toggleSelection() {
        if (checkBox.isChecked()) {
            uncheck();
        } else {
            check();
        }
        updateAccessibilityDescription();
    }

    /**
     * Selection is read from the checkbox, not from the View's own selected flag.
     */
    @Override
    public boolean isSelected() {
        return checkBox.isChecked();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.selectable_option_card, this);
        rootCard = (MyChartCardView) view.findViewById(R.id.selectable_option_card_root);
        iconView = (ImageView) view.findViewById(R.id.selectable_option_card_icon);
        titleView = (MyChartTextView) view.findViewById(R.id.selectable_option_card_title);
        subtextView = (MyChartTextView) view.findViewById(R.id.selectable_option_card_subtext);
        checkBox = (CheckBox) view.findViewById(R.id.selectable_option_card_checkmark);
    }

    /**
     * The whole card is announced with title, subtext and selected state, so TalkBack reads it as
     * one item.
     */
    private void updateAccessibilityDescription() {
        if (checkBox.isChecked()) {
            rootCard.setContentDescription(getContext().getString(R.string.wp_infection_control_wallet_export_selection_selected_card_accessibility, title, subtext));
        } else {
            rootCard.setContentDescription(getContext().getString(R.string.wp_infection_control_wallet_export_selection_unselected_card_accessibility, title, subtext));
        }
    }

    private void check() {
        checkBox.setChecked(true);
    }

    private void uncheck() {
        checkBox.setChecked(false);
    }
}
