// One change row of the to-do changes list: the reasons and the time of the change, bold until viewed.
package com.brivitra.patientengagement.todo.changes;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;

public class ChangeItemViewHolder extends ToDoChangesViewHolder {

    private final PatientContext patientContext;
    private final TextView reasonText;
    private final TextView timeText;

    public ChangeItemViewHolder(View itemView, PatientContext patientContext) {
        super(itemView);
        this.patientContext = patientContext;
        // Both text views are looked up once, so setItem only fills them as rows are recycled.
        reasonText = itemView.findViewById(R.id.wp_todo_change_item_reason);
        timeText = itemView.findViewById(R.id.wp_todo_change_item_time);
    }

    @Override
    public void setItem(Object item) {
        ToDoChange change = (ToDoChange) item;
        reasonText.setText(change.getChangeReasonText());
        // A null typeface keeps the view's font family and only sets the style: bold until the
        // patient has viewed the change.
        reasonText.setTypeface(null, change.isViewedByUser() ? Typeface.NORMAL : Typeface.BOLD);
        // The instant is formatted by DateUtil in the SHORT_HOURS_MINUTES style; the detail screen
        // formats the same instant with a different style.
        timeText.setText(DateUtil.formatDate(change.getChangeInstant(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
    }
}
