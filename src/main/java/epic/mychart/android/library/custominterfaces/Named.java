package epic.mychart.android.library.custominterfaces;

/**
 * A model with a display name (categories, providers, list options).
 */
public interface Named {
    String getName();
}
