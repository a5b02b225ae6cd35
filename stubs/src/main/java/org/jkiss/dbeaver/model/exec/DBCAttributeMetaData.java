/* Stand-in for the host platform's DBCAttributeMetaData: one column of a result set. */
package org.jkiss.dbeaver.model.exec;

public interface DBCAttributeMetaData {
    String getName();
}
