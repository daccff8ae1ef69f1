/*
 * Every event kind the app reports, each mapped to the snake_case string written to the queue.
 */
package site.fenratix.app.core.analytics

/**
 * Allowed event_type values.
 */
enum class AnalyticsType(val wire: String) {
    INSTALL_FIRST_OPEN("install_first_open"),
    APP_LAUNCH("app_launch"),
    ANALYZE("analyze"),
    DOWNLOAD_CREATE("download_create"),
    DOWNLOAD_COMPLETE("download_complete"),
    DOWNLOAD_ERROR("download_error"),
    DOWNLOAD_CANCEL("download_cancel"),
}
