/* Stand-in for the host platform's ResultSetModel: the rows and columns a results viewer shows. */
package org.jkiss.dbeaver.ui.controls.resultset;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSEntity;

public class ResultSetModel {
    private final List<String> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public List<String> getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /** The one table all columns come from; query results of this stand-in have no such table. */
    public DBSEntity getSingleSource() {
        return null;
    }
}
