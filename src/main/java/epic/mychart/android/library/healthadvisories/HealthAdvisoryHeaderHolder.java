/*
 * Row view holder for a list header. The constructor finds the header TextView once, setHeaderText
 * sets a string resource and applies the current theme's header text color when a theme exists,
 * and setHeaderTextWithPadding does the same and then sets the top padding.
 */
package epic.mychart.android.library.healthadvisories;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

public class HealthAdvisoryHeaderHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public HealthAdvisoryHeaderHolder(View view) {
        super(view);
        headerText = (TextView) view.findViewById(R.id.wp_HealthAdvisories_Header);
    }

    public void setHeaderText(int stringReference) {
        headerText.setText(stringReference);
        // Apply theme color
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null) {
            headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public void setHeaderTextWithPadding(int stringReference, int padding)
    {
        setHeaderText(stringReference);
        // setPadding replaces all four sides, so any left, right or bottom padding from the layout
        // becomes zero.
        headerText.setPadding(0, padding, 0, 0);
    }
}
