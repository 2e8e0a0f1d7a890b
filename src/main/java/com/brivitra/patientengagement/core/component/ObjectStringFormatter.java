package com.brivitra.patientengagement.core.component;

public abstract class ObjectStringFormatter {

    /**
     * Formats the individual fields of an object given its fields and field names. A fieldNames string containing "value1;value2;value3" for an array of ["A", "B", "C"] would give the result
     * ClassName[value1=A, value2=B, value3=C]. Each field is formatted according to its toString method.
     *
     * @param fields     The fields of the object.
     * @param clazz      The class the object belongs to, whose simple name prefixes the result.
     * @param fieldNames The names of each corresponding field. Must be in the order of the passed in field array.
     * @return A formatted string representation of the object's fields.
     */
    public static String formatFields(Object[] fields, Class clazz, String fieldNames) {
        // An empty fieldNames string gives "ClassName[]", because split would otherwise yield one
        // empty name.
        String[] parsedFieldNames = fieldNames.length() == 0 ? new String[]{} : fieldNames.split(";");
        StringBuilder stringBuilt = new StringBuilder();
        stringBuilt.append(clazz.getSimpleName()).append("[");
        // The loop runs over the names, not the fields. More fields than names are ignored, and
        // fewer throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parsedFieldNames.length; i++) {
            // A null field prints as "null" through StringBuilder.append.
            stringBuilt.append(parsedFieldNames[i]).append("=").append(fields[i]);
            if (i != parsedFieldNames.length - 1) {
                stringBuilt.append(", ");
            }
        }
        stringBuilt.append("]");

        return stringBuilt.toString();
    }
}
