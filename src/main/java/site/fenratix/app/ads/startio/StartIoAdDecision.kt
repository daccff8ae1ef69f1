package site.fenratix.app.ads.startio

/** Décision de l'orchestrateur avant un appel SDK. */
sealed interface StartIoAdDecision {
    data object Allowed : StartIoAdDecision
    /**
     * remainingMs stays 0 unless copied from a cooldown block.
     */
    data class Blocked(val reason: StartIoAdBlockReason, val remainingMs: Long = 0L) : StartIoAdDecision
}
