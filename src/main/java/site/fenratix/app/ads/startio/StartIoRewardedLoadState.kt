package site.fenratix.app.ads.startio

/**
 * État de préchargement d'une annonce récompensée.
 */
enum class StartIoRewardedLoadState { IDLE, LOADING, READY, FAILED }
