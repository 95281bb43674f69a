package com.fenrovo.model;

import android.content.ContentValues;

/**
 * Base for models that turn themselves into ContentValues, the key-value map Android uses for
 * SQLite writes.
 */
public abstract class BzModel {
    /**
     * Attributes in the model which are auto defined should not be included
     */
    public abstract ContentValues toContentValues();
}
