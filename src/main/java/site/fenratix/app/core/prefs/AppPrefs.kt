/*
 * Keeps user settings in StateFlows and mirrors each one in a SharedPreferences file under fixed
 * keys. init copies the stored values into the flows; until it runs, the flows hold the same
 * hard-coded defaults. Each setter first sets its flow, so collectors see the new value at once,
 * then queues an asynchronous write with apply(). Reads go only through the flows, so a value
 * written to the file elsewhere is not seen until init runs again.
 */
package site.fenratix.app.core.prefs

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Préférences légères en mémoire + persistées, avec exposition StateFlow pour
 * une lecture réactive (les changements via [setAnimations] etc. sont publiés immédiatement).
 *
 * Utilise SharedPreferences pour la persistance, et StateFlow pour la réactivité.
 */
object AppPrefs {
    /**
     * This is the same file name LocaleManager uses for the language choice, so keys here must not
     * collide with its satub_lang key.
     */
    private const val PREFS = "fenratix_prefs"

    /**
     * These strings are the stored keys; renaming one makes previously saved values unreachable,
     * and the default comes back.
     */
    private const val KEY_ANIMATIONS = "satub_animations"
    private const val KEY_NOTIFICATIONS = "satub_notifications"
    private const val KEY_QUALITY = "satub_default_quality"
    private const val KEY_DESTINATION = "satub_destination"

    /**
     * The initial values are the defaults shown before init; they must match the fallbacks passed
     * to the getters in init, or a value would change once init runs.
     */
    private val _animations = MutableStateFlow(true)
    val animations: StateFlow<Boolean> = _animations

    private val _notifications = MutableStateFlow(true)
    val notifications: StateFlow<Boolean> = _notifications

    /**
     * There is no check on the string: whatever setDefaultQuality receives is published and
     * stored.
     */
    private val _defaultQuality = MutableStateFlow("1080p")
    val defaultQuality: StateFlow<String> = _defaultQuality

    private val _destination = MutableStateFlow("auto")
    val destination: StateFlow<String> = _destination

    // ─── Floating bubble convenience prefs ───────────────────────────────────────────────────
    private const val KEY_BUBBLE_ENABLED = "satub_bubble_enabled"
    private const val KEY_BUBBLE_AUTO_START = "satub_bubble_auto_start"
    private const val KEY_BUBBLE_LINK_DETECT = "satub_bubble_link_detect"
    /** Last-saved bubble position as fraction of screen width (0..1) & height (0..1). */
    private const val KEY_BUBBLE_X = "satub_bubble_x"
    private const val KEY_BUBBLE_Y = "satub_bubble_y"

    private val _bubbleEnabled = MutableStateFlow(false)
    val bubbleEnabled: StateFlow<Boolean> = _bubbleEnabled

    private val _bubbleAutoStart = MutableStateFlow(false)
    val bubbleAutoStart: StateFlow<Boolean> = _bubbleAutoStart

    private val _bubbleLinkDetection = MutableStateFlow(true)
    val bubbleLinkDetection: StateFlow<Boolean> = _bubbleLinkDetection

    /**
     * Positions are stored as fractions of the screen size, so 0.92 places the bubble 92% of the
     * way across whatever width the screen has.
     */
    private val _bubbleX = MutableStateFlow(0.92f)
    val bubbleX: StateFlow<Float> = _bubbleX

    private val _bubbleY = MutableStateFlow(0.45f)
    val bubbleY: StateFlow<Float> = _bubbleY

    fun init(context: Context) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        _animations.value   = sp.getBoolean(KEY_ANIMATIONS, true)
        _notifications.value = sp.getBoolean(KEY_NOTIFICATIONS, true)
        // getString is typed String?, so the elvis operator supplies a non-null value for the
        // flow.
        _defaultQuality.value = sp.getString(KEY_QUALITY, "1080p") ?: "1080p"
        _destination.value   = sp.getString(KEY_DESTINATION, "auto") ?: "auto"
        _bubbleEnabled.value = sp.getBoolean(KEY_BUBBLE_ENABLED, false)
        _bubbleAutoStart.value = sp.getBoolean(KEY_BUBBLE_AUTO_START, false)
        _bubbleLinkDetection.value = sp.getBoolean(KEY_BUBBLE_LINK_DETECT, true)
        _bubbleX.value = sp.getFloat(KEY_BUBBLE_X, 0.92f)
        _bubbleY.value = sp.getFloat(KEY_BUBBLE_Y, 0.45f)
    }

    /**
     * The flow is set first and the disk second: apply() returns before the write finishes, so a
     * process killed right after may keep the old stored value while the UI already showed the new
     * one.
     */
    fun setAnimations(context: Context, enabled: Boolean) {
        _animations.value = enabled
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_ANIMATIONS, enabled).apply()
    }

    fun setNotifications(context: Context, enabled: Boolean) {
        _notifications.value = enabled
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_NOTIFICATIONS, enabled).apply()
    }

    fun setDefaultQuality(context: Context, quality: String) {
        _defaultQuality.value = quality
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_QUALITY, quality).apply()
    }

    fun setDestination(context: Context, destination: String) {
        _destination.value = destination
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_DESTINATION, destination).apply()
    }

    fun setBubbleEnabled(context: Context, enabled: Boolean) {
        _bubbleEnabled.value = enabled
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_BUBBLE_ENABLED, enabled).apply()
    }

    fun setBubbleAutoStart(context: Context, enabled: Boolean) {
        _bubbleAutoStart.value = enabled
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_BUBBLE_AUTO_START, enabled).apply()
    }

    fun setBubbleLinkDetection(context: Context, enabled: Boolean) {
        _bubbleLinkDetection.value = enabled
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_BUBBLE_LINK_DETECT, enabled).apply()
    }

    /**
     * Both values are clamped to 0..1 before being published and stored, so (1.3, -0.2) becomes
     * (1.0, 0.0); one editor writes both, so x and y are committed together.
     */
    fun setBubblePosition(context: Context, xFraction: Float, yFraction: Float) {
        _bubbleX.value = xFraction.coerceIn(0f, 1f)
        _bubbleY.value = yFraction.coerceIn(0f, 1f)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putFloat(KEY_BUBBLE_X, _bubbleX.value)
            .putFloat(KEY_BUBBLE_Y, _bubbleY.value)
            .apply()
    }

    /** Reset back to default right-edge/center-y fraction. */
    fun resetBubblePosition(context: Context) = setBubblePosition(context, 0.92f, 0.45f)
}
