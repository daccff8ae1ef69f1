/*
 * Holds an app-wide premium flag, starting false, exposed read-only; only this object can change
 * it.
 */
package site.fenratix.app.core.premium

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PremiumManager {
    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium
}
