/*
 * Empty abstract base type in the medications package, declaring no members.
 */
package epic.mychart.android.library.medications;

public abstract class MedicationBase
{
}
