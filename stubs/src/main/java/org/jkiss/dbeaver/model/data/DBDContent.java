/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDContent (LOB value). */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContent extends DBDValue {

    long getContentLength() throws DBCException;

    String getContentType();

    DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBCException;

    boolean updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException;

    void resetContents();

    String getDisplayString(DBDDisplayFormat format);
}
