package site.fenratix.app.ui.screens

/**
 * Private, so these states can be used only within this file.
 */
private enum class ThumbState { IDLE, SAVING, DONE, FAILED }
