/*
 * Holds the title TextView of a list section header and sets its text together with its top
 * padding. When a theme is available at construction, the title is tinted with that theme's header
 * text color.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.wp_section_header_view_holder);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            titleView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public void setTitle(String title) {
        // Padding is set to 0 explicitly, because a reused holder would otherwise keep the padding
        // of its previous title.
        setTitleWithTopPadding(title, 0);
    }

    public void setTitleWithTopPadding(String title, int padding) {
        titleView.setText(title);
        // Left, right and bottom padding are always reset to 0 as well.
        titleView.setPadding(0, padding, 0, 0);
    }

    public void setTitleWithDefaultPadding(String title, Context context) {
        // The dimension is rounded to whole pixels, so 12.6 becomes 13.
        setTitleWithTopPadding(title, Math.round(context.getResources().getDimension(R.dimen.wp_general_padding)));
    }
}
