/*
 * Enumerates exactly two kinds of media, video and audio, with no extra data.
 */
package site.fenratix.app.domain.model

enum class MediaKind { VIDEO, AUDIO }
