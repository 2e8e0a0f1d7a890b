package epic.mychart.android.library.api.alerts;

/**
 * An alert that an earlier appointment offer has expired.
 */
public interface IWPFastPassOfferExpiredAlert extends IWPAlert {
}
