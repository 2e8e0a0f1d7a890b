/*
 * Tracks whether the EULA has been viewed by storing one boolean in a Preferences DataStore, and
 * chooses the navigation flow from the repository's need-to-accept answer. Both DataStore read and
 * write block the calling thread through runBlocking.
 */
package com.ixlato.lib.eula

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.ixlato.lib.eula.api.EulaRepository
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class EulaCheckProviderImpl(
    private val eulaRepository: EulaRepository,
    private val context: Context,
) : EulaCheckProvider {

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = DATASTORE_NAME)

    /**
     * Read once when the instance is built, so a later setHasViewedEula call does not change this
     * value on the same instance; a missing key counts as false.
     */
    override val hasViewedEula: Boolean = runBlocking {
        context.dataStore.data
            .map {
                it[PREF_KEY_IS_FIRST_LAUNCH] ?: false
            }.first()
    }

    /**
     * If the repository reports that acceptance is needed, this emits the internal EULA link flow;
     * otherwise it emits Mvvm.Flow.None.
     */
    override fun getEulaFlow(): Single<Mvvm.Flow> {
        return eulaRepository.needToAcceptEula().flatMap { needtoAccept ->
            if (needtoAccept) {
                EulaAppLink.internalEulaLink()
            } else {
                Single.just(Mvvm.Flow.None)
            }
        }
    }

    override fun setHasViewedEula() {
        // Blocks until the edit is written, so a new instance built afterwards reads true.
        runBlocking {
            context.dataStore.edit {
                it[PREF_KEY_IS_FIRST_LAUNCH] = true
            }
        }
    }

    companion object {
        private const val DATASTORE_NAME = "eula_provider_datastore"
        private val PREF_KEY_IS_FIRST_LAUNCH = booleanPreferencesKey("pref_eula_is_first_launch")
    }
}
