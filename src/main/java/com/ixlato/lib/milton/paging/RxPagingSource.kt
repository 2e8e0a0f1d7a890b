/*
 * Defines the page source for PaginationModel. loadSingle fetches one page, and its LoadResult
 * carries the items and paging state; for example, currentPage 3 defaults nextPage to 4.
 */
package com.ixlato.lib.milton.paging

import io.reactivex.Single

abstract class RxPagingSource<DataType, ApiParams> {
    abstract fun loadSingle(pageNum: Int, otherParams: ApiParams) : Single<LoadResult<DataType, ApiParams>>

    data class LoadResult<DataType, ApiParams>(
            val items: List<DataType>,
            val currentPage: Int,
            val nextPage: Int = currentPage + 1,
            val hasNext: Boolean,
            val params: ApiParams?)
}
