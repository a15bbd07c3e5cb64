/*
 * Stand-in for LitePal 3.x's org.litepal.crud.LitePalSupport (not served by a registry): the base class of the
 * app's stored models. save / update / updateAll / delete / setToDefault, as the app calls them, done by
 * ModelStore over Android SQLite with every value bound as an SQL parameter.
 */
package org.litepal.crud;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class LitePalSupport {

    /** Row id of this object once it was saved or loaded; 0 while it is not in the database. */
    long baseObjId;

    /** Fields named in setToDefault(), written with their default value by the next update. */
    final Set<String> fieldsToSetToDefault = new LinkedHashSet<>();

    /**
     * Inserts the object (and writes the new row id into its id field), or, when it was saved or loaded
     * before, writes all its fields to its row. Returns false when the database refuses it.
     */
    public boolean save() {
        try {
            // Only fields of simple types are written. Real LitePal also saves the links to
            // associated model objects.
            ModelStore.save(this);
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed", e);
            return false;
        }
    }

    /**
     * Updates the row with the given id: only the fields whose value differs from a freshly built instance,
     * plus those named in setToDefault(). Returns the number of rows changed.
     */
    public int update(long id) {
        return ModelStore.updateModel(this, new String[]{"id = ?", String.valueOf(id)});
    }

    /** Like update(long), for every row the conditions (SQL with ? and its arguments) select; none: all rows. */
    public int updateAll(String... conditions) {
        return ModelStore.updateModel(this, conditions);
    }

    /** Deletes this object's row when it was saved or loaded; returns the number of rows deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        // Associated rows are kept, unlike real LitePal, which deletes them too.
        int rows = ModelStore.delete(getClass(), new String[]{"id = ?", String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }
}
