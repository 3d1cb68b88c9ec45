// Stand-in for the LitePal ORM (org.litepal): only the members the app calls, over Android's SQLite.
package org.litepal;

import android.content.Context;

import java.util.List;

/**
 * Entry point: one database (litepal.db) in the app's database folder; each model class gets its
 * own table, created on first use. Conditions are a where clause followed by its "?" values.
 */
public class LitePal {

    /**
     * Reads no litepal.xml, whereas LitePal takes the database name, version and mapped classes
     * from it.
     */
    public static void initialize(Context context) {
        Tables.open(context.getApplicationContext());
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Tables.query(modelClass, new String[0]);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Tables.delete(modelClass, conditions);
    }
}
