/*
 * A Parcelable carrier for a set of filter parameter values.
 */
package com.ixlato.lib.blog.ui.filter

import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import kotlinx.parcelize.Parcelize

@Parcelize
class BlogFilterParams(val filterParamValues: Set<FilterParamValue>) : Parcelable
