/*
 * Abstract base for test results classes, with no members.
 */
package com.brivitra.patientengagement.testresults;

public abstract class TestResultsBase {
}
