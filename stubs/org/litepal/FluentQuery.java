// Stand-in for the LitePal ORM (org.litepal): only the members the app calls, over Android's SQLite.
package org.litepal;

import java.util.List;

/** A query with its where clause set; the values come as "?" arguments. */
public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Tables.query(modelClass, conditions);
    }
}
