package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kind of server base URL a web service is sent to.
 */
public enum UrlType {
    Interconnect
}
