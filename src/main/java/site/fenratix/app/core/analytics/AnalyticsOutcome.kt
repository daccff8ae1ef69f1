/*
 * Possible results of an event, each with the lowercase string stored in the queue.
 */
package site.fenratix.app.core.analytics

enum class AnalyticsOutcome(val wire: String) { OK("ok"), ERROR("error") }
