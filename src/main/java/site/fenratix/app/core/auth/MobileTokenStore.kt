/*
 * Persists one session as AES-GCM-encrypted JSON in private shared preferences, using an Android
 * Keystore key that is created on first use. save encrypts with a provider-generated IV and stores
 * Base64 of the IV followed by the ciphertext. load splits the first 12 bytes back off as the IV
 * and decrypts the rest. A failure in either direction clears the stored blob, so an unreadable
 * entry gives null and the caller must obtain a new session. MobileAuthData responses are also
 * converted into sessions here.
 */
package site.fenratix.app.core.auth

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.google.gson.Gson
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import site.fenratix.app.data.dto.MobileAuthData

class MobileTokenStore(context: Context) : SessionStore {

    private val appContext: Context = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun key(): SecretKey {
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (ks.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        kg.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build(),
        )
        return kg.generateKey()
    }

    override fun load(): MobileSession? {
        val encoded = prefs.getString(PREF_BLOB, null) ?: return null
        return try {
            val key = key()
            val blob = Base64.decode(encoded, Base64.NO_WRAP)
            val iv = blob.copyOfRange(0, IV_LENGTH)
            val ciphertext = blob.copyOfRange(IV_LENGTH, blob.size)
            val cipher = Cipher.getInstance(TRANSFORMATION).apply {
                init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
            }
            // GCM checks the 128-bit tag here; altered or mismatched data throws and falls into
            // the clear path.
            val plain = cipher.doFinal(ciphertext)
            gson.fromJson(String(plain, Charsets.UTF_8), MobileSession::class.java)
        } catch (_: Exception) {
            clear()
            null
        }
    }

    override fun save(session: MobileSession) {
        try {
            val key = key()
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // No IV is passed, so the provider picks one; it must be read back from cipher.iv and
            // stored with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val plain = gson.toJson(session).toByteArray(Charsets.UTF_8)
            val ciphertext = cipher.doFinal(plain)
            val blob = cipher.iv + ciphertext
            prefs.edit().putString(PREF_BLOB, Base64.encodeToString(blob, Base64.NO_WRAP)).apply()
        } catch (_: Exception) {
            clear()
        }
    }

    override fun clear() {
        prefs.edit().remove(PREF_BLOB).apply()
    }

    private companion object {
        const val PREFS_NAME = "fenratix_prefs"
        const val PREF_BLOB = "satub_mobile_session_v1"
        const val KEY_ALIAS = "satub_mobile_session_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val GCM_TAG_BITS = 128
        const val IV_LENGTH = 12
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
    }
}

internal fun MobileAuthData.toSession(nowMillis: Long = System.currentTimeMillis()): MobileSession? {
    // A response without either token yields no session.
    val access = accessToken ?: return null
    val refresh = refreshToken ?: return null
    // Expiry is now plus TTL seconds; with ttl 3600 and now 1000, expiry is 3601000. A missing
    // expiresIn gives zero, which isExpired already treats as expired because of the 30 s skew.
    val ttl = expiresIn ?: 0L
    return MobileSession(
        accessToken = access,
        refreshToken = refresh,
        expiresAtMillis = ttl * 1000 + nowMillis,
        sessionId = sessionId,
        plan = plan ?: "free",
    )
}
