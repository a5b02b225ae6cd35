// Stand-in for the host platform's cancellable blocking object.
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRBlockingObject {

    /** Objects of the older form override the no-argument cancelBlock(); this one calls it. */
    default void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        cancelBlock();
    }

    default void cancelBlock() throws DBException {
        throw new DBException("Cancel is not supported");
    }
}
