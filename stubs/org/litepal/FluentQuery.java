/*
 * Stand-in for LitePal's org.litepal.FluentQuery (LitePal 3.x, not served): the chained where / order query,
 * run on the SQLite database of org.litepal.crud.ModelStore with the where arguments bound as parameters.
 */
package org.litepal;

import org.litepal.crud.ModelStore;

import java.util.List;

public class FluentQuery {

    String[] conditions;
    String orderBy;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return ModelStore.query(modelClass, conditions, orderBy, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = ModelStore.query(modelClass, conditions, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return ModelStore.count(modelClass, conditions);
    }
}
