/*
 * Implements the EULA repository. Terms are fetched through EulaApiService, mapped to EulaData and
 * cached in memory until resetCache is called. Accepted timestamps go through a
 * LicenseAgreementSaver, which by default is backed by SharedPreferences. needToAcceptEula
 * combines the two results.
 */
package com.ixlato.lib.eula.api

import android.content.Context
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.eula.model.EulaData
import io.reactivex.Completable
import io.reactivex.Single

class EulaRepositoryImpl(
  private val licenseAcceptanceSaver: EulaRepository.LicenseAgreementSaver,
  private val apiService: EulaApiService
) : EulaRepository {
  private var localCacheEula: EulaData? = null

  /**
   * The cache is checked when getEula is called, not when it is subscribed, and is filled only
   * after a successful fetch, so overlapping first calls each reach the API.
   */
  override fun getEula(): Single<EulaData> =
    localCacheEula?.let { Single.just(it) }
      ?: apiService.getEula()
        .map { it.toEulaData() }
        .doAfterSuccess { result -> localCacheEula = result }

  /**
   * Nothing is saved until the Completable is subscribed.
   */
  override fun saveEula(eulaTimestamp: Long): Completable =
    Completable.create {
      licenseAcceptanceSaver.saveEula(eulaTimestamp)
      it.onComplete()
    }

  override fun getLastAcceptedEula(): Single<DhOptional<Long>> =
    Single.fromCallable { DhOptional(licenseAcceptanceSaver.getEula()) }

  override fun needToAcceptEula(): Single<Boolean> =
    getLastAcceptedEula()
      .zipWith(getEula()) { maybeAcceptedTime, eula ->
        eula.lastUpdated != null && eula.lastUpdated != 0L && eula.content.isNotEmpty()
            && (haveNeverAcceptedTerms(maybeAcceptedTime) || eula.lastUpdated > maybeAcceptedTime.item ?: 0L)
      }

  /**
   * Returns true for null or for values below 1. The Long.MAX_VALUE fallback is never reached,
   * because null is handled first.
   */
  private fun haveNeverAcceptedTerms(dhOptional: DhOptional<Long>): Boolean =
    dhOptional.item == null || (dhOptional.item ?: Long.MAX_VALUE) < 1

  fun resetCache() {
    localCacheEula = null
  }

  companion object {
    private const val PREF_KEY_EULA_TIMESTAMP = "pref_key_eula_timestamp"
    private const val EULA_PREF_NAME = "pref_key_eula_timestamp"

    internal fun getDefaultEulaSaver(context: Context): EulaRepository.LicenseAgreementSaver =
      object : EulaRepository.LicenseAgreementSaver {
      private val sharedPreferences =
        context.applicationContext
          .getSharedPreferences(EULA_PREF_NAME, Context.MODE_PRIVATE)

      override fun saveEula(eulaTimestamp: Long) {
        sharedPreferences.edit()
          .putLong(PREF_KEY_EULA_TIMESTAMP, eulaTimestamp)
          .apply()
      }

      override fun getEula(): Long? {
        // A missing key reads as -1, and every stored value up to 0 is returned as null, which
        // counts as never accepted.
        val data = sharedPreferences.getLong(PREF_KEY_EULA_TIMESTAMP, -1)
        return if (data <= 0) null else data

      }
    }
  }

}
