// Stand-in for the host platform's data container (what a results viewer reads from).
package org.jkiss.dbeaver.model.struct;

public interface DBSDataContainer extends DBSObject {
}
