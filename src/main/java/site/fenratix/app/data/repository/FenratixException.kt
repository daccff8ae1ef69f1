package site.fenratix.app.data.repository

/** Erreur métier exploitable par l'UI. */
class FenratixException(message: String, val code: String = "error_generic") : Exception(message)
