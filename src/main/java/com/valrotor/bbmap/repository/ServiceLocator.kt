/*
 * Describes what the app's service locator provides and keeps one shared instance, which is
 * created on the first request.
 */
package com.valrotor.bbmap.repository

import android.app.Application
import android.content.Context
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.valrotor.bbmap.repository.remote.RemoteMapDataRepository
import com.fenrovo.android.vbapi.VbApiClient
import java.util.concurrent.Executor

interface ServiceLocator {

    fun getRepository(remote: Boolean): MapDataRepository
    val dbRepository: DbMapDataRepository
    val remoteRepository: RemoteMapDataRepository

    val vbApiClient: VbApiClient

    val diskIOExecutor: Executor

    companion object {
        private val LOCK = Any()
        private var instance: ServiceLocator? = null
        fun instance(context: Context): ServiceLocator {
            // The lock makes the null check and the creation one step, so concurrent first calls
            // all get the same DefaultServiceLocator.
            synchronized(LOCK) {
                if (instance == null) {
                    // The locator stores the application context rather than the caller's context,
                    // so an Activity passed in is not kept alive.
                    instance = DefaultServiceLocator(app = context.applicationContext as Application)
                }
                return instance!!
            }
        }
    }
}
