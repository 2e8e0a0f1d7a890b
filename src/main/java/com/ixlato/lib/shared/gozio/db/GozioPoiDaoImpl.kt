/*
 * Stores and reads point-of-interest records in a SQLDelight database, keeping sites, buildings,
 * onsite points and landmarks in four separate tables. Saving sends each model, by its concrete
 * type, to that table's insert after converting it with toDb. Reading runs the matching select and
 * converts rows back with toModel. Each kind has a one-shot list, a lookup by id and a Flow that
 * emits the whole list again whenever that table changes. The two executeAndMap helpers run a
 * query, or each query a Flow emits, and map its rows.
 */
package com.ixlato.lib.shared.gozio.db

import app.cash.sqldelight.coroutines.asFlow

import com.ixlato.lib.shared.gozio.GozioPoiDatabase
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.poi.toDb
import com.ixlato.lib.shared.gozio.model.poi.toModel

import kotlinx.coroutines.flow.map
import app.cash.sqldelight.Query
import kotlinx.coroutines.flow.Flow

internal class GozioPoiDaoImpl(
    private val gozioPoiDatabase: GozioPoiDatabase
) : GozioPoiDao {

    /**
     * Custom getters run on every access, so each caller gets a fresh query object from the
     * generated queries, shared by the list and Flow readers below.
     */
    private val queryAllSites
        get() = gozioPoiDatabase.gozioSitePoiItemQueries.selectAllGozioSitePois()
    private val queryAllBuildings
        get() = gozioPoiDatabase.gozioBuildingPoiItemQueries.selectAllGozioBuildingPois()
    private val queryAllOnsites
        get() = gozioPoiDatabase.gozioOnsitePoiItemQueries.selectAllGozioOnsitePois()
    private val queryAllLandmarks
        get() = gozioPoiDatabase.gozioLandmarkPoiItemQueries.selectAllGozioLandmarkPois()

    /**
     * Each element is inserted with its own statement in list order, with no enclosing transaction
     * here; an empty list writes nothing.
     */
    override suspend fun saveGozioPoiList(gozioPoiList: List<GozioPoi>) {
        gozioPoiList.forEach {
            when (it) {
                is GozioSitePoi -> gozioPoiDatabase.gozioSitePoiItemQueries.insertGozioPlaceObject(
                    it.toDb()
                )
                is GozioBuildingPoi -> gozioPoiDatabase.gozioBuildingPoiItemQueries.insertGozioPlaceObject(
                    it.toDb()
                )
                is GozioOnsitePoi -> gozioPoiDatabase.gozioOnsitePoiItemQueries.insertGozioPlaceObject(
                    it.toDb()
                )
                is GozioLandmarkPoi -> gozioPoiDatabase.gozioLandmarkPoiItemQueries.insertGozioPlaceObject(
                    it.toDb()
                )
            }
        }
    }

    /**
     * The query executes directly on the calling coroutine's thread, since no dispatcher switch is
     * made here.
     */
    override suspend fun getAllGozioSitePois() =
        queryAllSites.executeAsList().map { it.toModel() }

    // Each query change re-executes the query and maps the rows to models
    override fun getAllGozioSitePoisFlow() =
        queryAllSites.asFlow().map { query -> query.executeAsList().map { gozioSitePoiItem -> gozioSitePoiItem.toModel() } }

    /**
     * The Int id is widened to Long for the generated query. A missing row gives null, and under
     * SQLDelight's executeAsOneOrNull contract more than one matching row throws.
     */
    override suspend fun getGozioSiteById(id: Int) =
        gozioPoiDatabase.gozioSitePoiItemQueries.selectGozioSiteById(id = id).executeAsOneOrNull()?.toModel()

    override suspend fun getAllGozioBuildingPois() =
        queryAllBuildings.executeAsList().map { it.toModel() }

    override suspend fun getGozioBuildingById(id: Int) =
        gozioPoiDatabase.gozioBuildingPoiItemQueries.selectGozioBuildingById(id = id).executeAsOneOrNull()?.toModel()

    override suspend fun getAllGozioOnsitePois() =
        queryAllOnsites.executeAsList().map { it.toModel() }

    override suspend fun getAllGozioLandmarkPois() =
        queryAllLandmarks.executeAsList().map { it.toModel() }

    override suspend fun getGozioOnsiteById(id: Int) =
        gozioPoiDatabase.gozioOnsitePoiItemQueries.selectGozioOnsiteById(id = id).executeAsOneOrNull()?.toModel()

    /**
     * Collection emits once at start and then re-queries the full table after each change
     * notification, so every emission is a complete list, not a diff.
     */
    override fun getAllGozioBuildingPoisFlow() =
        queryAllBuildings.asFlow().map { query -> query.executeAsList().map { gozioBuildingPoiItem -> gozioBuildingPoiItem.toModel() } }

    override fun getAllGozioOnsitePoisFlow() =
        queryAllOnsites.asFlow().map { query -> query.executeAsList().map { gozioOnsitePoiItem -> gozioOnsitePoiItem.toModel() } }

    override fun getAllGozioLandmarkPoisFlow() =
        queryAllLandmarks.asFlow().map { query -> query.executeAsList().map { gozioLandmarkPoiItem -> gozioLandmarkPoiItem.toModel() } }

    override suspend fun getGozioLandmarkById(id: Int) =
        gozioPoiDatabase.gozioLandmarkPoiItemQueries.selectGozioLandmarkById(id = id).executeAsOneOrNull()?.toModel()

}

private inline fun <T : Any, R> Query<out T>.executeAndMap(transform: (T) -> R): List<R> =
    executeAsList().map(transform)

/**
 * crossinline is needed because transform runs inside map's lambda.
 */
private inline fun <T : Any, R> Flow<Query<out T>>.executeAndMap(crossinline transform: (T) -> R): Flow<List<R>> =
    map { it.executeAndMap(transform) }
