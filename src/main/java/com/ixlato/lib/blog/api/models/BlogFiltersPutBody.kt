/*
 * Request body that stores the filters chosen on the blog filter screen.
 */
package com.ixlato.lib.blog.api.models

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.squareup.moshi.Json

data class BlogFiltersPutBody(
    @Json(name = "filters") val filters: List<FilterParamValue>,
)
