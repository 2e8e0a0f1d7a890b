package com.brivitra.patientengagement.core.component;

import java.util.Arrays;

public abstract class ObjectHashHelper {

    /**
     * Creates a hashcode given the class and the individual field values.
     *
     * @param clazz  The .class object of the class.
     * @param fields The individual field values.
     * @return The hashcode of the fields.
     */
    public static int hashFields(Class clazz, Object[] fields) {
        // Including the class hash makes equal field arrays of different classes usually hash
        // differently. For example, with fields {null} Arrays.hashCode gives 31, so the result is
        // 961 plus the class hash.
        return (31 * Arrays.hashCode(fields)) + clazz.hashCode();
    }
}
