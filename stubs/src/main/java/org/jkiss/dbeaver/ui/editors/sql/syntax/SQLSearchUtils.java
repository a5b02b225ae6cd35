// Stand-in for the host platform's SQLSearchUtils: finds a metadata object by its qualified name.
package org.jkiss.dbeaver.ui.editors.sql.syntax;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public class SQLSearchUtils {
    private static final Log log = Log.getLog(SQLSearchUtils.class);

    /**
     * Walks the name parts down from the container: ["db", "sch", "t"] looks up db, then sch in it,
     * then t. Quotes are removed from each part.
     */
    public static DBSObject findObjectByFQN(DBRProgressMonitor monitor, DBSObjectContainer container, DBPDataSource dataSource,
                                            List<String> nameList, boolean isPartial, SQLIdentifierDetector identifierDetector) {
        DBSObject object = container;
        try {
            for (int i = 0; i < nameList.size(); i++) {
                if (!(object instanceof DBSObjectContainer)) {
                    return null;
                }
                String name = identifierDetector.removeQuotes(nameList.get(i));
                object = ((DBSObjectContainer) object).getChild(monitor, name);
            }
        } catch (DBException e) {
            log.debug("Error searching object " + nameList, e);
            return null;
        }
        return object;
    }
}
