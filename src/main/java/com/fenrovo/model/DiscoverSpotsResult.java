package com.fenrovo.model;

import com.valrotor.bbmap.db.view.SpotWithMeta;

/**
 * Reply of the discover call with paging, map view, listings, gazetteer matches and spots for the
 * map; any part the reply omits stays null.
 */
public class DiscoverSpotsResult {

    /**
     * In the sample, nextpage is a path starting with a slash, not a full URL, so it must be
     * joined to a host before it is requested.
     */
    public BzPager pager;
//    "pager":{
//        "offset":0,
//        "limit":10,
//        "count":3952,
//        "pagesize":1,
//        "nextpage":"/js/discover_spots_nearby?gid=2308299&lat=32.569638&lng=126.978702&zoom=11&page=1&limit=1",
//        "prevpage":""
//    }

    public MapBounds map;
//    "map":{
//        "center":{"lat":32.569638,"lng":126.978702},
//        "zoom":10,
//        "bounds":{
//            "minlat":-34.06249290346981,
//            "minlng":109.6316452314686,
//            "maxlat":34.54877627716257,
//            "maxlng":142.65199666428748
//         }
//     },

    public String tag; //"newdiscover",

//    "listings":[
//    {
//        "gid":"2308299",
//            "gtype":"spot",
//            "url":"/view?area=0&country_id=kr&gid=2308299&gtype=spot&hash=name-孟瓮山",
//            "type":"spot",
//            "tag":"spot",
//            "name":"孟瓮山",
//            "lat":33.294988,
//            "lng":126.701186,
//            "zoom":12,
//            "region_id":"texas",
//            "region_gtype":"state",
//            "region_gid":"1481046",
//            "country_id":"kr",
//            "country_gid":"2017370",
//            "country_hash":"korea    north",
//            "category_id":"closed",
//            "category_name":"CLOSED",
//            "subtype":"restaurant",
//            "markerIcon":"closed",
//            "rating":3.6,
//            "cid":1226761082733090607
//    }
//],
    public SpotWithMeta[] listings;


    /**
     * Gazetteer entries decode into SpotPrediction, the same Parcelable type used for search
     * suggestions.
     */
    public SpotPrediction[] gazetteer;
//    "gazetteer":[
//    {
//        "gtype":"country",
//            "gid":"2077456",
//            "subtitle":"オーストラリア",
//            "icon":"ico_data/ausflag.png",
//            "title":"Australia",
//            "hash":"australia    オーストラリア",
//            "url":"/view?gtype=country&gid=2077456&hash=title-Australia%20オーストラリア",
//            "code":"au"
//    }
//]

    // spots for map details
    public Spot[] spots;

}
