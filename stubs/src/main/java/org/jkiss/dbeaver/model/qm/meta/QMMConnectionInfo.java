// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo: a connection of a data source.
package org.jkiss.dbeaver.model.qm.meta;

public class QMMConnectionInfo extends QMMObject {
    private final String containerId;
    private final String containerName;

    public QMMConnectionInfo(long objectId, String containerId, String containerName) {
        super(objectId);
        this.containerId = containerId;
        this.containerName = containerName;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerName() {
        return containerName;
    }
}
