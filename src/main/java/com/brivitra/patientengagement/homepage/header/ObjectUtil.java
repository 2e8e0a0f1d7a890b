/*
 * Returns the first of two objects that is not null, throwing when both are null.
 */
package com.brivitra.patientengagement.homepage.header;

import java.util.Objects;

public abstract class ObjectUtil {

    public static Object firstNonNull(Object a, Object b) {
        if (a != null) {
            return a;
        } else {
            // Objects.requireNonNull throws NullPointerException with the message "defaultObj"
            // when b is also null.
            return Objects.requireNonNull(b, "defaultObj");
        }
    }

}
