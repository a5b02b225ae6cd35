/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDValueCloneable. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDValueCloneable extends DBDValue {
    DBDValueCloneable cloneValue(DBRProgressMonitor monitor);
}
