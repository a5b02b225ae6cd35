/*
 * Converts a dataset to and from its pretty-printed UTF-8 JSON file form, using private mirror
 * classes that Gson fills by field name. One constructor wraps an existing dataset for serialize;
 * the other parses file bytes, rebuilds the dataset and its queries, and resolves each query's
 * connection id through the given registry. Both paths leave the result in the dataset field that
 * getDataSet returns.
 */
package com.renritor.model.dataset.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.renritor.model.dataset.DBDDataSet;
import com.renritor.model.dataset.DBDDataSetQuery;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.data.DBDDataFilter;

/**
 * Dataset file (.ds): JSON with the dataset's name, description and queries. A query's connection is
 * stored by its data source id and resolved through the project's data source registry on reading.
 */
public class DatasetStorage {
    /**
     * One shared pretty-printing Gson instance; the test relies on its "key": "value" spacing when
     * it searches the written text.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private final DBDDataSet dataSet;

    public DatasetStorage(DBDDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Rejects malformed JSON and empty content with a DBException that names the file; Gson parses
     * empty content to null, hence the separate null check.
     */
    public DatasetStorage(String fileName, byte[] content, DBPDataSourceRegistry registry) throws DBException {
        DataSetJson json;
        try {
            json = gson.fromJson(new String(content, StandardCharsets.UTF_8), DataSetJson.class);
        } catch (JsonParseException e) {
            throw new DBException("Cannot read dataset '" + fileName + "'", e);
        }
        if (json == null) {
            throw new DBException("Dataset '" + fileName + "' is empty");
        }
        dataSet = new DBDDataSet(json.name);
        dataSet.setDescription(json.description);
        // A file without a queries array gives a dataset with no queries rather than an error.
        if (json.queries != null) {
            for (QueryJson q : json.queries) {
                DBDDataSetQuery query = new DBDDataSetQuery(q.id);
                query.setQueryText(q.text);
                // A missing id gives no connection; an id the registry does not hold gives
                // whatever the registry returns, which the create-command test sees as null.
                query.setDataSourceContainer(q.dataSource == null ? null : registry.getDataSource(q.dataSource));
                query.setCatalog(q.catalog);
                query.setSchema(q.schema);
                // Only where and order are carried into the new filter, matching what serialize
                // writes.
                if (q.filter != null) {
                    DBDDataFilter filter = new DBDDataFilter();
                    filter.setWhere(q.filter.where);
                    filter.setOrder(q.filter.order);
                    query.setDataFilters(filter);
                }
                dataSet.addQuery(query);
            }
        }
    }

    public DBDDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Builds a fresh in-memory stream on each call; Gson's default settings leave null fields out,
     * while queries is always written, as an empty array for a dataset with no queries.
     */
    public InputStream serialize() {
        DataSetJson json = new DataSetJson();
        json.name = dataSet.getName();
        json.description = dataSet.getDescription();
        json.queries = new ArrayList<>();
        for (DBDDataSetQuery query : dataSet.getQueries()) {
            QueryJson q = new QueryJson();
            q.id = query.getId();
            q.text = query.getQueryText();
            DBPDataSourceContainer container = query.getDataSourceContainer();
            q.dataSource = container == null ? null : container.getId();
            q.catalog = query.getCatalog();
            q.schema = query.getSchema();
            if (query.getDataFilters() != null) {
                q.filter = new FilterJson();
                q.filter.where = query.getDataFilters().getWhere();
                q.filter.order = query.getDataFilters().getOrder();
            }
            json.queries.add(q);
        }
        return new ByteArrayInputStream(gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static class DataSetJson {
        String name;
        String description;
        List<QueryJson> queries;
    }

    private static class QueryJson {
        String id;
        String text;
        String dataSource;
        String catalog;
        String schema;
        FilterJson filter;
    }

    private static class FilterJson {
        String where;
        String order;
    }
}
