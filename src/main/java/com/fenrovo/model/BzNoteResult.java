/*
 * Response giving the note flag alongside inherited status and error fields.
 */
package com.fenrovo.model;

public class BzNoteResult extends BzDataResult {

    public boolean isnote;

}
