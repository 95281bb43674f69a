package com.fenrovo.android

import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.valrotor.bbmap.TestSupport
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration

/**
 * The server stand-in on R.string.host_api's port with one member (alice / secret1 /
 * alice@example.com), and the app's singletons of an earlier test dropped.
 */
class ApiTestServer {
    private val stateFile: File = File.createTempFile("stub-state", ".json")
    private val server: StubServer

    init {
        TestSupport.resetSingletons()
        stateFile.writeText(
            """{"nextUser": 2, "users": {"1": {"id": "1", "name": "alice", "email": "alice@example.com",
               "md5": "${md5("secret1")}"}}}"""
        )
        server = TestSupport.startServer(stateFile.toPath())
    }

    fun stop() {
        server.stop()
        stateFile.delete()
        TestSupport.resetSingletons()
    }

    /** The stand-in's saved state, for what it got. */
    fun state(): String = stateFile.readText()

    /** One list of the stand-in's saved state (resets, messages, ...). */
    fun stateList(name: String): JsonArray = JsonParser.parseString(state()).asJsonObject.getAsJsonArray(name)

    companion object {
        fun md5(s: String): String =
            String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))

        /** Runs the main looper (and its frames) until the condition holds (Volley answers on it). */
        fun waitFor(condition: () -> Boolean) {
            repeat(100) {
                if (condition()) return
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            assertTrue("timed out", condition())
        }
    }
}
