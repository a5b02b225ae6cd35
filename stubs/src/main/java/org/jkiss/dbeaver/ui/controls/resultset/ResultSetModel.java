/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel: keeps the trace of
 * the last fetched result set. */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

public class ResultSetModel {

    private DBCTrace trace;

    public DBCTrace getTrace() {
        return trace;
    }

    public void setTrace(DBCTrace trace) {
        this.trace = trace;
    }
}
