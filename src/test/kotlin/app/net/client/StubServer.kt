package app.net.client

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket
import java.net.URL
import java.time.Duration

/**
 * Points the app at the stand-in server (stubs/server/server.py) through the setting
 * app.baseUrl: the one .ci/run started on STUB_PORT (8765), else one started for this test JVM.
 */
object StubServer {
    /**
     * Kept as text because it goes to python3 as is and is parsed only for the socket check.
     */
    private val port = System.getenv("STUB_PORT") ?: "8765"

    fun start() {
        if (!listening()) {
            // The path is relative to the working directory, one level above it.
            val script = File(System.getProperty("user.dir"), "../stubs/server/server.py").path
            val process = ProcessBuilder("python3", script, port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            // The server started here lives until the test JVM exits, not just to the end of one
            // test.
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            var tries = 0
            while (!listening()) {
                // Waits at most 100 × 50 ms, about 5 s.
                check(tries++ < 100) { "stand-in server did not start: $script" }
                Thread.sleep(50)
            }
        }
        // Set even when the server was already up, so calling start() again restores a base URL a
        // test pointed elsewhere.
        System.setProperty("app.baseUrl", "http://127.0.0.1:$port/")
    }

    /** This server's address of a path. */
    fun url(path: String) = "http://127.0.0.1:$port/$path"

    /** What this server answers to a GET of path. */
    fun get(path: String) = URL(url(path)).readText()

    /** Runs the main looper while the requests run, until done() or about 5 s have passed. */
    fun waitUntil(tries: Int = 100, done: () -> Boolean): Boolean {
        repeat(tries) {
            // idleFor moves the looper clock by 50 ms, and the sleep gives background requests 20
            // ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Any connect failure, such as a refusal, counts as not listening.
     */
    private fun listening() = try {
        Socket("127.0.0.1", port.toInt()).close()
        true
    } catch (e: IOException) {
        false
    }
}
