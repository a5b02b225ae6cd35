// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.filters.QMQueryFilter: the text a query history is searched for.
package org.jkiss.dbeaver.model.qm.filters;

public class QMQueryFilter {
    private final String query;

    public QMQueryFilter(String query) {
        this.query = query;
    }
}
