package epic.mychart.android.library.medications;

import java.util.List;

public final class MedicationFinder
{
    private MedicationFinder()
    {
    }

    /**
     * Case-insensitive exact match; returns the first hit or null if none. A medication with a
     * null name throws.
     */
    public static Medication findByName(String name, List medications)
    {
        for (Medication medication : (List<Medication>)medications)
        {
            if (medication.getName().equalsIgnoreCase(name))
            {
                return medication;
            }
        }
        return null;
    }
}
