package site.fenratix.app.core.theme

// ─── Tema modu: Sistem / Aydınlık / Karanlık ───────────────

enum class ThemeMode { SYSTEM, LIGHT, DARK }
