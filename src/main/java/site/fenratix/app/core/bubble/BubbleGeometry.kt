package site.fenratix.app.core.bubble

/**
 * Pure, side-relative horizontal geometry for the floating bubble. The bubble rests
 * mostly off one edge with a small visible lip, and tucks to whichever side it was released near.
 *
 * [restingBubbleX] uses the visible-lip magnitude and never consults bubble height. All values are
 * integer screen-px.
 */
object BubbleGeometry {
    /** WindowManager x for the bubble at rest on [side]; the rest is off-screen. */
    fun restingBubbleX(side: BubbleSide, screenWidthPx: Int, bubbleWidthPx: Int, visibleLipPx: Int): Int =
        when (side) {
            BubbleSide.LEFT -> -(bubbleWidthPx - visibleLipPx)
            BubbleSide.RIGHT -> screenWidthPx - visibleLipPx
        }

    /**
     * The side the bubble should currently tuck to, from its horizontal center. The bubble snaps
     * to whichever edge it sits nearest.
     */
    fun nearestSide(centerX: Int, screenWidthPx: Int): BubbleSide =
        if (centerX < screenWidthPx / 2) BubbleSide.LEFT else BubbleSide.RIGHT

    /** Horizontal center of the resting bubble in px, clamped to the screen. */
    fun centerX(side: BubbleSide, screenWidthPx: Int, bubbleWidthPx: Int, visibleLipPx: Int): Int =
        (restingBubbleX(side, screenWidthPx, bubbleWidthPx, visibleLipPx) + bubbleWidthPx / 2)
            .coerceIn(0, screenWidthPx)
}
