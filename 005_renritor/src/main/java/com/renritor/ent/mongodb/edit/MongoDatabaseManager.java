/*
 * Creates and drops Mongo databases for the object editor. createDatabaseObject asks the user for
 * a name through a UITask and builds an MGDatabase under the data source, or returns null when no
 * name is given. The create and delete commands then queue persist actions whose afterExecute
 * calls go straight to the driver. getObjectsCache ties the resulting objects to the data source's
 * database cache.
 */
package com.renritor.ent.mongodb.edit;

import com.renritor.ent.mongodb.model.MGDatabase;
import com.renritor.ent.mongodb.model.MongoDataSource;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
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
 * Mongo database manager
 */
public class MongoDatabaseManager extends SQLObjectEditor<MGDatabase, MongoDataSource> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGDatabase> getObjectsCache(MGDatabase object)
    {
        return object.getDataSource().getDatabaseCache();
    }

    @Override
    protected MGDatabase createDatabaseObject(
        final DBRProgressMonitor monitor,
        DBECommandContext context,
        final MongoDataSource parent,
        Object copyFrom)
    {
        return new UITask<MGDatabase>() {
            @Override
            protected MGDatabase runTask() {
                // A null or empty name ends creation with no object.
                String dbName = EnterNameDialog.chooseName(DBeaverUI.getActiveWorkbenchShell(), "Collection name");
                if (CommonUtils.isEmpty(dbName)) {
                    return null;
                }
                return new MGDatabase(parent, dbName);
            }
        }.execute();
    }

    @Override
    protected void addObjectCreateActions(List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        actions.add(new DirectDatabasePersistAction("Create database") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                MGDatabase database = command.getObject();
                // Checking the data source's known databases first turns a duplicate name into a
                // DBCException before anything is written to the server.
                if (database.getDataSource().getDatabase(database.getName()) != null) {
                    throw new DBCException("Database '" + database.getName() + "' already exists");
                }
                // The handle comes from the execution context's client; obtaining it by name
                // writes nothing to the server, which is why the steps below are needed.
                DB db = database.getDataSource().getExecutionContext().getClient().getDB(database.getName());

                // To force database creation, we need to do something with it
                // E.g. create a collection
                DBObject testObject = new BasicDBObject("test", "test");
                // Saving one document makes the server create the database, and the scratch
                // collection is dropped straight after so it is not left behind; the save must
                // come before the drop.
                DBCollection testCollection = db.getCollection("test");
                testCollection.save(testObject);
                testCollection.drop();
            }
        });
    }

    @Override
    protected void addObjectDeleteActions(List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(new DirectDatabasePersistAction("Drop database") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                MGDatabase database = command.getObject();
                // Removes the whole database, collections included, through its own driver handle.
                database.getDB().dropDatabase();
            }
        });
    }
}
