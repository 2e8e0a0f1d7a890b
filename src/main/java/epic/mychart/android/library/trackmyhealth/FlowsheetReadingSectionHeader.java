/*
 * Marks a month group in a list of readings, carrying only the group's date; because it extends
 * FlowsheetReading, it can be held wherever a reading is.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

class FlowsheetReadingSectionHeader extends FlowsheetReading {
    private final Date sectionDate;

    public FlowsheetReadingSectionHeader(Date sectionDate) {
        this.sectionDate = sectionDate;
    }

    /**
     * A null date gives an empty title. A date in the current month gets the fixed this-month
     * string, and any other date gets its month and year.
     */
    public String getSectionTitle(Context context) {
        if (sectionDate == null) {
            return "";
        }
        else if (DateUtil.isSameMonth(sectionDate, new Date())) {
            return context.getString(R.string.wp_flowsheet_row_detail_this_month);
        }
        else {
            return DateUtil.formatDateWithType(context, sectionDate, DateUtil.DateFormatType.MONTH_YEAR);
        }
    }
}
