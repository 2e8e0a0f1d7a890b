/*
 * Covers four POI kinds: building, onsite, site and landmark. All are saved together through one
 * mixed GozioPoi list but read back separately by kind. Each kind offers three read styles: a Flow
 * for observing changes, a suspend call for a one-off list, and a suspend lookup by Int id.
 * Callers can save a mixed batch once and then query only the kind they need.
 */
package com.ixlato.lib.shared.gozio.db

import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for GozioPoi entities.
 *
 * This interface defines the contract for database operations related to all POI types.
 */
interface GozioPoiDao {

    // ====================================
    // INSERT OPERATIONS
    // ====================================
    suspend fun saveGozioPoiList(gozioPoiList: List<GozioPoi>)

    // ====================================
    // QUERY OPERATIONS - FLOW (Reactive)
    // ====================================

    // Typed POI queries
    fun getAllGozioBuildingPoisFlow(): Flow<List<GozioBuildingPoi>>
    /**
     * The Flow variants suit screens that must refresh as stored data changes. The suspend list
     * variants further down return a single snapshot instead.
     */
    fun getAllGozioOnsitePoisFlow(): Flow<List<GozioOnsitePoi>>
    fun getAllGozioSitePoisFlow(): Flow<List<GozioSitePoi>>
    fun getAllGozioLandmarkPoisFlow(): Flow<List<GozioLandmarkPoi>>

    // ====================================
    // QUERY OPERATIONS - LIST
    // ====================================

    // Typed POI queries by type
    suspend fun getAllGozioBuildingPois(): List<GozioBuildingPoi>
    /**
     * These return a plain list taken at call time. The by-id lookups below have nullable results,
     * so callers must handle an id with no POI of that kind.
     */
    suspend fun getAllGozioOnsitePois(): List<GozioOnsitePoi>
    suspend fun getAllGozioSitePois(): List<GozioSitePoi>
    suspend fun getAllGozioLandmarkPois(): List<GozioLandmarkPoi>

    // ====================================
    // QUERY OPERATIONS - SPECIFIC
    // ====================================

    // Typed POI queries by ID
    suspend fun getGozioBuildingById(id: Int): GozioBuildingPoi?
    suspend fun getGozioOnsiteById(id: Int): GozioOnsitePoi?
    suspend fun getGozioSiteById(id: Int): GozioSitePoi?
    suspend fun getGozioLandmarkById(id: Int): GozioLandmarkPoi?

}
