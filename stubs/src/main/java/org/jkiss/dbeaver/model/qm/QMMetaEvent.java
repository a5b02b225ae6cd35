// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMMetaEvent: an action on a QM meta object in a QM session.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;

public class QMMetaEvent {

    public enum Action {
        BEGIN,
        END,
        UPDATE
    }

    private final QMMObject object;
    private final Action action;
    private final String sessionId;

    public QMMetaEvent(QMMObject object, Action action, String sessionId) {
        this.object = object;
        this.action = action;
        this.sessionId = sessionId;
    }

    public QMMObject getObject() {
        return object;
    }

    public Action getAction() {
        return action;
    }

    public String getSessionId() {
        return sessionId;
    }
}
