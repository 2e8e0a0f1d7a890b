/*
 * Base RecyclerView adapter for health summary rows. It holds a list of items and, for each
 * position, inflates the shared cell layout and fills a HealthSummaryViewHolder through per-item
 * hooks. Subclasses must supply the title, subtitle and description. The detail text, highlight
 * flag, extra list, cell style and extra binding default to an empty string, false, null, 0 and
 * nothing, and subclasses override only what their rows need.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.List;

/**
 * Manages lists and descriptions of health summary items
 */
public abstract class HealthSummaryAdapter extends RecyclerView.Adapter {

    protected Context context;
    /**
     * Kept by reference, not copied. getItemCount and bindViewHolder read it directly, so it must
     * be non-null, and changes the caller makes to the list show up on the next bind.
     */
    protected List items;
    protected abstract String getSubtitle(Object item);
    protected abstract String getDescription(Object item);
    protected abstract String getTitle(Object item);
    protected PatientContext patientContext;


    public HealthSummaryAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        // Resolved once at construction from the current server, user and patient. Nothing in this
        // class updates it afterwards.
        patientContext = ContextProvider.getInstance().getPatientContext(WebServer.getCurrentServer(), WPUser.getCurrentUser(), WPUser.getCurrentPatient());
    }

    protected String getDetailText(Object item) {
        return "";
    }

    protected boolean isHighlighted(Object item) {
        return false;
    }

    protected List getExtraList(Object item) {
        return null;
    }

    protected int getCellStyle(Object item) {
        return 0;
    }

    protected void bindExtra(Object item, HealthSummaryViewHolder viewHolder) {
    }

    protected Context getAppContext(){
        return context;
    }

    protected PatientContext getPatientContext(){
        return patientContext;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HealthSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_cell, parent, false);
        return new HealthSummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder here returns a HealthSummaryViewHolder. A
        // subclass that overrides view creation must keep returning that type.
        bindViewHolder((HealthSummaryViewHolder)holder, position);
    }

    @CallSuper
    public void bindViewHolder(HealthSummaryViewHolder viewHolder, int position){
        Object item = items.get(position);
        viewHolder.setTitle(getTitle(item), getSubtitle(item), getDescription(item));
        viewHolder.setHealthSummaryIcon(getCellStyle(item), getAppContext());
        // getTitle is called a second time here, so it should return the same value on repeated
        // calls for the same item.
        viewHolder.setExternalData(getDetailText(item), isHighlighted(item), getExtraList(item), getTitle(item), context);
        bindExtra(item, viewHolder);
    }
}
