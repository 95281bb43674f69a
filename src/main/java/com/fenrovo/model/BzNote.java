/*
 * Note text tied to a gid, with update time; decodeHtml rewrites the text in place.
 */
package com.fenrovo.model;

public class BzNote extends Model {
    public String gid; //1510154, "gtype": "spot",
    public String client_id;
    public String note; //Lorem ipsum,
    public boolean isnote; //true,
    public long note_updated; //1502516791
    public void decodeHtml() {
        note = decodeHtmlAttr(note);
    }
}
