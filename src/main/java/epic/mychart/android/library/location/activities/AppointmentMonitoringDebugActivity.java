/*
 * Lists the appointments that AppointmentArrivalMonitoringManager reports as monitored, in a
 * vertical RecyclerView, and shows an empty-state view when that list has no items. All view setup
 * happens once in onAfterCreate, using the layout returned by getLayoutResource; onResume only
 * calls super, so the list is not reloaded while the activity stays alive. The remaining
 * base-class hooks do nothing or return false or null, so no state is saved, retained or restored.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentMonitorAdapter;

//The view component for the debug monitored appointments view
public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity
{
    private ViewGroup emptyStateView;
    private RecyclerView recyclerView;
    private AppointmentMonitorAdapter adapter;

    @Override
    protected boolean restoreCustomInstance(Object state) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {

    }

    @Override
    protected void onLoadSucceeded() {

    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize()
    {
        this.setTitle("Monitored Appointments");
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    protected void onAfterCreate()
    {
        super.onAfterCreate();

        emptyStateView = (ViewGroup)findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = (RecyclerView)findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change,
        // which holds only as long as item changes never alter the list's own bounds.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the monitored appointments as read at this moment; nothing here
        // updates it afterwards.
        this.adapter = new AppointmentMonitorAdapter(AppointmentArrivalMonitoringManager.getMonitoredAppointments(this));

        recyclerView.setAdapter(this.adapter);

        // With zero items the empty state is shown; otherwise it becomes INVISIBLE, not GONE, so
        // it still keeps its space in the layout.
        if (adapter.getItemCount() > 0) {
            emptyStateView.setVisibility(View.INVISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }

        SystemBarsUtils.applySystemBarInsets(this,
                          findViewById(R.id.wp_sudo_status_bar),
                          findViewById(R.id.wp_sudo_action_bar),
                          findViewById(R.id.wp_root_component_view),
                          findViewById(R.id.wp_main_layout_view),
                          findViewById(R.id.wp_content_container));
    }
}
