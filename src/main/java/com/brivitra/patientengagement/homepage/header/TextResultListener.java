/*
 * Single-method callback that hands one string result to its implementer.
 */
package com.brivitra.patientengagement.homepage.header;

public interface TextResultListener {
    void onTextResult(String s);
}
