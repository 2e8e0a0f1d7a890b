package epic.mychart.android.library.api.alerts;

/**
 * An alert of newly released documents.
 */
public interface IWPNewReleasedDocumentAlert extends IWPAlert {
}
