package epic.mychart.android.library.medications;

import java.util.List;

public final class MedicationFinder
{
    private MedicationFinder()
    {
    }

    /**
     * Finds the medication with the given order id (case-insensitive exact match); returns the
     * first hit or null if none. A medication with a null id throws.
     */
    public static Medication findByName(String name, List medications)
    {
        for (Medication medication : (List<Medication>)medications)
        {
            if (medication.getMedicationId().equalsIgnoreCase(name))
            {
                return medication;
            }
        }
        return null;
    }
}
