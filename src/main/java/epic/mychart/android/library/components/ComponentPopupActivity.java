/*
 * A variant of ComponentActivity shown in its own popup layout with a themed action bar. It keeps
 * its own icon and title views, colors the bar from the current theme, and leaves system bars
 * untouched. Its intent carries only the fragment class and arguments, so the title-bar and
 * transition flags that the parent reads all fall back to false. Information popovers requested
 * from inside it are shown as drilldowns within the same popup instead of opening another one.
 */
package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

/**
 * This Activity is intended to host Fragments using the {@link com.brivitra.patientengagement.core.component.IComponentFragment} interface.
 */
public class ComponentPopupActivity extends ComponentActivity {

    private ImageView iconView;
    private TextView titleView;
    private View actionBarView;

    /** Same as createIntent. */
    public static Intent makeIntent(Context context, Fragment fragment) {
        return createIntent(context, fragment);
    }

    public static Intent createIntent(Context context, Fragment fragment) {
        Intent intent = new Intent(context, ComponentPopupActivity.class);
        intent.putExtra("fragmentArguments", fragment.getArguments());
        intent.putExtra("fragmentClassName", fragment.getClass());

        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_com_component_popup_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarView = findViewById(R.id.wp_component_popup_action_bar);
        iconView = (ImageView) findViewById(R.id.wp_actionbar_icon);
        titleView = (TextView) findViewById(R.id.wp_actionbar_title);
        applyThemeColors();
        setupToolbar();
    }

    /**
     * Does nothing, so the edge-to-edge setup in ComponentActivity.onCreate, and its retry once a
     * fragment attaches, never run for the popup.
     */
    @Override
    public void updateSystemBars() {
        // Do nothing
    }

    /** The bar's icon closes the popup. */
    private void setupToolbar() {
        iconView.setImageResource(R.drawable.wp_icon_cancel);
        iconView.setOnClickListener(v -> finish());
    }

    private void applyThemeColors() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a current theme, the bar keeps its layout background; the title is made white
        // either way.
        if (theme != null) {
            actionBarView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }

        titleView.setTextColor(getResources().getColor(R.color.wp_White));
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navType) {
        navigateWithTransitions(fragment, navType, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles set before onCreate has found titleView are dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navType, Pair[] sharedElements){

        // Turned into DRILLDOWN so that a popover requested inside the popup is placed in the same
        // frame instead of launching another activity.
        if(navType == NavigationType.INFORMATION_POPOVER){
            super.navigateWithTransitions(fragment, NavigationType.DRILLDOWN, sharedElements);
        }
        else{
            super.navigateWithTransitions(fragment, navType, sharedElements);
        }
    }
}
