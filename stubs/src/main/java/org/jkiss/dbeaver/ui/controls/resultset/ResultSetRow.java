// Stand-in for the host platform's ResultSetRow: one fetched row of the results viewer.
package org.jkiss.dbeaver.ui.controls.resultset;

public class ResultSetRow {
    final int rowNumber;
    final Object[] values;

    public ResultSetRow(int rowNumber, Object[] values) {
        this.rowNumber = rowNumber;
        this.values = values;
    }
}
