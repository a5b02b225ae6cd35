// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.filters.QMCursorFilter: the history of the session's user,
// narrowed by a query filter, at most fetchSize events (0 = all).
package org.jkiss.dbeaver.model.qm.filters;

public class QMCursorFilter {
    private final String sessionId;
    private final QMQueryFilter queryFilter;
    private final int fetchSize;

    public QMCursorFilter(String sessionId, QMQueryFilter queryFilter, int fetchSize) {
        this.sessionId = sessionId;
        this.queryFilter = queryFilter;
        this.fetchSize = fetchSize;
    }
}
