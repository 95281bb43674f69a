package com.fenrovo.model;

/**
 * The response when saving/removing a note
 */
public class SaveNoteResult {

    /**
     * {"isnote":true,"status":"OK"}
     */
    public boolean isnote;
    /**
     * Declared here rather than inherited from BzDataResult, so no error field is read.
     */
    public String status;
}
