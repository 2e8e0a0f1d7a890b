package epic.mychart.android.library.api.alerts;

/**
 * An alert that an appointment can be scheduled from a ticket.
 */
public interface IWPSchedulingTicketAlert extends IWPAlert {
}
