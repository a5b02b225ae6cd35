/*
 * Holds a dataset in memory: a fixed name, a changeable description and an ordered list of queries
 * kept in the order they were added.
 */
package com.renritor.model.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of queries, each run on its own connection
 */
public class DBDDataSet {
    private final String name;
    private String description;
    private final List<DBDDataSetQuery> queries = new ArrayList<>();

    public DBDDataSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, so callers that add or remove through it change the dataset directly.
     */
    public List<DBDDataSetQuery> getQueries() {
        return queries;
    }

    public void addQuery(DBDDataSetQuery query) {
        queries.add(query);
    }
}
