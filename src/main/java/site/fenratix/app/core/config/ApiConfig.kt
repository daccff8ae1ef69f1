package site.fenratix.app.core.config

/** Endpoint et constantes de l'application. */
object ApiConfig {
    /**
     * Must end with "/" so relative endpoint paths resolve under api.
     */
    val API_BASE_URL: String = System.getProperty("fenratix.api", "https://service.example/api/")
    /** Identifiant d'application transmis au transport d'authentification. */
    const val APP_ID = "YOUR_APP_ID"
}
