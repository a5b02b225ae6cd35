// Stand-in for the host platform's object editor base (org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor):
// create/delete queue a command; on save the command's persist actions run and the object cache follows.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.impl.DBSObjectCache;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class SQLObjectEditor<OBJECT extends DBSObject, CONTAINER extends DBSObject> {

    public abstract long getMakerOptions(DBPDataSource dataSource);

    public abstract DBSObjectCache<? extends DBSObject, OBJECT> getObjectsCache(OBJECT object);

    protected abstract OBJECT createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, CONTAINER container, Object copyFrom);

    protected abstract void addObjectCreateActions(List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options);

    protected abstract void addObjectDeleteActions(List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options);

    public OBJECT createNewObject(DBRProgressMonitor monitor, DBECommandContext context, CONTAINER container, Object copyFrom, Map<String, Object> options) {
        OBJECT object = createDatabaseObject(monitor, context, container, copyFrom);
        if (object != null) {
            context.addCommand(new ObjectCreateCommand(object));
        }
        return object;
    }

    public void deleteObject(DBECommandContext context, OBJECT object, Map<String, Object> options) {
        context.addCommand(new ObjectDeleteCommand(object));
    }

    private abstract class ObjectCommand implements DBECommand<OBJECT> {
        private final OBJECT object;

        ObjectCommand(OBJECT object) {
            this.object = object;
        }

        @Override
        public OBJECT getObject() {
            return object;
        }
    }

    public class ObjectCreateCommand extends ObjectCommand {
        public ObjectCreateCommand(OBJECT object) {
            super(object);
        }

        @Override
        public DBEPersistAction[] getPersistActions(Map<String, Object> options) {
            List<DBEPersistAction> actions = new ArrayList<>();
            addObjectCreateActions(actions, this, options);
            return actions.toArray(new DBEPersistAction[0]);
        }

        @Override
        public void updateModel() {
            getObjectsCache(getObject()).cacheObject(getObject());
        }
    }

    public class ObjectDeleteCommand extends ObjectCommand {
        public ObjectDeleteCommand(OBJECT object) {
            super(object);
        }

        @Override
        public DBEPersistAction[] getPersistActions(Map<String, Object> options) {
            List<DBEPersistAction> actions = new ArrayList<>();
            addObjectDeleteActions(actions, this, options);
            return actions.toArray(new DBEPersistAction[0]);
        }

        @Override
        public void updateModel() {
            getObjectsCache(getObject()).removeObject(getObject());
        }
    }
}
