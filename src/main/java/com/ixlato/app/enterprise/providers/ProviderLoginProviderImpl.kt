/*
 * Keeps the provider login state on the device, using two stores. A Preferences DataStore holds
 * only the boolean auth flag. SharedPreferences holds the auth response and the login credentials
 * as Moshi JSON strings. saveAuthResponse writes the JSON and then sets the flag to true, and
 * logout removes that JSON and sets the flag to false. Credentials sit under their own key, so
 * logout leaves them in place. The synchronous methods wait on DataStore through runBlocking, so
 * they block the calling thread.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import android.content.SharedPreferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LoginCredentials
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class ProviderLoginProviderImpl(
    private val context: Context,
    private val apiProvider: ApiProvider,
    private val moshi: Moshi,
    private val sharedPrefs: SharedPreferences,
) : ProviderLoginProvider {

    /**
     * DataStore whose name is the shared constant; it holds only the auth flag.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = PROVIDER_LOGIN_REPO_PREFS)

    /**
     * A missing key maps to false, so a fresh install reads as logged out. The flow emits again
     * whenever the stored preferences change.
     */
    override val authStatusFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[PREF_KEY_PROVIDER_AUTH_STATUS] ?: false
    }

    override val baseUrl: String
        get() = apiProvider.baseUrl

    /**
     * Blocks until the first snapshot is read. A null snapshot or an absent key both give false.
     */
    override fun isAuthed(): Boolean = runBlocking {
        context.dataStore.data.firstOrNull()?.get(PREF_KEY_PROVIDER_AUTH_STATUS)
    } ?: false

    override suspend fun setAuthStatus(authed: Boolean) {
        context.dataStore.edit { preference ->
            preference[PREF_KEY_PROVIDER_AUTH_STATUS] = authed
        }
    }

    private val authResponseAdapter: JsonAdapter<AuthedLoginResponse> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(AuthedLoginResponse::class.java)
    }

    /**
     * apply() updates the in-memory prefs at once, so authResponse can read the value right
     * away. The flag is then set through a blocking DataStore write.
     */
    override fun saveAuthResponse(authed: AuthedLoginResponse) {
        val serialized = authResponseAdapter.toJson(authed)
        sharedPrefs.edit()
            .putString(PROVIDER_LOGIN_REPO_PREFS, serialized)
            .apply()
        runBlocking {
            setAuthStatus(true)
        }
    }

    /**
     * The contains check makes an absent key return null. fromJson can also return null.
     */
    override val authResponse: AuthedLoginResponse?
        get() = if (sharedPrefs.contains(PROVIDER_LOGIN_REPO_PREFS)) {
            sharedPrefs.getString(PROVIDER_LOGIN_REPO_PREFS, "")?.let { authResponseAdapter.fromJson(it) }
        } else null

    private val credentialsAdapter: JsonAdapter<LoginCredentials> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(LoginCredentials::class.java)
    }

    /**
     * Stored under a separate key that logout never removes. Only deleteCredentials clears it.
     */
    override fun saveCredentials(credentials: LoginCredentials) {
        val serialized = credentialsAdapter.toJson(credentials)
        sharedPrefs.edit()
            .putString(PROVIDER_LOGIN_CREDENTIALS_PREFS, serialized)
            .apply()
    }

    override fun getCredentials(): LoginCredentials? {
        return if (sharedPrefs.contains(PROVIDER_LOGIN_CREDENTIALS_PREFS)) {
            sharedPrefs.getString(PROVIDER_LOGIN_CREDENTIALS_PREFS, "")?.let { credentialsAdapter.fromJson(it) }
        } else null
    }

    override fun deleteCredentials() {
        sharedPrefs.edit()
            .remove(PROVIDER_LOGIN_CREDENTIALS_PREFS)
            .apply()
    }

    /**
     * Mirrors saveAuthResponse: it drops the stored response, then sets the flag to false.
     */
    override fun logout() {
        sharedPrefs.edit()
            .remove(PROVIDER_LOGIN_REPO_PREFS)
            .apply()
        runBlocking {
            setAuthStatus(false)
        }
    }

    companion object {
        /**
         * One value serves three roles: the DataStore name, the SharedPreferences file name, and
         * the key for the auth response.
         */
        private const val PROVIDER_LOGIN_REPO_PREFS = "provider_login_repo_prefs"
        private const val PROVIDER_LOGIN_CREDENTIALS_PREFS = "provider_login_credentials_prefs"
        // preference keys
        private val PREF_KEY_PROVIDER_AUTH_STATUS = booleanPreferencesKey("pref_provider_auth_status")

        /**
         * Uses the application context with MODE_PRIVATE, so the file is tied to the app rather
         * than to the caller's context.
         */
        fun createSharedPrefs(context: Context): SharedPreferences {
            return context.applicationContext.getSharedPreferences(
                PROVIDER_LOGIN_REPO_PREFS,
                Context.MODE_PRIVATE
            )
        }
    }
}
