package epic.mychart.android.library.api.alerts;

/**
 * An alert that proxy access will expire soon.
 */
public interface IWPProxyAccessExpirationAlert extends IWPAlert {
}
