/*
 * Declares an empty abstract base class with no members or behavior.
 */
package epic.mychart.android.library.general.theme;

public abstract class BaseTheme {}
