/*
 * Mutable holder for one dataset query; only the id is fixed at construction, and every other
 * field starts null until a setter fills it, as the storage reader does.
 */
package com.renritor.model.dataset;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.data.DBDDataFilter;

/**
 * One query of a dataset: its text, connection, catalog/schema and data filter
 */
public class DBDDataSetQuery {
    private final String id;
    private String queryText;
    /**
     * Held as the live connection object; storage writes only its id and looks it up again by that
     * id on reading.
     */
    private DBPDataSourceContainer dataSourceContainer;
    private String catalog;
    private String schema;
    /**
     * Null means the query has no filter; storage then writes no filter object and reads none
     * back.
     */
    private DBDDataFilter dataFilters;

    public DBDDataSetQuery(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }

    public void setDataSourceContainer(DBPDataSourceContainer dataSourceContainer) {
        this.dataSourceContainer = dataSourceContainer;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public DBDDataFilter getDataFilters() {
        return dataFilters;
    }

    public void setDataFilters(DBDDataFilter dataFilters) {
        this.dataFilters = dataFilters;
    }
}
