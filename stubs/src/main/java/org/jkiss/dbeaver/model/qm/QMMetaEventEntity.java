// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMMetaEventEntity: a stored QM event with its id.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;

public class QMMetaEventEntity extends QMMetaEvent {
    private final long id;

    public QMMetaEventEntity(QMMObject object, Action action, String sessionId, long id) {
        super(object, action, sessionId);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
