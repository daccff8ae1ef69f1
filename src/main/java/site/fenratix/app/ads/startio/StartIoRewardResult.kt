package site.fenratix.app.ads.startio

/** Résultat final d'une tentative d'affichage d'une annonce récompensée Start.io. */
sealed interface StartIoRewardResult {
    /** Vidéo terminée → récompense accordée. */
    data object Earned : StartIoRewardResult

    /** Fermée avant la fin : aucune récompense. */
    data object ClosedWithoutReward : StartIoRewardResult

    /** Aucune annonce affichable (pas prête, déjà affichée ou non autorisée). */
    data object NotAvailable : StartIoRewardResult

    /** Échec classé du SDK ou du réseau. */
    data class Failed(val reason: StartIoFailure) : StartIoRewardResult

    companion object {
        /** Fermeture propre : récompense selon la complétion de la vidéo. */
        fun fromClosedAd(videoCompleted: Boolean): StartIoRewardResult =
            if (videoCompleted) Earned else ClosedWithoutReward
    }
}
