/*
 * Builds the app's repositories, API client and disk executor from the Application. The database
 * and API client are created lazily, once per locator, and then reused. The single-thread executor
 * is created along with the locator. Each read of dbRepository or remoteRepository builds a new
 * repository object, and the remote one wraps its own fresh db repository.
 */
package com.valrotor.bbmap.repository

import android.app.Application
import com.valrotor.bbmap.db.BBMapRoomDatabase
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.valrotor.bbmap.repository.remote.RemoteMapDataRepository
import com.fenrovo.android.vbapi.VbApiClient
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class DefaultServiceLocator(val app: Application) : ServiceLocator {
    // region Repositories

    override fun getRepository(remote: Boolean): MapDataRepository {
        // False selects the database repository and true the remote one. A when over a Boolean
        // with both cases is exhaustive, so it needs no else.
        return when (remote) {
            false -> dbRepository
            true -> remoteRepository
        }

    }

    override val dbRepository: DbMapDataRepository
        get() = DbMapDataRepository(db, DISK_IO)

    override val remoteRepository: RemoteMapDataRepository
        get() = RemoteMapDataRepository(vbApiClient, dbRepository)

    // endregion

    // region Api Client
    override val vbApiClient: VbApiClient
        get() =  api

    private val api: VbApiClient by lazy {
        VbApiClient.getInstance(app)
    }
    // endregion

    // region Executors

    private val DISK_IO = Executors.newSingleThreadExecutor()

    /**
     * This is the same executor the db repository receives, so disk work routed through this
     * locator runs one task at a time, in submission order.
     */
    override val diskIOExecutor: Executor
        get() = DISK_IO

    // endregion

    private val db: BBMapRoomDatabase by lazy {
        BBMapRoomDatabase.getDatabase(app)
    }
}
