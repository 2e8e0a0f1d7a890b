/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: details of the current meeting.
 */
package us.zoom.sdk;

public class MeetingParameter {
}
