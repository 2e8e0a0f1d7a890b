// Section header row of the encounter problem list, tinted with the organization's theme.
package com.brivitra.patientengagement.problemlist.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.problemlist.R

class SectionHeaderViewHolder(itemView: View, private val theme: IPETheme?, private val context: Context) :
    ProblemListViewHolder(itemView) {
    /**
     * Looked up once. If the view is missing, bind does nothing.
     */
    private val headerText: TextView? =
        itemView.findViewById(R.id.wp_problemlist_sectionheader_textview)

    override fun bind(text: String) {
        headerText?.text = text
        // With no theme, the header keeps its layout background. With one, each bind repaints it
        // in the branded background color.
        if (theme != null) {
            headerText?.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }
    }
}
