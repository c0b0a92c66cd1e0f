package org.litepal.crud;

import java.util.List;

/**
 * Stands in for LitePal's ClusterQuery (not served by any registry here): what
 * DataSupport.where(...) returns. The conditions are the where clause, then the values for its "?".
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The matching rows, in id order. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, null);
    }
}
