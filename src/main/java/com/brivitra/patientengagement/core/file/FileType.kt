/*
 * Enumerates four document formats plus an UNKNOWN value.
 */
package com.brivitra.patientengagement.core.file

enum class FileType {
  PDF,
  DOCX,
  XLSX,
  PPTX,
  UNKNOWN;

  companion object
}
