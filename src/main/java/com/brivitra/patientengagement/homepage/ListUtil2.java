/*
 * Packs two values into an Object array and passes it to ListUtil.asList.
 */
package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import java.util.List;

public abstract class ListUtil2 {
    public static List asList(Object first, Object second) {
        return ListUtil.asList(new Object[]{first, second});
    }
}
