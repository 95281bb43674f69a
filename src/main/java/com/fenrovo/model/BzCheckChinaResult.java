/*
 * Response whose iscn flag sits beside the inherited status and error.
 */
package com.fenrovo.model;

public class BzCheckChinaResult extends BzDataResult {
    /**
     * {
     * status=OK, iscn=false
     * }
     */

    public boolean iscn;
}
