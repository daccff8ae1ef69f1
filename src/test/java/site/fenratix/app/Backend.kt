package site.fenratix.app

import java.nio.file.Files
import java.nio.file.Path
import java.util.Random
import org.junit.rules.ExternalResource
import site.fenratix.app.stubs.FenratixServer

/**
 * The backend stand-in for the tests: one server per test JVM on an ephemeral port, with a media
 * folder holding [CLIP]. Used as a @ClassRule, so it starts outside Robolectric's sandbox, before
 * the app reads its settings (fenratix.api, fenratix.analytics); the tests find it through
 * [mediaUrl].
 */
class Backend : ExternalResource() {
    override fun before() = start()

    companion object {
        const val CLIP = "clip_720p.mp4"
        private var server: FenratixServer? = null

        @Synchronized
        fun start() {
            if (server != null) return
            val media: Path = Files.createTempDirectory("fenratix-media")
            Files.write(media.resolve(CLIP), ByteArray(256 * 1024).also { Random(7).nextBytes(it) })
            val started = FenratixServer(0, media, 3600).start()
            server = started
            System.setProperty("fenratix.api", started.baseUrl())
            System.setProperty("fenratix.analytics", started.baseUrl())
        }

        /** A link the stand-in serves from its media folder. */
        fun mediaUrl(name: String = CLIP): String =
            System.getProperty("fenratix.api").removeSuffix("api/") + "media/$name"
    }
}
