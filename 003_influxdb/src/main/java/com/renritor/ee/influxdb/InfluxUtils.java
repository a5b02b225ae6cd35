/*
 * Small helpers for Influx query results and InfluxQL text: reading a row value by column name
 * from a series, and double-quoting identifiers.
 */
package com.renritor.ee.influxdb;

import java.util.List;

import org.influxdb.dto.QueryResult;
import org.jkiss.utils.CommonUtils;

public class InfluxUtils {

    public static Object getResultValue(QueryResult.Series series, List<Object> result, String attrName)
    {
        if (CommonUtils.isEmpty(result)) {
            return null;
        }
        // Columns and row values are parallel lists, so the column's position indexes the row. An
        // unknown column or an empty row gives null rather than an exception.
        int cIndex = series.getColumns().indexOf(attrName);
        if (cIndex < 0) {
            return null;
        }
        return result.get(cIndex);
    }

    /**
     * An InfluxQL identifier in double quotes, with quotes and backslashes inside escaped.
     */
    public static String quoteIdentifier(String name) {
        // Backslashes are escaped before quotes so the backslash added for each quote is not
        // doubled again; for example, a"b becomes "a\"b".
        return '"' + name.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

}
