// Stand-in for the host platform's cancellable blocking object.
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRBlockingObject {

    void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;
}
