/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: joins meetings and reports their
 * status.
 */
package us.zoom.sdk;

import android.content.Context;

public interface MeetingService {
  void addListener(MeetingServiceListener listener);

  void removeListener(MeetingServiceListener listener);

  int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options);
}
