/*
 * The device's key store, played in tests: Robolectric has no "AndroidKeyStore" provider (it is
 * the phone's secure hardware), so this one keeps RSA key pairs in memory under their aliases,
 * made by its key pair generator from the KeyGenParameterSpec the app hands it. As on the device,
 * a private key never leaves the store: it has no encoded form and only the store's own cipher
 * (OAEP with SHA-256, its mask made with SHA-1) uses it. install() puts it in place, empty,
 * before the program starts.
 */
package com.ixlato.app.enterprise.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.MGF1ParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * The key pairs sit in one process-wide map, so a key made by any generator instance is seen by
 * every KeyStore instance loaded later, until the next install().
 */
object DeviceKeyStore {

    private const val NAME = "AndroidKeyStore"
    /**
     * Maps each alias to its whole key pair; generating again under the same alias replaces the
     * earlier pair.
     */
    private val pairs = mutableMapOf<String, KeyPair>()

    fun install() {
        pairs.clear()
        // The provider is registered once per JVM; later installs only empty the map, which the
        // registered Store goes on reading.
        if (Security.getProvider(NAME) == null) Security.addProvider(Store())
    }

    /**
     * The Store serves a KeyStore named "AndroidKeyStore", one OAEP cipher transformation and an
     * RSA key pair generator; each service builds its class through `newInstance`, so the class
     * name given is only recorded.
     */
    private class Store : Provider(NAME, "1.0", "Device key store stand-in") {
        init {
            putService(object : Service(this, "KeyStore", NAME, Entries::class.java.name, null, null) {
                override fun newInstance(parameter: Any?): Any = Entries()
            })
            // This provider offers only this exact transformation; asking it for any other padding
            // fails with NoSuchAlgorithmException.
            putService(object : Service(this, "Cipher", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding", Decrypter::class.java.name, null, null) {
                override fun newInstance(parameter: Any?): Any = Decrypter()
            })
            putService(object : Service(this, "KeyPairGenerator", "RSA", Generator::class.java.name, null, null) {
                override fun newInstance(parameter: Any?): Any = Generator()
            })
        }
    }

    /** A key pair's public half, as the store hands it out. */
    private class Holder(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String?) = Unit
        override fun toString() = "key store entry"
    }

    /** A private key held by the store. */
    private class StoredKey(val key: PrivateKey) : PrivateKey {
        override fun getAlgorithm() = "RSA"
        override fun getFormat(): String? = null
        /**
         * With no encoding, code that tries to export the private key gets null instead of key
         * material.
         */
        override fun getEncoded(): ByteArray? = null
    }

    private class Decrypter : CipherSpi() {
        /**
         * Set in engineInit; any engine call made before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var cipher: Cipher

        override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) {
            // Only keys handed out by this store pass here, so a public key or a plain RSA key is
            // rejected and encryption must go through another provider with the public half.
            val stored = key as? StoredKey ?: throw InvalidKeyException("Not a key of this store")
            cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE")
            // SunJCE does the work; the spec sets the OAEP digest to SHA-256 and leaves the MGF1
            // mask on SHA-1, and data encrypted with any other pair fails to decrypt.
            cipher.init(opmode, stored.key, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT))
        }
        /**
         * Parameters passed in are ignored; the fixed OAEP spec above always applies.
         */
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) =
            engineInit(opmode, key, random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
            engineInit(opmode, key, random)
        /**
         * Mode and padding are fixed by the registered transformation, so requests to change them
         * are ignored.
         */
        override fun engineSetMode(mode: String?) = Unit
        override fun engineSetPadding(padding: String?) = Unit
        override fun engineGetBlockSize() = 0
        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = null
        override fun engineGetParameters(): AlgorithmParameters? = null
        /**
         * RSA takes the whole input at doFinal; update only feeds the underlying cipher.
         */
        override fun engineUpdate(input: ByteArray?, offset: Int, len: Int): ByteArray? = cipher.update(input, offset, len)
        override fun engineUpdate(input: ByteArray?, offset: Int, len: Int, output: ByteArray?, outOffset: Int) =
            cipher.update(input, offset, len, output, outOffset)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int): ByteArray = cipher.doFinal(input, offset, len)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int, output: ByteArray?, outOffset: Int) =
            cipher.doFinal(input, offset, len, output, outOffset)
    }

    private class Generator : KeyPairGeneratorSpi() {
        /**
         * Set only by a KeyGenParameterSpec; generating a key pair while it is still null throws
         * at `alias!!`.
         */
        private var alias: String? = null
        /**
         * Used when the generator is never initialized.
         */
        private var size = 2048

        override fun initialize(keysize: Int, random: SecureRandom?) {
            // A size-only init leaves the alias unset.
            size = keysize
        }

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any spec that is not a KeyGenParameterSpec throws ClassCastException here.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            size = spec.keySize
        }

        override fun generateKeyPair(): KeyPair {
            // The pair is made in software by SunRsaSign at the requested size.
            val software = KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(size) }
            // The pair is stored before it is returned, so the alias can be read back from the
            // store at once.
            return software.generateKeyPair().also { pairs[alias!!] = it }
        }
    }

    private class Entries : KeyStoreSpi() {
        /**
         * Each call wraps the private half in a new StoredKey; the password is ignored.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.let { StoredKey(it.private) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = pairs[alias]?.let { Holder(it.public) }
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            pairs[alias]?.let { KeyStore.PrivateKeyEntry(StoredKey(it.private), arrayOf(Holder(it.public))) }
        /**
         * Reports the current time on each call, for any alias.
         */
        override fun engineGetCreationDate(alias: String) = Date()
        /**
         * Entries come only from the generator; setting one directly throws.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            pairs.remove(alias)
        }
        /**
         * Enumerates a copy of the aliases, so a later change to the map does not disturb a caller
         * that is still reading.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(pairs.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in pairs
        override fun engineSize() = pairs.size
        /**
         * Every alias holds a full key pair, so each entry is a key entry and none is
         * certificate-only.
         */
        override fun engineIsKeyEntry(alias: String) = alias in pairs
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Nothing is persisted: load and store do nothing, and the store's contents are whatever
         * the map holds.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
