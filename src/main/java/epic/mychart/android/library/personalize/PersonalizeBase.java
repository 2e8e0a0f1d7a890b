package epic.mychart.android.library.personalize;

/**
 * Abstract type with no members.
 */
public abstract class PersonalizeBase {
}
