package epic.mychart.android.library.api.alerts;

/**
 * An alert inviting the patient to sign up for paperless billing.
 */
public interface IWPPaperlessSignupAlert extends IWPAlert {
}
