/*
 * Null or an empty query counts as invalid; the query's content is not inspected.
 */
package com.ixlato.lib.zoom

fun ZoomMeetingParams?.isValid() = this != null && query.isNotEmpty()
