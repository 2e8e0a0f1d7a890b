/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: told of meeting status changes.
 */
package us.zoom.sdk;

public interface MeetingServiceListener {
  void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);

  void onMeetingParameterNotification(MeetingParameter meetingParameter);
}
