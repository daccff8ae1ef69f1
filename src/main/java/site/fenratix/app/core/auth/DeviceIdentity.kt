/*
 * Produces a stable identifier for each installation. A random 16-byte id is created on first use
 * and saved in private shared preferences. Callers get only its SHA-256 hex digest, never the
 * stored raw value.
 */
package site.fenratix.app.core.auth

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom

object DeviceIdentity {

    private const val PREFS = "fenratix_prefs"
    private const val KEY_INSTALL_ID = "satub_install_id"
    private const val ID_BYTES = 16

    fun installationHash(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        var id = prefs.getString(KEY_INSTALL_ID, null)
        if (id == null) {
            id = randomId()
            // apply() writes to disk asynchronously, and the hash is computed from the in-memory
            // id, so the first call does not wait on the write.
            prefs.edit().putString(KEY_INSTALL_ID, id).apply()
        }
        return sha256Hex(id)
    }

    private fun randomId(): String {
        val bytes = ByteArray(ID_BYTES)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // SHA-256 gives 32 bytes, so the result is always 64 lowercase hex characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
