package site.fenratix.app.ui.screens

/**
 * Internal, so these states are shared by the screens of this module (VideoInfoScreen).
 */
internal enum class ThumbState { IDLE, SAVING, DONE, FAILED }
