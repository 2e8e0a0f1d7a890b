package epic.mychart.android.library.api.interfaces;

/**
 * The signed-in user.
 */
public interface IWPUser extends IWPPerson {
}
