/*
 * Lazily builds, once per process, the Retrofit service and the mobile auth manager, which later
 * calls share through two volatile fields. init wires a token store, an auth transport on a bare
 * OkHttp client, and the manager. The main client then routes each request through an interceptor
 * holding that manager and its authenticator, and then through logging. api() and
 * mobileAuthManager() only read the fields and throw IllegalStateException until init has
 * finished, so init must run first.
 */
package site.fenratix.app.core.network

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import site.fenratix.app.core.auth.DeviceIdentity
import site.fenratix.app.core.auth.MobileAuthInterceptor
import site.fenratix.app.core.auth.MobileAuthManager
import site.fenratix.app.core.auth.MobileAuthenticator
import site.fenratix.app.core.auth.MobileTokenStore
import site.fenratix.app.core.auth.OkHttpMobileAuthTransport
import site.fenratix.app.core.config.ApiConfig

/**
 * Points d'accès à l'API Fenratix (Retrofit).
 * Le jeton mobile est géré via [MobileAuthInterceptor] et [MobileAuthenticator].
 */
object FenratixApiClient {

    /**
     * Volatile so that a thread checking apiService outside the lock sees the reference written
     * inside it; both fields stay null until init completes.
     */
    @Volatile private var apiService: FenratixApiService? = null
    @Volatile private var authManager: MobileAuthManager? = null

    /** À appeler une fois au démarrage de l'application (FenratixApplication). */
    fun init(context: Context) {
        // This is double-checked locking: the unlocked test makes repeated init calls cheap, and
        // the same test inside synchronized stops two racing first calls from building two
        // clients.
        if (apiService != null) return
        synchronized(this) {
            if (apiService != null) return
            val appContext = context.applicationContext
            val tokenStore = MobileTokenStore(appContext)

            // Client « nu » utilisé par le transport d'authentification.
            val baseClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            // The transport gets the client without interceptors, so its own auth calls do not
            // pass back through MobileAuthInterceptor.
            val transport = OkHttpMobileAuthTransport(baseClient, ApiConfig.API_BASE_URL, ApiConfig.APP_ID)

            val manager = MobileAuthManager(
                tokenStore,
                transport,
                // Empreinte d'installation de l'appareil.
                { DeviceIdentity.installationHash(appContext) },
            )

            val authenticator = MobileAuthenticator(manager)
            // Logging is added after the auth interceptor, so BASIC logging records each request
            // as that interceptor passes it on, with the request line and response status.
            val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(MobileAuthInterceptor(manager, authenticator))
                .addInterceptor(logging)
                .build()

            apiService = Retrofit.Builder()
                .baseUrl(ApiConfig.API_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FenratixApiService::class.java)

            authManager = manager
        }
    }

    /** Service API prêt à l'emploi. [init] doit avoir été appelé auparavant. */
    fun api(): FenratixApiService =
        apiService ?: error("FenratixApiClient.init(context) must be called (see FenratixApplication)")

    /** Gestionnaire d'authentification mobile. [init] doit avoir été appelé auparavant. */
    fun mobileAuthManager(): MobileAuthManager =
        authManager ?: error("FenratixApiClient.init(context) must be called (see FenratixApplication)")
}
