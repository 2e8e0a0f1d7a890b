/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: options for joining a meeting (none
 * are set).
 */
package us.zoom.sdk;

public class JoinMeetingOptions {
}
