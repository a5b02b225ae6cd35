/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDValueMeta. */
package org.jkiss.dbeaver.model.data;

public interface DBDValueMeta {
}
