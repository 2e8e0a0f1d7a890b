/*
 * Shows a list of arrival-monitored appointments in a RecyclerView, one row each.
 * onCreateViewHolder inflates a row, and its holder looks up every field view once.
 * bindAppointment then fills in a region-type icon and three label/value pairs: either beacon
 * UUID, major and minor, or geofence latitude, longitude and radius. It follows these with the
 * arrival window start and end, CSN and organization id. The list is held through the reference
 * passed to the constructor.
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.List;

public class AppointmentMonitorAdapter extends RecyclerView.Adapter {
    private List appointments;

    public AppointmentMonitorAdapter(List appointmentList) {
        appointments = appointmentList;
    }

    /**
     * Shows "None" for any value that TextHelper.isEmpty treats as empty.
     */
    private String textOrNone(String value) {
        return TextHelper.isEmpty(value) ? "None" : value;
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    /**
     * Positions past the end of the list and null entries are skipped, leaving the holder's views
     * as they were. Beacon is tested before geofence, so an appointment that matches both is shown
     * with beacon fields. The geofence branch also needs a non-null region; without one the
     * appointment falls to the last branch.
     */
    public void bindAppointment(AppointmentViewHolder holder, int position) {
        if (position >= appointments.size()) {
            return;
        }

        MonitoredForArrivalAppointment appointment = (MonitoredForArrivalAppointment) appointments.get(position);
        if (appointment == null) {
            return;
        }

        if (LocationUtil.usesBeaconRegion(appointment)) {
            holder.regionTypeIcon.setImageResource(R.drawable.wp_icon_bluetooth);
            holder.firstLabel.setText("UUID");
            holder.secondLabel.setText("Major Value");
            holder.thirdLabel.setText("Minor Value");
            holder.firstValue.setText(textOrNone(appointment.getBeaconUuid()));
            holder.secondValue.setText(textOrNone(appointment.getBeaconMajor()));
            holder.thirdValue.setText(textOrNone(appointment.getBeaconMinor()));
        } else if (LocationUtil.usesGeofenceRegion(appointment) && appointment.getGeofenceRegion() != null) {
            holder.regionTypeIcon.setImageResource(R.drawable.wp_icon_location);
            holder.firstLabel.setText("Latitude");
            holder.secondLabel.setText("Longitude");
            holder.thirdLabel.setText("Radius");
            // String.valueOf turns each coordinate into text before textOrNone sees it, so
            // textOrNone only guards against an empty result here.
            holder.firstValue.setText(textOrNone(String.valueOf(appointment.getGeofenceRegion().getLatitude())));
            holder.secondValue.setText(textOrNone(String.valueOf(appointment.getGeofenceRegion().getLongitude())));
            holder.thirdValue.setText(textOrNone(String.valueOf(appointment.getGeofenceRegion().getRadius())));
        } else {
            // Neither region type applies, so clear the fields a reused holder may still show
            // from a previous row before leaving early.
            holder.regionTypeIcon.setImageDrawable(null);
            holder.firstLabel.setText("");
            holder.secondLabel.setText("");
            holder.thirdLabel.setText("");
            holder.firstValue.setText("None");
            holder.secondValue.setText("None");
            holder.thirdValue.setText("None");
            // The window times are not read on this path, so both fields show None even when the
            // appointment has them.
            holder.windowStartText.setText("None");
            holder.windowEndText.setText("None");
            holder.csnText.setText(textOrNone(appointment.getCsn()));
            holder.orgIdText.setText(textOrNone(appointment.getOrganizationId()));
            return;
        }

        // Both window times must be non-null here, since toString is called on them directly; a
        // null start or end throws before CSN and organization id are set.
        holder.windowStartText.setText(textOrNone(appointment.getArrivalWindowStartTime().toString()));
        holder.windowEndText.setText(textOrNone(appointment.getArrivalWindowEndTime().toString()));
        holder.csnText.setText(textOrNone(appointment.getCsn()));
        holder.orgIdText.setText(textOrNone(appointment.getOrganizationId()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because holders for this adapter come from onCreateViewHolder, which
        // always returns an AppointmentViewHolder.
        bindAppointment((AppointmentViewHolder) holder, position);
    }

    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself. The cast
        // needs the layout's root view to be a ViewGroup.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_apt_monitoring_debug_list_item, parent, false);
        return new AppointmentViewHolder(itemView);
    }

    /**
     * Caches each row's views so that binding a recycled row does not search its view tree again.
     */
    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        ImageView regionTypeIcon;
        TextView firstLabel;
        TextView firstValue;
        TextView secondLabel;
        TextView secondValue;
        TextView thirdLabel;
        TextView thirdValue;
        TextView windowStartText;
        TextView windowEndText;
        TextView csnText;
        TextView orgIdText;

        /**
         * Each view is found by id in the inflated row. An id absent from the layout leaves that
         * field null, and binding would then fail on it.
         */
        public AppointmentViewHolder(ViewGroup itemView) {
            super(itemView);
            regionTypeIcon = (ImageView) itemView.findViewById(R.id.wp_regionmonitor_regiontypeicon);
            firstLabel = (TextView) itemView.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            firstValue = (TextView) itemView.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            secondLabel = (TextView) itemView.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            secondValue = (TextView) itemView.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            thirdLabel = (TextView) itemView.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            thirdValue = (TextView) itemView.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);
            windowStartText = (TextView) itemView.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndText = (TextView) itemView.findViewById(R.id.wp_regionmonitor_windowendime_value);
            csnText = (TextView) itemView.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgIdText = (TextView) itemView.findViewById(R.id.wp_regionmonitor_orgid_value);
        }
    }
}
