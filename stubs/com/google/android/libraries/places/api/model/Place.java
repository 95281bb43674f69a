// Stand-in for the Places SDK's place: the fields that a fetch asked for (the others stay null).
package com.google.android.libraries.places.api.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        ID, NAME, LAT_LNG, PHONE_NUMBER, ADDRESS, WEBSITE_URI
    }

    private final String id;
    private final String name;
    private final LatLng latLng;
    private final String phoneNumber;
    private final String address;
    private final Uri websiteUri;

    /** Not an SDK member: made by the PlacesClient stand-in. */
    public Place(String id, String name, LatLng latLng, String phoneNumber, String address, Uri websiteUri) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.phoneNumber = phoneNumber;
        this.address = address;
        this.websiteUri = websiteUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }
}
