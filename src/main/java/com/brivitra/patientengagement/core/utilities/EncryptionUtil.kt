// Hashing, Base64 encoding and AES encryption of the app's own stored values, with random keys kept in the app's private storage.
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.util.Base64
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptionUtil {
    const val HASH_ALGORITHM = "SHA-256"
    const val DEFAULT_MODE = Base64.NO_WRAP

    /** Name of the key for values the app stores for itself. */
    const val KEY = "EncryptionUtil#DataKey"

    /** Name of the key for session tickets. */
    @JvmField
    val encryptionKey = "EncryptionUtil#SessionTicketKey"

    private const val PREFERENCES = "epic.encryption.keys"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128

    /** @return the hex digest of [value] by [algorithm], or "" for a null value */
    @JvmStatic
    fun hash(value: String?, algorithm: String): String {
        if (value == null) return ""
        val digest = MessageDigest.getInstance(algorithm).digest(value.toByteArray(StandardCharsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** @return [value] in Base64 with the given android.util.Base64 flags */
    @JvmStatic
    fun encode(value: String, mode: Int): String =
        Base64.encodeToString(value.toByteArray(StandardCharsets.UTF_8), mode)

    @JvmStatic
    fun encrypt(value: String?): String? = encrypt(value, KEY)

    /** @return IV and cipher text in Base64, or null when [value] is null or no key can be had */
    @JvmStatic
    fun encrypt(value: String?, keyName: String): String? {
        if (value == null) return null
        val key = getKey(keyName) ?: return null
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(value.toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(value: String?): String? = decrypt(value, KEY)

    /** @return the plain text of a value from [encrypt], or null when it is no such value */
    @JvmStatic
    fun decrypt(value: String?, keyName: String): String? {
        if (value.isNullOrEmpty()) return null
        return try {
            val key = getKey(keyName) ?: return null
            val bytes = Base64.decode(value, Base64.NO_WRAP)
            if (bytes.size <= IV_LENGTH) return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
            String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /** The named key, generated at random on first use and kept in the app's private preferences. */
    @Synchronized
    private fun getKey(keyName: String): SecretKey? {
        val context = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            ?.appContext ?: return null
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.getString(keyName, null)?.let {
            return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES")
        }
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        preferences.edit().putString(keyName, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
        return key
    }
}
