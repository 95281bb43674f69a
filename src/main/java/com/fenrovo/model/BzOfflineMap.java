package com.fenrovo.model;

public class BzOfflineMap {
    /**
     * {
     * "gid": "MY",
     * "gtype": "country",
     * "title": "Malaysia",
     * "subtitle": "Malaysia",
     * "skmpath": "res/malaysia.skm",
     * "spotpath": "res/malaysia.json.gz",
     * "thumbpath": "res/malaysia-thumbs.json.gz",
     * "code": "MY",
     * "level": 4,
     * "parent_code": "my_se_asia",
     * "lat": 4.2105,
     * "lng": 101.976,
     * "zoom": 6,
     * "lat_min": 0.847112,
     * "lng_min": 99.611929,
     * "lat_max": 7.480673,
     * "lng_max": 119.255927,
     * "skmsize": 270446183,
     * "skmupdated": "229",
     * "photos_version": "460",
     * "spotsize": 10489727,
     * "spotupdated": 1516000777,
     * "thumbsize": 21100805,
     * "thumbupdated": 1516001029
     * }
     */

    public String gid;
    public String gtype;
    public String title;
    public String subtitle;

    public String code;
    public int level;
    public String parent_code;
    public double lat;
    public double lng;
    public float zoom;
    /**
     * The box runs from lat_min/lng_min to lat_max/lng_max; in the sample it contains the center,
     * since lat 4.2105 falls between 0.847112 and 7.480673.
     */
    public double lat_min;
    public double lng_min;
    public double lat_max;
    public double lng_max;

    public long skmsize;
    /**
     * skmupdated and photos_version arrive as quoted strings ("229", "460"), unlike the numeric
     * spotupdated and thumbupdated.
     */
    public String skmupdated;
    public String photos_version;
    public String skmpath;
    public String spotpath;
    public String thumbpath;

    public long spotsize;
    public long spotupdated;

    public long thumbsize;
    public long thumbupdated;


    // skm and spot, thumb states

    public static final int NOT_QUEUED = 0;
    /**
     * The values NOT_QUEUED (0) through INSTALLED (6) are shared by state, skm_state, spots_state
     * and thumb_state.
     */
    public static final int QUEUED = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DOWNLOADED = 4;
    public static final int INSTALLING = 5;
    public static final int INSTALLED = 6;

    public int state; // overall state
    public String skm_version;
    public String skm_dl_version; // the version downloading
    public int skm_state;
    public long skm_dl_size;

    public int spots_state;
    public String spots_version;
    public String spots_dl_version; // the version downloading
    public long spot_dl_size;

    public String photos_dl_version; // the version downloading
    public int thumb_state;
    public long thumb_dl_size;

    public long total_downloaded_size;

    public long total_size;


    private String mSizeText;


    /**
     * False unless set after decoding.
     */
    public boolean hasUpdate = false;


}
