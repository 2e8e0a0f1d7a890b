/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: the meeting to join and the name to
 * show.
 */
package us.zoom.sdk;

public class JoinMeetingParams {
  public String meetingNo;
  public String password;
  public String displayName;
}
