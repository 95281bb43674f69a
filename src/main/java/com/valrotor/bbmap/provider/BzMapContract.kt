/*
 * Gathers the column-name strings for offline map records in one place, so every query and cursor
 * that uses them shares the same spelling. The skm, spots and thumb groups repeat one pattern:
 * size, version, dl version, dl path, dl size and state. A single STATE column follows them.
 */
package com.valrotor.bbmap.provider

class BzMapContract {

    //SCHEMA

    class OfflineMaps {
        companion object {
            /**
             * These are var in a companion object, so they are read without an instance, and any
             * code can reassign them at runtime.
             */
            var CODE = "code"
            var GID = "gid"
            var GTYPE = "gtype"
            var LAT_MAX = "lat_max"
            var LAT_MIN = "lat_min"
            var LNG_MAX = "lng_max"
            var LNG_MIN = "lng_min"
            var LAT = "lat"
            var LNG = "lng"
            var ZOOM = "zoom"
            var TITLE = "title"
            var SUBTITLE = "subtitle"
            var LEVEL = "level"
            var PARENT_CODE = "parent_code"
            var SKM_SIZE = "skm_size"
            var SKM_VERSION = "skm_version"
            /**
             * Each dl column sits beside its plain counterpart, for example SKM_VERSION and
             * SKM_DL_VERSION.
             */
            var SKM_DL_VERSION = "skm_dl_version"
            var SKM_DL_PATH = "skm_dl_path"
            var SKM_DL_SIZE = "skm_dl_size"
            var SKM_STATE = "skm_state"
            var SPOTS_SIZE = "spots_size"
            var SPOTS_VERSION = "spots_version"
            var SPOTS_DL_VERSION = "spots_dl_version"
            var SPOTS_DL_PATH = "spots_dl_path"
            var SPOTS_DL_SIZE = "spots_dl_size"
            var SPOTS_STATE = "spots_state"
            var THUMB_SIZE = "thumb_size"
            var THUMB_VERSION = "thumb_version"
            var THUMB_DL_VERSION = "thumb_dl_version"
            var THUMB_DL_PATH = "thumb_dl_path"
            var THUMB_DL_SIZE = "thumb_dl_size"
            var THUMB_STATE = "thumb_state"
            var STATE = "state"
        }
    }

}
