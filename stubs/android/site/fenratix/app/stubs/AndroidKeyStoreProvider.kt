/*
 * Stand-in for the device's "AndroidKeyStore" JCA provider, used because Robolectric has none:
 * without it MobileTokenStore cannot get its AES key and every stored session is dropped.
 * AES keys are generated in software and kept in memory by alias, for this process only.
 * The cipher itself stays the JDK's (SunJCE "AES/GCM/NoPadding"), which takes these keys as they
 * are. Compiled with the tests and the start command, not with the app; call install() first.
 */
package site.fenratix.app.stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Provider named "AndroidKeyStore" offering a KeyStore of secret keys and an AES KeyGenerator that
 * takes android.security.keystore.KeyGenParameterSpec and stores its key under the spec's alias.
 */
class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory AndroidKeyStore stand-in") {

    init {
        put("KeyStore.$NAME", AndroidKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", AesKeyGeneratorSpi::class.java.name)
    }

    /** One stored key and when it was set. */
    private class Stored(val key: SecretKey, val created: Date)

    /** KeyStore over the shared in-memory map; load and store have nothing to read or write. */
    class AndroidKeyStoreSpi : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit

        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.key

        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it.key) }

        override fun engineSetEntry(alias: String, entry: KeyStore.Entry, protParam: KeyStore.ProtectionParameter?) {
            val key = (entry as? KeyStore.SecretKeyEntry)?.secretKey
                ?: throw KeyStoreException("Only secret key entries are kept")
            keys[alias] = Stored(key, Date())
        }

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            val secret = key as? SecretKey ?: throw KeyStoreException("Only secret keys are kept")
            keys[alias] = Stored(secret, Date())
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            keys[alias] = Stored(SecretKeySpec(key, AES), Date())
        }

        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) {
            throw KeyStoreException("Certificates are not kept")
        }

        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.created
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    }

    /**
     * AES KeyGenerator: init with a KeyGenParameterSpec (its keystoreAlias and keySize, 128 bits
     * when the spec names none); generateKey stores the new key under that alias.
     */
    class AesKeyGeneratorSpi : KeyGeneratorSpi() {
        private var alias: String? = null
        private var keySize = DEFAULT_KEY_SIZE
        private var random: SecureRandom? = null

        override fun engineInit(random: SecureRandom?) {
            throw IllegalStateException("$NAME key generation needs a KeyGenParameterSpec")
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            throw IllegalStateException("$NAME key generation needs a KeyGenParameterSpec")
        }

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Read through reflection: under Robolectric the spec may come from another sandbox's
            // class loader than this provider.
            val type = params?.javaClass
            if (type?.name != KEY_GEN_SPEC) throw InvalidAlgorithmParameterException("$KEY_GEN_SPEC required")
            val size = type.getMethod("getKeySize").invoke(params) as Int
            val bits = if (size > 0) size else DEFAULT_KEY_SIZE
            if (bits != 128 && bits != 192 && bits != 256) throw InvalidAlgorithmParameterException("AES key size $bits")
            alias = type.getMethod("getKeystoreAlias").invoke(params) as String
            keySize = bits
            this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val target = alias ?: throw IllegalStateException("Not initialized with a KeyGenParameterSpec")
            val bytes = ByteArray(keySize / 8).also { (random ?: SecureRandom()).nextBytes(it) }
            return SecretKeySpec(bytes, AES).also { keys[target] = Stored(it, Date()) }
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val AES = "AES"
        private const val KEY_GEN_SPEC = "android.security.keystore.KeyGenParameterSpec"
        private const val DEFAULT_KEY_SIZE = 128

        /** Keys by alias, shared by every KeyStore and KeyGenerator instance of this provider. */
        private val keys = ConcurrentHashMap<String, Stored>()

        /** Registers the provider once (the first registered one stays). */
        @JvmStatic
        @Synchronized
        fun install() {
            if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
