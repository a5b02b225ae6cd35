/* Stand-in for the host platform's org.jkiss.dbeaver.model.runtime.DBRBlockingObject (something a progress monitor can cancel). */
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRBlockingObject {
    void cancelBlock() throws DBException;
}
