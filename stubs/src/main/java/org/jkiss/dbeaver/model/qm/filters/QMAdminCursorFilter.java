// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter: the history of all users,
// or of the given users only.
package org.jkiss.dbeaver.model.qm.filters;

import java.util.List;

public class QMAdminCursorFilter extends QMCursorFilter {
    private final List<String> users;

    public QMAdminCursorFilter(String sessionId, QMQueryFilter queryFilter, int fetchSize, List<String> users) {
        super(sessionId, queryFilter, fetchSize);
        this.users = users;
    }
}
