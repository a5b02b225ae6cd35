// Stand-in for the host platform's ResultSetModel: the columns and fetched rows of the results viewer.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public class ResultSetModel {
    private List<DBDAttributeBinding> attributes = new ArrayList<>();
    private final List<ResultSetRow> rows = new ArrayList<>();
    private DBCTrace trace;

    public void setMetaData(List<DBDAttributeBinding> attributes) {
        this.attributes = new ArrayList<>(attributes);
        rows.clear();
    }

    /**
     * Replaces the rows, or adds them after a "fetch next page".
     */
    public void setData(List<Object[]> data, boolean append) {
        if (!append) {
            rows.clear();
        }
        for (Object[] values : data) {
            rows.add(new ResultSetRow(rows.size(), values));
        }
    }

    public List<DBDAttributeBinding> getVisibleAttributes() {
        return attributes;
    }

    /**
     * Set only for document results (one column holding whole documents).
     */
    public DBDAttributeBinding getDocumentAttribute() {
        return null;
    }

    public int getRowCount() {
        return rows.size();
    }

    public ResultSetRow getRow(int index) {
        return rows.get(index);
    }

    public Object getCellValue(DBDAttributeBinding attribute, ResultSetRow row) {
        int index = attribute.getOrdinalPosition();
        return index < row.values.length ? row.values[index] : null;
    }

    /** The one table all columns come from; query results of this stand-in have no such table. */
    public DBSEntity getSingleSource() {
        return null;
    }

    /** The execution trace of the last fetched result set (when it has one). */
    public DBCTrace getTrace() {
        return trace;
    }

    public void setTrace(DBCTrace trace) {
        this.trace = trace;
    }
}
