/*
 * Stand-in for ML Kit's document scanner client: hands out the intent that opens the scanner UI.
 */
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.IntentSender;
import com.google.android.gms.tasks.Task;

public interface GmsDocumentScanner {
  Task<IntentSender> getStartScanIntent(Activity activity);
}
