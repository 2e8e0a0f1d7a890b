package epic.mychart.android.library.customobjects;

/**
 * Data model for client records aka "Models".
 */
public abstract class BaseModel {
}
