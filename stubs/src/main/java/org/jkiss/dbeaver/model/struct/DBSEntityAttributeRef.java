// Stand-in for the host platform's DBSEntityAttributeRef (one column of a key).
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttributeRef {
    DBSEntityAttribute getAttribute();
}
