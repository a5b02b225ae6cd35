// Stand-in for the host platform's command context (org.jkiss.dbeaver.model.edit.DBECommandContext).
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBECommandContext {
    DBCExecutionContext getExecutionContext();

    void addCommand(DBECommand<?> command);

    void saveChanges(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException;
}
