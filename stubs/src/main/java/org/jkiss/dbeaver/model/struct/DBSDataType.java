// Stand-in for the host platform's data type.
package org.jkiss.dbeaver.model.struct;

public interface DBSDataType extends DBSObject, DBSTypedObject {
}
