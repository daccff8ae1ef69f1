package site.fenratix.app.bubble

/** What the overlay is currently showing. */
internal enum class BubbleMode { BUBBLE, PANEL, PROGRESS }
