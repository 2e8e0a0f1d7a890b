// A date with the time zone it is shown in, for the date badge of an appointment card.
package epic.mychart.android.library.shared.ViewModels;

import java.util.Date;
import java.util.TimeZone;

public class DateInfo {
    public final Date date;
    public final TimeZone timeZone;

    public DateInfo(Date date, TimeZone timeZone) {
        this.date = date;
        this.timeZone = timeZone;
    }
}
