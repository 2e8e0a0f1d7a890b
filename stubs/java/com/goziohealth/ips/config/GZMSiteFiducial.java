/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: a site's
 * reference points (none).
 */
package com.goziohealth.ips.config;

public class GZMSiteFiducial {
}
