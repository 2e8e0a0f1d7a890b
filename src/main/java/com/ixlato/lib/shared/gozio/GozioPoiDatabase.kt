/*
 * Serves as the SQLDelight database entry point, exposing one query object each for the building,
 * landmark, onsite and site POI tables. It extends Transacter so work across those tables can
 * share one transaction. Schema and invoke both delegate to the schema and newInstance extensions
 * on this interface's KClass.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.gozio.common.newInstance
import com.ixlato.lib.shared.gozio.common.schema

interface GozioPoiDatabase: Transacter {
    val gozioBuildingPoiItemQueries: GozioBuildingPoiItemQueries

    val gozioLandmarkPoiItemQueries: GozioLandmarkPoiItemQueries

    val gozioOnsitePoiItemQueries: GozioOnsitePoiItemQueries

    val gozioSitePoiItemQueries: GozioSitePoiItemQueries
    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = GozioPoiDatabase::class.schema

        /**
         * Takes one Adapter per table and passes them to newInstance in the same order; the
         * driver's tables should already exist, typically through Schema.create, before any query
         * runs.
         */
        operator fun invoke(
            driver: SqlDriver,
            gozioBuildingPoiAdapter: GozioBuildingPoiItem.Adapter,
            gozioLandmarkPoiAdapter: GozioLandmarkPoiItem.Adapter,
            gozioOnsitePoiAdapter: GozioOnsitePoiItem.Adapter,
            gozioSitePoiAdapter: GozioSitePoiItem.Adapter,
        ): GozioPoiDatabase = GozioPoiDatabase::class.newInstance(
            driver,
            gozioBuildingPoiAdapter,
            gozioLandmarkPoiAdapter,
            gozioOnsitePoiAdapter,
            gozioSitePoiAdapter,
        )
    }
}
