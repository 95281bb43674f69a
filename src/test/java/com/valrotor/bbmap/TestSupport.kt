package com.valrotor.bbmap

import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.BindException
import java.nio.file.Files
import java.nio.file.Path

/**
 * Shared test helpers: the server stand-in on R.string.host_api's port (18080), looper idling, and
 * dropping the app's process-wide singletons (Robolectric keeps statics between tests while each
 * test gets a new Application and new files).
 */
object TestSupport {

    /** A new server stand-in with the given (else an empty) state; stop it after the test. Waits up to a minute for the port. */
    @JvmStatic
    @JvmOverloads
    fun startServer(state: Path = Files.createTempFile("stub-state", ".json").also { Files.delete(it) }): StubServer {
        for (attempt in 1..120) {
            try {
                return StubServer(18080, state).start()
            } catch (e: BindException) {
                Thread.sleep(500) // another test run on this machine holds the port
            }
        }
        return StubServer(18080, state).start()
    }

    /** Runs the main looper until [condition] holds or about [timeoutMs] passed; returns the condition. */
    @JvmStatic
    @JvmOverloads
    fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /**
     * Drops the API client, service locator, database and billing helper of an earlier test, and
     * gives androidx's IO executor fresh threads: a paging load whose answer was posted to an
     * earlier test's main looper never resumes and keeps its thread.
     */
    @JvmStatic
    fun resetSingletons() {
        ArchTaskExecutor.getInstance().setDelegate(DefaultTaskExecutor())
        reset("com.fenrovo.android.vbapi.VbApiClient", "instance")
        reset("com.valrotor.bbmap.repository.ServiceLocator", "instance")
        reset("com.valrotor.bbmap.db.BBMapRoomDatabase", "INSTANCE")
        reset("com.fenrovo.android.iap.IAPHelper", "instance")
    }

    private fun reset(className: String, field: String) {
        val cls = try { Class.forName(className) } catch (e: ClassNotFoundException) { return }
        for (c in listOf(cls) + cls.declaredClasses) {
            val f = c.declaredFields.firstOrNull { it.name == field && java.lang.reflect.Modifier.isStatic(it.modifiers) } ?: continue
            f.isAccessible = true
            (f.get(null) as? androidx.room.RoomDatabase)?.close()
            (f.get(null) as? com.fenrovo.android.vbapi.VbApiClient)?.requestQueue?.stop()
            f.set(null, null)
            return
        }
    }
}
