/*
 * Empty abstract base type with no members.
 */
package epic.mychart.android.library.clinical;

public abstract class ClinicalRecord {}
