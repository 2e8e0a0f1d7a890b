package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a web service reads its response body.
 */
public enum ResponseFormat {
    JSON
}
