// Stand-in for the Places SDK's client: place details come from the server stand-in over HTTP.
package com.google.android.libraries.places.api.net;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Places SDK's client: place details come from the server stand-in's place data (GET
 * <HOST_API>/places/details?place_id=ID, the places that its mapsugg mode 1 lists), fetched off the
 * main thread; the task's listeners run on the main thread.
 */
public final class PlacesClient {
    private static final Executor NETWORK = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "places-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** Not an SDK member: made by Places.createClient. */
    public PlacesClient() {
    }

    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        final TaskCompletionSource<FetchPlaceResponse> result = new TaskCompletionSource<>();
        NETWORK.execute(() -> {
            try {
                result.setResult(new FetchPlaceResponse(place(request.getPlaceId(), request.getPlaceFields(), get(request.getPlaceId()))));
            } catch (ApiException e) {
                result.setException(e);
            } catch (Exception e) {
                result.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e))));
            }
        });
        return result.getTask();
    }

    /** The server's place: {"place_id","name","address","lat","lng","phone","website"}. */
    private static JSONObject get(String placeId) throws IOException, ApiException, org.json.JSONException {
        URL url = new URL(baseUrl() + "/places/details?place_id=" + URLEncoder.encode(placeId, StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                // A place the server does not know fails with the generic ERROR status, with
                // NOT_FOUND only in the message, while the SDK reports a Places-specific status
                // code.
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place " + placeId));
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "HTTP " + status));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Place place(String placeId, List<Place.Field> fields, JSONObject json) throws org.json.JSONException {
        String website = json.optString("website");
        // A requested name missing from the server's JSON comes back as an empty string, where the
        // SDK's Place gives null; a missing lat or lng makes getDouble throw, which fetchPlace
        // turns into NETWORK_ERROR.
        return new Place(
                fields.contains(Place.Field.ID) ? placeId : null,
                fields.contains(Place.Field.NAME) ? json.optString("name") : null,
                fields.contains(Place.Field.LAT_LNG) ? new LatLng(json.getDouble("lat"), json.getDouble("lng")) : null,
                fields.contains(Place.Field.PHONE_NUMBER) ? emptyToNull(json.optString("phone")) : null,
                fields.contains(Place.Field.ADDRESS) ? emptyToNull(json.optString("address")) : null,
                fields.contains(Place.Field.WEBSITE_URI) && !TextUtils.isEmpty(website) ? Uri.parse(website) : null);
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    /** The app's API host (BzSettings.HOST_API, read at call time without a compile-time tie to the app). */
    private static String baseUrl() {
        try {
            Object companion = Class.forName("com.fenrovo.android.BzSettings").getField("Companion").get(null);
            return (String) companion.getClass().getMethod("getHOST_API").invoke(companion);
        } catch (ReflectiveOperationException e) {
            return System.getProperty("stub.base", "http://localhost:18080");
        }
    }
}
