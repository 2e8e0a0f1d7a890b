/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: settings applied when joining a
 * meeting.
 */
package us.zoom.sdk;

public interface MeetingSettingsHelper {
  void disableShowVideoPreviewWhenJoinMeeting(boolean disable);

  void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable);

  void enableMicOriginalInput(boolean enable);
}
