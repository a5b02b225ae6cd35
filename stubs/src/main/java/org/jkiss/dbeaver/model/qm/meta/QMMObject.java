// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.meta.QMMObject: root of the QM meta objects.
package org.jkiss.dbeaver.model.qm.meta;

public abstract class QMMObject {
    private final long objectId;

    protected QMMObject(long objectId) {
        this.objectId = objectId;
    }

    public long getObjectId() {
        return objectId;
    }
}
