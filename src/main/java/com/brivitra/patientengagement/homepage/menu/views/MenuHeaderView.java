/*
 * Binds one menu group header: on first bind it looks up its two child views, then tints the
 * content header with the person's color at reduced opacity, sets the group text in black and
 * builds an accessibility description from that text.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.homepage.R;

public class MenuHeaderView extends LinearLayout {
    private MyChartTextView headerTextView;
    private View contentHeaderView;

    public MenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        headerTextView = (MyChartTextView)findViewById(R.id.wp_menu_header_text);
        contentHeaderView = findViewById(R.id.wp_content_header);
    }

    public void bindHeader(MenuHeaderItem item, IPEPerson person) {
        if (headerTextView == null) {
            initViews();
        }
        int bgColor = person.getColor(getContext());
        // Keeps the person's red, green and blue channels and replaces alpha with (int)(0.3 * 255)
        // = 76, so an opaque red 0xFFFF0000 becomes 0x4CFF0000.
        contentHeaderView.setBackgroundColor(Color.argb((int)(.3f * 255), Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
        headerTextView.setText(item.getDisplayText());
        headerTextView.setTextColor(headerTextView.getContext().getResources().getColor(R.color.wp_Black));
        // The description is formatted from a string resource using the text set above, so it must
        // follow setText.
        headerTextView.setContentDescription(headerTextView.getContext().getResources().getString(R.string.wp_homepage_accessibility_menu_group, headerTextView.getText()));
    }

    public interface MenuHeaderItem {
        CharSequence getDisplayText();
    }
}
