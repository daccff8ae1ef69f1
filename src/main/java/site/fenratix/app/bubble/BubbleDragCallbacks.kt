package site.fenratix.app.bubble

/** Callbacks fired by [BubbleTouchLayout] as the bubble is dragged. */
internal interface BubbleDragCallbacks {
    /** Current X position of the bubble, read at drag start. */
    fun centerX(): Float

    /** Current Y position of the bubble, read at drag start. */
    fun centerY(): Float

    /** Move the bubble to the given position. */
    fun dragTo(x: Float, y: Float)

    /** Finish the drag. */
    fun dragEnd()
}
