// Problem card row of the encounter problem list.
package com.brivitra.patientengagement.problemlist.views

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.problemlist.R

class ProblemCardViewHolder(itemView: View) : ProblemListViewHolder(itemView) {
    /**
     * Looked up once. If the layout lacks this view, problemText is null and bind leaves the row
     * unchanged.
     */
    private val problemText: TextView? = itemView.findViewById(R.id.wp_problemlist_problem_textview)

    override fun bind(text: String) {
        problemText?.text = text
    }
}
