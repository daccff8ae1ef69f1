package site.fenratix.app.core.bubble

object BubbleFeature {
    /** Off: the floating-bubble UI is hidden. */
    const val UI_VISIBLE: Boolean = false
}
