/* Stand-in for the host platform's QueryResultsDecorator: what a results viewer shows while it has no data. */
package org.jkiss.dbeaver.ui.controls.resultset;

public interface QueryResultsDecorator {
    default String getEmptyDataMessage() {
        return "No data";
    }

    default String getEmptyDataDescription() {
        return "Execute a query to see its results";
    }
}
