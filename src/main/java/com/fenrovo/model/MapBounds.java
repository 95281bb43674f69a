package com.fenrovo.model;

/**
 * zoom is a float, so fractional zoom levels are kept.
 */
public class MapBounds {
//    center":{"lat":32.569638,"lng":126.978702},
//    "zoom":10,
//    "bounds":{
//    "minlat":-34.06249290346981,
//    "minlng":109.6316452314686,
//    "maxlat":34.54877627716257,
//    "maxlng":142.65199666428748
//}

    public GeoPoint center;
    public float zoom;
}
