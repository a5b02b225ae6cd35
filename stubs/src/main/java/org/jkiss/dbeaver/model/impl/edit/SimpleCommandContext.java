// Stand-in for the host platform's command context implementation (org.jkiss.dbeaver.model.impl.edit.SimpleCommandContext):
// queues commands and, on save, runs their persist actions in a session of the execution context.
package org.jkiss.dbeaver.model.impl.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SimpleCommandContext implements DBECommandContext {
    private final DBCExecutionContext executionContext;
    private final List<DBECommand<?>> commands = new ArrayList<>();

    public SimpleCommandContext(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public void addCommand(DBECommand<?> command) {
        commands.add(command);
    }

    @Override
    public void saveChanges(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        try (DBCSession session = executionContext.openSession(monitor, DBCExecutionPurpose.META_DDL, "Save changes")) {
            while (!commands.isEmpty()) {
                DBECommand<?> command = commands.get(0);
                for (DBEPersistAction action : command.getPersistActions(options)) {
                    monitor.subTask(action.getTitle());
                    // Each action here only gets afterExecute with a null error, so no statement
                    // reaches the database. The host's command context runs each action's script
                    // first and passes any failure on to afterExecute.
                    action.afterExecute(session, null);
                }
                command.updateModel();
                commands.remove(0);
            }
        }
    }
}
