package epic.mychart.android.library.api.alerts;

/**
 * An alert inviting the patient to join research studies.
 */
public interface IWPJoinResearchStudiesAlert extends IWPAlert {
}
