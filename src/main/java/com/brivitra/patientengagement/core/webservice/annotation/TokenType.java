package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kind of session token a user or patient holds for web service calls.
 */
public enum TokenType {
    MyChart
}
