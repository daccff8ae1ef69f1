package site.fenratix.app.core.network

/**
 * Fournisseur d'en-têtes d'authentification pour les appels à l'API Fenratix.
 */
interface ApiAuthenticator {
    /** En-têtes à ajouter à chaque requête. */
    fun headers(): Map<String, String>
}
