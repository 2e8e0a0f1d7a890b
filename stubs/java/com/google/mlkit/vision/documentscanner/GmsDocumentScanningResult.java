/*
 * Stand-in for ML Kit's document scan result: the scanned pages, read back from the result intent
 * of the scan activity (the page image URIs under EXTRA_PAGES).
 */
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public final class GmsDocumentScanningResult {
  public static final String EXTRA_PAGES = "com.google.mlkit.vision.documentscanner.PAGES";

  private final List<Page> pages;

  private GmsDocumentScanningResult(List<Page> pages) {
    this.pages = pages;
  }

  /** Null when the intent holds no scan, as the real SDK answers. */
  public static GmsDocumentScanningResult fromActivityResultIntent(Intent intent) {
    ArrayList<Uri> uris = intent == null ? null : intent.getParcelableArrayListExtra(EXTRA_PAGES);
    if (uris == null) {
      return null;
    }
    List<Page> pages = new ArrayList<>();
    for (Uri uri : uris) {
      pages.add(new Page(uri));
    }
    return new GmsDocumentScanningResult(pages);
  }

  /** The result intent a run or test hands back for the given scanned page images. */
  public static Intent toResultIntent(List<Uri> pageImageUris) {
    return new Intent().putParcelableArrayListExtra(EXTRA_PAGES, new ArrayList<>(pageImageUris));
  }

  public List<Page> getPages() {
    return pages;
  }

  public static final class Page {
    private final Uri imageUri;

    Page(Uri imageUri) {
      this.imageUri = imageUri;
    }

    public Uri getImageUri() {
      return imageUri;
    }
  }
}
