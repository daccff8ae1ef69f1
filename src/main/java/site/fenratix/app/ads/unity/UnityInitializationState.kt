package site.fenratix.app.ads.unity

/**
 * Initialization state of the Unity Ads SDK as surfaced to host composables.
 */
sealed interface UnityInitializationState {
    /** Initialization hasn't been requested yet. */
    data object NotStarted : UnityInitializationState {}

    /** Initialization is waiting for user consent. */
    data object WaitingForConsent : UnityInitializationState {}

    /** SDK initialization is in progress. */
    data object Initializing : UnityInitializationState {}

    /** SDK is ready; ads may be loaded. */
    data object Ready : UnityInitializationState {}

    /** SDK initialization failed; the code+message describes why. */
    data class Failed(val code: Int, val message: String?) : UnityInitializationState {}
}
