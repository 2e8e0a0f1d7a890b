/*
 * Abstracts the specialty data calls behind one contract: a paged search by filter set, a detail
 * lookup by id, and the screen layout settings.
 */
package com.ixlato.lib.specialties.api

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.specialties.api.response.SpecialtiesDetailResponse
import com.ixlato.lib.specialties.api.response.SpecialtiesLayoutResponse
import com.ixlato.lib.specialties.api.response.SpecialtiesPageResponse
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface SpecialtiesRepository{

    /**
     * The page is the number requested from the server, and the filter set is sent unchanged.
     */
    @CheckReturnValue
    fun getSpecialties(
        page: Int,
        query: Set<FilterParamValue>
    ): Single<SpecialtiesPageResponse>

    @CheckReturnValue
    fun getDetail(
        id: String
    ): Single<SpecialtiesDetailResponse>

    /**
     * Unlike the other calls, this one returns an Observable rather than a Single.
     */
    @CheckReturnValue
    fun getLayoutSettings(): Observable<SpecialtiesLayoutResponse>
}
