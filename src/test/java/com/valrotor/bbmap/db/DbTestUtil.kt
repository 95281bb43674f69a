package com.valrotor.bbmap.db

import android.app.Application
import android.app.job.JobScheduler
import android.content.Intent
import androidx.core.app.JobIntentService
import com.fenrovo.android.BzSettings
import com.fenrovo.android.vbapi.VbApiClient
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.service.SyncJobService
import org.robolectric.Robolectric

/**
 * Helpers of the database, sync and saved-spot tests. Robolectric keeps static fields between
 * tests while each test gets new files, so the cached database, locator and client are dropped.
 */
object DbTestUtil {
    fun reset() {
        TestSupport.resetSingletons()
        // JobIntentService keeps each service's enqueuer, with the previous test's JobScheduler.
        val enqueuers = JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer")
        enqueuers.isAccessible = true
        (enqueuers.get(null) as MutableMap<*, *>).clear()
    }

    /** The app's API client once its api_init answer has arrived (what the app waits for before syncing). */
    fun apiClient(app: Application): VbApiClient {
        val client = VbApiClient.getInstance(app)
        idleUntil { client.apiInitResult?.apiaccesstoken?.isNotBlank() == true }
        return client
    }

    /** Signs up and logs in [name] through the app's client, then stores the user as LoginActivity does. */
    fun logIn(app: Application, name: String): VbApiClient {
        val client = apiClient(app)
        var registered = false
        client.register_addmember(name, "secret1", "$name@example.com") { registered = true }
        idleUntil { registered }
        var userId: String? = null
        client.login(name, "secret1") { userId = it.session.userid }
        idleUntil { userId != null }
        BzSettings.updateLoggedInUserInfo(app, userId!!, name, "", "")
        return client
    }

    /** The sync job SyncHelper enqueued, run as JobIntentService runs it (off the main thread). */
    fun runSyncJob(app: Application, work: Intent) {
        val pending = app.getSystemService(JobScheduler::class.java).allPendingJobs
        check(pending.any { it.id == 1000 && it.service.className == SyncJobService::class.java.name }) { "no sync job enqueued" }
        val service = Robolectric.buildService(SyncJobService::class.java).create().get()
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        inBackground { onHandleWork.invoke(service, work) }
        app.getSystemService(JobScheduler::class.java).cancelAll()
    }

    /** Runs [block] off the main thread (Room and the blocking API calls need that) while the main looper delivers. */
    fun <T> inBackground(block: () -> T): T {
        var error: Throwable? = null
        var result: T? = null
        val thread = Thread { try { result = block() } catch (t: Throwable) { error = t } }
        thread.start()
        idleUntil(600) { !thread.isAlive }
        error?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** TestSupport.idleUntil for [tries] × 50 ms, failing the test when [condition] isn't reached. */
    fun idleUntil(tries: Int = 200, condition: () -> Boolean) {
        if (!TestSupport.idleUntil(tries * 50L, condition)) throw AssertionError("condition not reached")
    }
}
