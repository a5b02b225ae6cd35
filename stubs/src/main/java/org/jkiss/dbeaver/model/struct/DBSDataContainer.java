// Stand-in for the host platform's DBSDataContainer (a table or query whose rows are shown).
package org.jkiss.dbeaver.model.struct;

public interface DBSDataContainer extends DBSObject {
}
