/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCStatistics (counters of one execution). */
package org.jkiss.dbeaver.model.exec;

public class DBCStatistics {

    private long rowsFetched;

    public long getRowsFetched() {
        return rowsFetched;
    }

    public void setRowsFetched(long rowsFetched) {
        this.rowsFetched = rowsFetched;
    }
}
