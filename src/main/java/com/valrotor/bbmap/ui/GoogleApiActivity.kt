package com.valrotor.bbmap.ui

import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

/**
 * An activity with a GoogleApiClient for the API given to [setupGoogleApiClient]; the client is
 * connected while the activity is started and [onConnected] is called once it is.
 */
open class GoogleApiActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    lateinit var googleApiClient: GoogleApiClient
        private set

    protected fun setupGoogleApiClient(api: Api<out Api.ApiOptions.NotRequiredOptions>) {
        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(api)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()
    }

    override fun onStart() {
        super.onStart()
        if (::googleApiClient.isInitialized) googleApiClient.connect()
    }

    override fun onStop() {
        if (::googleApiClient.isInitialized) googleApiClient.disconnect()
        super.onStop()
    }

    override fun onConnected(bundle: Bundle?) {}

    override fun onConnectionSuspended(cause: Int) {}

    override fun onConnectionFailed(result: ConnectionResult) {}
}
