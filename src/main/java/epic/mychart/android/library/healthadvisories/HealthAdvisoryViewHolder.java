/*
 * Holds the views of one advisory row plus the strings last bound to it. bind stores the title,
 * status, last-done and detail text. It fills the title and status views, hides the last-done line
 * when that text is empty, and shows or hides the mark-complete control according to the action.
 * The click listener is only attached inside bind; at click time it reads the stored strings back
 * through the static getters and passes them to
 * HealthAdvisoryMarkCompleteActivity.newIntentIfAvailable to start that screen.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.TextHelper;

public class HealthAdvisoryViewHolder extends RecyclerView.ViewHolder {

    /*
    Member Variables
     */
    private String title;
    private String status;
    private String lastDone;
    private String detail;

    private TextView titleView;
    private TextView lastDoneView;
    private TextView statusView;

    private LinearLayout markCompleteRoot;
    private TextView markCompleteButton;
    private ImageView markCompleteIcon;
    private View separator;

    private class MarkCompleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // The getters are read at click time, so a recycled holder sends whatever bind stored
            // last. The view's context is cast to Activity, so the row must be shown inside one,
            // and request code 1 is what that Activity receives in onActivityResult.
            Intent intent = HealthAdvisoryMarkCompleteActivity.newIntentIfAvailable(context, getTitle(HealthAdvisoryViewHolder.this), getStatus(HealthAdvisoryViewHolder.this), getLastDone(HealthAdvisoryViewHolder.this), getDetail(HealthAdvisoryViewHolder.this));
            ((Activity)context).startActivityForResult(intent, 1);
        }
    }

    /**
     * Each widget is looked up once here. The inflated item view is expected to contain all seven
     * ids; a missing id leaves its field null.
     */
    public HealthAdvisoryViewHolder(View view){
        super(view);
        // init the view widgets
        titleView = (TextView)view.findViewById(R.id.wp_title_view);
        lastDoneView = (TextView)view.findViewById(R.id.wp_lastdone_view);
        statusView = (TextView)view.findViewById(R.id.wp_status_view);
        markCompleteRoot = (LinearLayout)view.findViewById(R.id.wp_advisory_mark_complete_root);
        markCompleteButton = (TextView)view.findViewById(R.id.wp_advisory_mark_complete_button);
        markCompleteIcon = (ImageView)view.findViewById(R.id.wp_advisory_mark_complete_icon);
        separator = view.findViewById(R.id.wp_advisory_separator);
    }

    /**
     * These static accessors let the inner click listener read the stored strings of a given
     * holder.
     */
    static String getTitle(HealthAdvisoryViewHolder viewHolder){ return viewHolder.title; }

    static String getStatus(HealthAdvisoryViewHolder viewHolder){ return viewHolder.status; }

    static String getLastDone(HealthAdvisoryViewHolder viewHolder){ return viewHolder.lastDone; }

    static String getDetail(HealthAdvisoryViewHolder viewHolder){ return viewHolder.detail; }

    public void bind(String name, String lastDone,String status,int statusColor, String detail ,HealthAdvisoryUtils.HealthAdvisoryActions action){
        // save name, status, date and detail member variables
        this.title = name;
        this.status = status;
        this.lastDone = lastDone;
        this.detail = detail;

        titleView.setText(name);
        statusView.setTextColor(statusColor);
        statusView.setText(this.status);
        //Update lastDoneView field
        if (!TextHelper.isEmpty(this.lastDone)){
            lastDoneView.setText(lastDone);
            lastDoneView.setVisibility(View.VISIBLE);
        } else{
            lastDoneView.setText("");
            lastDoneView.setVisibility(View.GONE);
        }

        // With a null action, the mark-complete views keep their current visibility and click
        // listener.
        if(action != null) {
            switch (action){
                case MARK_COMPLETE_AVAILABLE:
                    separator.setVisibility(View.VISIBLE);
                    markCompleteRoot.setVisibility(View.VISIBLE);
                    markCompleteIcon.setVisibility(View.VISIBLE);
                    markCompleteButton.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind. The icon tint and the branded text
                    // colour are applied only when ContextProvider returns a theme; otherwise the
                    // layout's own colours stay.
                    markCompleteRoot.setOnClickListener(new MarkCompleteClickListener());
                    markCompleteRoot.setClickable(true);
                    IPETheme theme = ContextProvider.getTheme();
                    if (theme != null) {
                        UiUtil.tintDrawable(itemView.getContext(), markCompleteIcon.getDrawable());
                        markCompleteButton.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                    break;
                // Any other non-null action hides the separator and the root, which takes the
                // control out of the row. The listener set earlier is not removed.
                default:
                    separator.setVisibility(View.GONE);
                    markCompleteRoot.setVisibility(View.GONE);
            }
        }

    }

}
