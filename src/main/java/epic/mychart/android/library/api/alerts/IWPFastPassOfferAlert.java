package epic.mychart.android.library.api.alerts;

/**
 * An alert that an earlier appointment slot is offered.
 */
public interface IWPFastPassOfferAlert extends IWPAlert {
}
