// What the scheduling web view just booked (how many, and whether scheduled, rescheduled or requested), for the success banner.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.mychartweb.Parameter;

import java.util.HashMap;
import java.util.List;

public class JustScheduledDetails implements Parcelable {

    /** The scheduling workflow that finished. */
    public enum ScheduleWebViewMode {
        Unknown,
        Schedule,
        Reschedule,
        ApptRequest
    }

    private final boolean enabled;
    private final ScheduleWebViewMode mode;
    private final int count;

    public JustScheduledDetails(boolean enabled, ScheduleWebViewMode mode, int count) {
        this.enabled = enabled;
        this.mode = mode == null ? ScheduleWebViewMode.Unknown : mode;
        this.count = count;
    }

    protected JustScheduledDetails(Parcel in) {
        enabled = in.readInt() != 0;
        mode = ScheduleWebViewMode.values()[in.readInt()];
        count = in.readInt();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Details count once something was booked in a known workflow. */
    public boolean hasDetails() {
        return enabled && mode != ScheduleWebViewMode.Unknown && count > 0;
    }

    public ScheduleWebViewMode getScheduleWebViewMode() {
        return mode;
    }

    public ScheduleWebViewMode getType() {
        return mode;
    }

    public int getScheduleCount() {
        return count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Reads the details back from the deep link parameters that getDeepLinkParameters wrote; a
     * missing or unreadable mode or count leaves nothing to show.
     */
    public static JustScheduledDetails createFromQueryParams(List<? extends Parameter> params) {
        ScheduleWebViewMode mode = ScheduleWebViewMode.Unknown;
        int count = 0;
        if (params != null) {
            for (Parameter param : params) {
                if ("scheduleMode".equalsIgnoreCase(param.getName())) {
                    for (ScheduleWebViewMode value : ScheduleWebViewMode.values()) {
                        if (value.name().equalsIgnoreCase(param.getValue())) {
                            mode = value;
                        }
                    }
                } else if ("scheduleCount".equalsIgnoreCase(param.getName())) {
                    try {
                        count = Integer.parseInt(param.getValue());
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                }
            }
        }
        return new JustScheduledDetails(mode != ScheduleWebViewMode.Unknown && count > 0, mode, count);
    }

    /** The parameters of the deep link opened after booking; callers add the appointment's own. */
    public HashMap<String, String> getDeepLinkParameters() {
        HashMap<String, String> params = new HashMap<>();
        params.put("scheduleMode", mode.name());
        params.put("scheduleCount", Integer.toString(count));
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(mode.ordinal());
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<JustScheduledDetails> CREATOR = new Parcelable.Creator<JustScheduledDetails>() {
        @Override
        public JustScheduledDetails createFromParcel(Parcel in) {
            return new JustScheduledDetails(in);
        }

        @Override
        public JustScheduledDetails[] newArray(int size) {
            return new JustScheduledDetails[size];
        }
    };
}
