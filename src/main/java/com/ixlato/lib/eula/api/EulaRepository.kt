/*
 * Declares the EULA repository contract: load the terms, save and read the accepted timestamp, and
 * decide whether acceptance is needed. Timestamp storage is delegated to LicenseAgreementSaver.
 */
package com.ixlato.lib.eula.api

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.eula.model.EulaData
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface EulaRepository {

  @CheckReturnValue fun getEula(): Single<EulaData>

  @CheckReturnValue fun saveEula(eulaTimestamp: Long): Completable

  @CheckReturnValue fun getLastAcceptedEula(): Single<DhOptional<Long /* timestamp */>>

  @CheckReturnValue fun needToAcceptEula(): Single<Boolean>

  /**
   * Used by our EulaRepositoryImpl for grabbing and setting of the timestamp to indicate that
   * the user accepted the EULA
   */
  interface LicenseAgreementSaver {
    // needToAcceptEula compares this value against the terms' lastUpdated, so both values must use
    // the same unit.
    fun saveEula(eulaTimestamp: Long)
    fun getEula(): Long?
  }
}
