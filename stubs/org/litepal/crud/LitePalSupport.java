// Stand-in for the LitePal ORM (org.litepal): only the members the app calls, over Android's SQLite.
package org.litepal.crud;

import org.litepal.Tables;

/** Base of the stored models: each field is a column, plus the row id. */
public class LitePalSupport {
    /** The row id, 0 until the object is saved. */
    protected long baseObjId;

    /** Inserts a new row, or updates this object's row once it has one. */
    public boolean save() {
        return Tables.save(this);
    }

    /** Updates the rows the where clause matches, or inserts a new row when none does. */
    public boolean saveOrUpdate(String... conditions) {
        return Tables.saveOrUpdate(this, conditions);
    }
}
