package site.fenratix.app.bubble

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.hypot

/**
 * Intercepts touches before its children (so dragging works no matter which
 * pixel of the bubble is touched) and turns a movement gesture into a drag
 * instead of a click.
 */
internal class BubbleTouchLayout(
    context: Context,
    private val callbacks: BubbleDragCallbacks,
    private val slopPx: Float,
) : FrameLayout(context) {
    /**
     * Raw screen coordinates are used because dragTo moves the bubble, and view-local coordinates
     * would shift along with it.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var startCenterX = 0f
    private var startCenterY = 0f
    private var dragging = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = ev.rawX
                downRawY = ev.rawY
                // The start position is captured once. Each move adds the total finger offset to
                // it, so errors don't build up: start 100 plus a 30 px move gives 130.
                startCenterX = callbacks.centerX()
                startCenterY = callbacks.centerY()
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag starts only once the finger moves more than slopPx from the down point,
                // for example an offset of (3, 4) is 5 px. Smaller jitter still reaches the
                // children as a tap.
                if (!dragging && hypot(ev.rawX - downRawX, ev.rawY - downRawY) > slopPx) {
                    dragging = true
                    dispatchCancelToChildren(ev)
                }
                if (dragging) {
                    callbacks.dragTo(
                        startCenterX + (ev.rawX - downRawX),
                        startCenterY + (ev.rawY - downRawY),
                    )
                    // Once dragging, move events are consumed, so the children see none of them.
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    callbacks.dragEnd()
                    // An UP that ends a drag is swallowed so no child turns it into a click.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** A gesture that turned into a drag must not also keep triggering child clicks. */
    private fun dispatchCancelToChildren(source: MotionEvent) {
        // A copy is changed instead of the original so this layout's own event keeps its action.
        // The copy is recycled afterwards.
        val cancel = MotionEvent.obtain(source)
        cancel.action = MotionEvent.ACTION_CANCEL
        for (i in 0 until childCount) {
            getChildAt(i).dispatchTouchEvent(cancel)
        }
        cancel.recycle()
    }
}
