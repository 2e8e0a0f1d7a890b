/*
 * Reads a raw resource into a single string and delivers it through an RxJava Observable. getFile
 * wraps the Resources in a one-item Observable and maps it through readRawResource, so the read
 * happens only on subscription. An unknown id surfaces as onError.
 */
package com.ixlato.lib.component.utils

import android.content.res.Resources
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import java.io.BufferedReader

/**
 * File loader for raw resource files
 */
class DhRawResourceFileLoader(private val resources: Resources) : DhResourceFileLoader {

  /**
   * Load a raw resource from "res/raw/" specified by the provided resource id
   */
  @CheckReturnValue
  override fun getFile(resourceId: Int): Observable<String> =
          Observable.just(resources)
                  .map { readRawResource(resourceId, it) }

  /**
   * use closes the reader even when readText throws, and the whole resource ends up held in memory
   * as one string.
   */
  private fun readRawResource(resourceId: Int, resources: Resources): String =

    resources
            // open the input stream to the resource pointed to by the id
            .openRawResource(resourceId)
            // read through the stream and pipe the buffered text to a string
            .bufferedReader().use(BufferedReader::readText)
}
