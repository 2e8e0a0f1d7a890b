/*
 * Stand-in for ML Kit's document scanner (play-services-mlkit-document-scanner), which no registry
 * serves: the scanner options. The stand-in keeps them but scans nothing itself.
 */
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScannerOptions {
  public static final int SCANNER_MODE_FULL = 1;
  public static final int RESULT_FORMAT_JPEG = 101;
  public static final int RESULT_FORMAT_PDF = 102;

  private GmsDocumentScannerOptions() {}

  public static final class Builder {
    public Builder setScannerMode(int scannerMode) {
      return this;
    }

    public Builder setGalleryImportAllowed(boolean allowed) {
      return this;
    }

    public Builder setPageLimit(int pageLimit) {
      return this;
    }

    public Builder setResultFormats(int format, int... moreFormats) {
      return this;
    }

    public GmsDocumentScannerOptions build() {
      return new GmsDocumentScannerOptions();
    }
  }
}
