/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSDataType. */
package org.jkiss.dbeaver.model.struct;

public interface DBSDataType extends DBSObject, DBSTypedObject {
}
