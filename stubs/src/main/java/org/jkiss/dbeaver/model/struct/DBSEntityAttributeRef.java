/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef. */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttributeRef {
    DBSEntityAttribute getAttribute();
}
