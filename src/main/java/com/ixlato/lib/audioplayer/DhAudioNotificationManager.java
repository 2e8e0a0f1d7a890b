/*
 * Posts and removes one media-style notification for audio playback. start builds rewind,
 * play-or-pause and forward actions as PendingIntents to DhAudioPlaybackService, carrying the jump
 * times for rewind and forward. Both the cancel button and swiping the notification away send a
 * broadcast from DhAudioPlaybackNotificationClosedReceiver's launch intent. Every call posts under
 * the same fixed ID, so a later start replaces the earlier notification in place, and cancelAll
 * removes it.
 */
package com.ixlato.lib.audioplayer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.ixlato.lib.notifications.channels.DhNotificationChannelAudio;

/**
 * When managing the interaction of the service with the the notification, this is used for all
 * operations done with the notification
 */

public class DhAudioNotificationManager {

  /**
   * Identifier of the notification
   */
  private static final int NOTIFICATION_ID = -149597872;
  /**
   * Constant to identify the log of this class
   */
  private static final String TAG = DhAudioNotificationManager.class.getSimpleName();
  /**
   * Kept as the application context, so this manager never holds on to a shorter-lived caller
   * context such as an activity.
   */
  private Context context;
  private NotificationManagerCompat notificationManager;

  public DhAudioNotificationManager(Context context, NotificationManagerCompat notificationManager) {
    this.context = context.getApplicationContext();
    this.notificationManager = notificationManager;
  }

  /**
   * Creates a notification and shows it in the ui.
   */
  public void start(DhAudio dhAudio, boolean isCurrentlyPlaying, int jumpBackTime,
      int jumpForwardTime) {
    // All four service PendingIntents share request code 1. The distinct actions make their
    // intents differ under Intent.filterEquals, so each gets its own PendingIntent instead of
    // overwriting the others.
    Intent playIntent = DhAudioPlaybackService.playIntent(context)
        .setAction("Play");
    Intent pauseIntent = DhAudioPlaybackService.pauseIntent(context)
        .setAction("Pause");
    Intent forwardIntent = DhAudioPlaybackService.forwardIntent(context, jumpForwardTime)
        .setAction("Forward");
    Intent rewindIntent = DhAudioPlaybackService.backIntent(context, jumpBackTime)
        .setAction("Rewind");

    // FLAG_CANCEL_CURRENT drops any matching PendingIntent from an earlier call, so the extras
    // from this call, such as new jump times, take effect.
    final int intentFlags =
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
    PendingIntent playPendingIntent = PendingIntent.getService(context, 1, playIntent, intentFlags);
    PendingIntent pausePendingIntent = PendingIntent
        .getService(context, 1, pauseIntent, intentFlags);
    PendingIntent forwardPendingIntent = PendingIntent
        .getService(context, 1, forwardIntent, intentFlags);
    PendingIntent rewindPendingIntent = PendingIntent.getService(context, 1, rewindIntent, intentFlags);

    // UPDATE_CURRENT keeps the existing broadcast PendingIntent and replaces its extras, so the
    // dismiss target stays valid across repeated start calls.
    final int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    Intent mainIntent = DhAudioPlaybackNotificationClosedReceiver
        .getLaunchIntent(context);
    PendingIntent mainPendingIntent = PendingIntent.getBroadcast(context, 1, mainIntent, flags);

    // Actions
    NotificationCompat.Action playOrPause;
    // The action shows the opposite of the current state: pause while playing, play while paused.
    if (isCurrentlyPlaying) {
      playOrPause = new NotificationCompat.Action.Builder(
          R.drawable.dh_audio_player_btn_podcast_pause_32dp,
          null, pausePendingIntent)
          .build();
    } else {
      playOrPause = new NotificationCompat.Action.Builder(
          R.drawable.dh_audio_player_btn_podcast_play_32dp,
          null, playPendingIntent)
          .build();
    }
    NotificationCompat.Action forward =
        new NotificationCompat.Action.Builder(
            R.drawable.dh_audio_player_btn_podcast_forward_32dp,
            null, forwardPendingIntent)
            .build();
    NotificationCompat.Action rewind =
        new NotificationCompat.Action.Builder(
            R.drawable.dh_audio_player_btn_podcast_backward_32dp,
            null, rewindPendingIntent)
            .build();
    // An empty or null audio title falls back to the app's label, so the notification always has a
    // visible title.
    String title = dhAudio.getTitle();
    if (TextUtils.isEmpty(title)) {
      title = getApplicationName();
    }
    // Track Information
    String channelId = new DhNotificationChannelAudio(context).getChannelId();

    // setShowActionsInCompactView(1) refers to the second action added, playOrPause. Reordering
    // the addAction calls would change which button the collapsed view shows.
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, channelId)
            .setColor(ContextCompat.getColor(context, R.color.dh_audio_player_notification_color))
            .setSmallIcon(R.drawable.dh_audio_player_btn_play_128dp)
            .addAction(rewind)
            .addAction(playOrPause) // index #1
            .addAction(forward)
            .setStyle(new MediaStyle().setShowActionsInCompactView(/*play pause is index #1*/1)
                .setShowCancelButton(true)
                .setCancelButtonIntent(mainPendingIntent))
            .setContentTitle(title)
            .setOngoing(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDeleteIntent(mainPendingIntent)
            .extend(new NotificationCompat.WearableExtender().addAction(rewind)
                .addAction(playOrPause)
                .addAction(forward))
            .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT);
    // A large icon is added only when the app icon can be read as a bitmap. A null result leaves
    // just the small icon.
    Bitmap bitmap = getApplicationIcon();
    if (bitmap == null) {
      builder.setSmallIcon(R.drawable.dh_audio_player_btn_play_128dp);
    } else {
      builder.setSmallIcon(R.drawable.dh_audio_player_btn_play_128dp);
      builder.setLargeIcon(bitmap);

    }

    // Posting again under the same ID updates the existing notification rather than stacking a new
    // one.
    notificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  /**
   * Removes only the notification posted under NOTIFICATION_ID.
   */
  public void cancelAll() {
    notificationManager.cancel(NOTIFICATION_ID);
  }

  private String getApplicationName() {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }

  /**
   * Returns null when the package lookup fails or when the icon is not a BitmapDrawable, as with
   * adaptive icons. The caller treats null as having no large icon.
   */
  private Bitmap getApplicationIcon() {
    try {
      Drawable drawable = context.getPackageManager()
          .getApplicationIcon(context.getPackageName());
      return ((BitmapDrawable) drawable).getBitmap();
    } catch (PackageManager.NameNotFoundException | ClassCastException e) {
      return null;
    }
  }
}
