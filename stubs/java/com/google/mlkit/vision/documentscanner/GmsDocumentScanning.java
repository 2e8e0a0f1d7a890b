/*
 * Stand-in for ML Kit's document scanner entry point. The client's scan intent opens no camera
 * UI: it is a plain intent with ACTION_SCAN that a run or test answers (for example through
 * Robolectric's activity result) with GmsDocumentScanningResult.toResultIntent(the scanned pages).
 */
package com.google.mlkit.vision.documentscanner;

import android.app.PendingIntent;
import android.content.Intent;
import com.google.android.gms.tasks.Tasks;

public final class GmsDocumentScanning {
  public static final String ACTION_SCAN = "com.google.mlkit.vision.documentscanner.SCAN";

  private GmsDocumentScanning() {}

  public static GmsDocumentScanner getClient(GmsDocumentScannerOptions options) {
    return activity -> Tasks.forResult(
        PendingIntent.getActivity(activity, 0, new Intent(ACTION_SCAN), PendingIntent.FLAG_IMMUTABLE)
            .getIntentSender());
  }
}
