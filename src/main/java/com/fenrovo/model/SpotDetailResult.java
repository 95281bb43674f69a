package com.fenrovo.model;

import com.valrotor.bbmap.db.view.SpotWithMeta;

/**
 * the spot detail api replies a field called "detail"
 */
public class SpotDetailResult {
    /**
     * Null when the reply has no detail field.
     */
    public SpotWithMeta detail;
}
