// Stand-in for the host platform's execution context provider (editors, views).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface DBPContextProvider {

    DBCExecutionContext getExecutionContext();
}
