/*
 * One page of blog posts; hasNext says whether another page can be fetched.
 */
package com.ixlato.lib.blog.api.models

import com.squareup.moshi.Json

data class BlogPageResponse(
    @Json(name = "data") val data: List<BlogItem>? = null,
    @Json(name = "has_next") val hasNext: Boolean = false,
)
