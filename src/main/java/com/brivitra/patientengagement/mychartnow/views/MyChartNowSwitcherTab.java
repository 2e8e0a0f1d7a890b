package com.brivitra.patientengagement.mychartnow.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;

/**
 * One tab of the MyChart Now context switcher (encounter or patient): an icon, a label and an
 * alert badge. The selected tab is drawn at full strength, the other one dimmed.
 */
public class MyChartNowSwitcherTab extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.5f;

    private final ImageView image;
    private final TextView label;
    private final TextView badge;
    private MyChartNowSwitcherContext switcherContext;

    public MyChartNowSwitcherTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(View.GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTabSelected(false, false);
    }

    public MyChartNowSwitcherContext getSwitcherContext() {
        return switcherContext;
    }

    public void setSwitcherContext(MyChartNowSwitcherContext switcherContext) {
        this.switcherContext = switcherContext;
    }

    public void setLabel(@StringRes int labelResId) {
        label.setText(labelResId);
    }

    public void setImage(@DrawableRes int imageResId) {
        image.setImageResource(imageResId);
    }

    /** Marks the tab selected or not; with animate the change fades instead of jumping. */
    public void setTabSelected(boolean selected, boolean animate) {
        setSelected(selected);
        float alpha = selected ? 1f : UNSELECTED_ALPHA;
        if (animate) {
            animate().alpha(alpha).start();
        } else {
            setAlpha(alpha);
        }
    }

    /** Shows the number of alerts on the tab; 0 or less hides the badge. */
    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
