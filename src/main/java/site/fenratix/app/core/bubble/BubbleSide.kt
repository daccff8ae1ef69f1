package site.fenratix.app.core.bubble

/** Which screen edge the floating bubble tucks to. */
enum class BubbleSide { LEFT, RIGHT }
