package epic.mychart.android.library.utilities;

/**
 * Base class for helpers.
 *
 */
public abstract class HelperBase
{
}
