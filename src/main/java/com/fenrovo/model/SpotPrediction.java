/*
 * Search suggestion carrying title, subtitle, type ids and position, which can be passed between
 * Android components as a Parcelable. It can be built empty, from a SearchSugg, or from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. decodeHtml cleans the
 * two display strings.
 */
package com.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrotor.bbmap.db.view.SearchSugg;

/**
 * Common super class for search suggestion gazetteers:
 * Searched spots, google location suggestions
 */
public class SpotPrediction extends Model implements Parcelable {
    public String title;
    public String subtitle;
    public String url;

    public String gtype;
    public String gid;
    public String tag;

    public double lat;
    public double lng;
    public float zoom;
    public boolean isnearby;


    public SpotPrediction() {
    }

    /**
     * Copies only the five text fields; lat, lng, zoom and isnearby stay at their defaults.
     */
    public SpotPrediction(SearchSugg sugg) {
        this.title = sugg.getTitle();
        this.subtitle = sugg.getSubtitle();
        this.gtype = sugg.getGtype();
        this.gid = sugg.getGid();
        this.tag = sugg.getTag();
    }

    // parcelable create
    public SpotPrediction(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        gtype = in.readString();
        gid = in.readString();
        tag = in.readString();
        // The boolean travels as an int, 1 meaning true, matching writeToParcel.
        isnearby = (in.readInt() == 1);
        lat = in.readDouble();
        lng = in.readDouble();
        zoom = in.readFloat();
    }

    public static final Creator<SpotPrediction> CREATOR = new Creator<SpotPrediction>() {
        @Override
        public SpotPrediction createFromParcel(Parcel in) {
            return new SpotPrediction(in);
        }

        @Override
        public SpotPrediction[] newArray(int size) {
            return new SpotPrediction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * url is not written, so an instance read back from a Parcel has url null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(gtype);
        dest.writeString(gid);
        dest.writeString(tag);
        dest.writeInt(isnearby ? 1 : 0);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeFloat(zoom);
    }

    /**
     * Only title and subtitle are decoded; the other strings stay as received.
     */
    public void decodeHtml() {
        title = decodeHtmlAttr(title);
        subtitle = decodeHtmlAttr(subtitle);
    }
}
