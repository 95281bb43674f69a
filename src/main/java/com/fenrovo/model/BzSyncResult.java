/*
 * One sync response, carrying arrays of saved spots, notes, regions at each level and offline map
 * resources, plus per-save error strings and a time.
 */
package com.fenrovo.model;

import com.valrotor.bbmap.db.view.SpotWithMeta;

public class BzSyncResult {
    public String[] save_err;

    public long time;

    public SpotWithMeta[] saves;

    public BzNote[] notes;

    public BzConcept[] concepts;
    public BzCountry[] countries;
    public BzState[] states;
    public BzCity[] cities;
    public BzArea[] areas;

    public BzOfflineMap[] resources;
}
