/*
 * Stand-in for LitePal 3.x (org.litepal.LitePal, not served by a registry): a small ORM over Android SQLite,
 * written from what this app calls. It reads assets/litepal.xml (dbname, version, <list><mapping class/></list>)
 * and does the static queries the app makes; values always go in as SQL parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.ModelStore;

public class LitePal {

    /**
     * Remembers the application context; the database (named in assets/litepal.xml) opens on first use and
     * creates or extends a table for every mapped model class.
     */
    public static void initialize(Context context) {
        ModelStore.initialize(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return ModelStore.findById(modelClass, id);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return ModelStore.findOne(modelClass, "id asc");
    }

    public static <T> T findLast(Class<T> modelClass) {
        return ModelStore.findOne(modelClass, "id desc");
    }

    /**
     * Deletes only the matching rows, here and in deleteAll. Real LitePal also removes the
     * associated rows that refer to them.
     */
    public static int delete(Class<?> modelClass, long id) {
        return ModelStore.delete(modelClass, new String[]{"id = ?", String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelStore.delete(modelClass, conditions);
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return ModelStore.update(modelClass, values, new String[]{"id = ?", String.valueOf(id)});
    }
}
