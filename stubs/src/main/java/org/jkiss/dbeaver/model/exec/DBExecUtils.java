// Stand-in for the host platform's execution utilities: it tracks containers whose contexts are being opened.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.utils.CommonUtils;

import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;

import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

import org.jkiss.dbeaver.model.struct.DBSObject;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import org.jkiss.dbeaver.model.DBPDataSource;

import org.jkiss.dbeaver.DBException;

import java.util.function.Consumer;

import java.util.concurrent.CopyOnWriteArrayList;

import java.util.List;

import java.util.HashSet;
import java.util.Set;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class DBExecUtils {
    private static final Set<DBPDataSourceContainer> initiating = new HashSet<>();

    public static synchronized void startContextInitiation(DBPDataSourceContainer container) {
        initiating.add(container);
    }

    public static synchronized void finishContextInitiation(DBPDataSourceContainer container) {
        initiating.remove(container);
    }

    private static final List<Consumer<DBCExecutionContext>> defaultsListeners = new CopyOnWriteArrayList<>();

    public static void addContextDefaultsListener(Consumer<DBCExecutionContext> listener) {
        defaultsListeners.add(listener);
    }

    public static void removeContextDefaultsListener(Consumer<DBCExecutionContext> listener) {
        defaultsListeners.remove(listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setExecutionContextDefaults(DBRProgressMonitor monitor, DBPDataSource dataSource, DBCExecutionContext executionContext,
                                                   String newCatalogName, String curCatalogName, String newSchemaName) throws DBException {
        DBCExecutionContextDefaults defaults = executionContext.getContextDefaults();
        if (defaults == null) {
            return;
        }
        DBSCatalog catalog = null;
        if (!CommonUtils.isEmpty(newCatalogName) && !newCatalogName.equals(curCatalogName)) {
            catalog = findChild(monitor, dataSource, newCatalogName, DBSCatalog.class);
        }
        DBSSchema schema = null;
        if (!CommonUtils.isEmpty(newSchemaName)) {
            schema = findChild(monitor, catalog != null ? catalog : dataSource, newSchemaName, DBSSchema.class);
        }
        if (catalog != null) {
            defaults.setDefaultCatalog(monitor, catalog, schema);
        } else if (schema != null) {
            defaults.setDefaultSchema(monitor, schema);
        } else {
            return;
        }
        defaultsListeners.forEach(l -> l.accept(executionContext));
    }

    private static <T> T findChild(DBRProgressMonitor monitor, Object container, String name, Class<T> type) throws DBException {
        DBSObject child = container instanceof DBSObjectContainer objectContainer ? objectContainer.getChild(monitor, name) : null;
        if (!type.isInstance(child)) {
            throw new DBException(type.getSimpleName().substring(3) + " '" + name + "' not found");
        }
        return type.cast(child);
    }
}
