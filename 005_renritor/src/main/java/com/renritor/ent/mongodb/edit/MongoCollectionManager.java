/*
 * Creates and drops Mongo collections for the object editor. createDatabaseObject asks the user
 * for a name through a UITask and builds an MGCollection under the parent database, or returns
 * null when no name is given. The create and delete commands then queue persist actions whose
 * afterExecute calls go straight to the driver. getObjectsCache ties the resulting objects to the
 * parent database's collection cache.
 */
package com.renritor.ent.mongodb.edit;

import com.renritor.ent.mongodb.model.MGCollection;
import com.renritor.ent.mongodb.model.MGDatabase;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.List;
import java.util.Map;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.core.DBeaverUI;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.DBSObjectCache;
import org.jkiss.dbeaver.model.impl.edit.DirectDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.utils.CommonUtils;

/**
 * Mongo collection manager
 */
public class MongoCollectionManager extends SQLObjectEditor<MGCollection, MGDatabase> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGCollection> getObjectsCache(MGCollection object)
    {
        return object.getDatabase().getCollectionCache();
    }

    @Override
    protected MGCollection createDatabaseObject(
        final DBRProgressMonitor monitor,
        DBECommandContext context,
        final MGDatabase parent,
        Object copyFrom)
    {
        return new UITask<MGCollection>() {
            @Override
            protected MGCollection runTask() {
                String colName = EnterNameDialog.chooseName(DBeaverUI.getActiveWorkbenchShell(), "Collection name");
                // A null or empty name ends creation with no object, so nothing is queued for
                // persisting.
                if (CommonUtils.isEmpty(colName)) {
                    return null;
                }
                return new MGCollection(parent, colName, false);
            }
        }.execute();
    }

    @Override
    protected void addObjectCreateActions(List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        actions.add(new DirectDatabasePersistAction("Create collection") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                MGCollection collection = command.getObject();
                // An empty options document leaves every collection setting at the server default.
                DBObject colOptions = new BasicDBObject();
                // The database's driver handle creates the collection under the name chosen when
                // the object was built.
                collection.getDatabase().getDB().createCollection(collection.getName(), colOptions);
            }
        });
    }

    @Override
    protected void addObjectDeleteActions(List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(new DirectDatabasePersistAction("Drop collection") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                MGCollection collection = command.getObject();
                // Dropping goes through the collection's own driver handle, so the session
                // argument is not used here.
                collection.getCollection().drop();
            }
        });
    }
}
