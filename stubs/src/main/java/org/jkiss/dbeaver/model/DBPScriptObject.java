/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPScriptObject (objects with DDL text). */
package org.jkiss.dbeaver.model;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPScriptObject extends DBPObject {
    String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException;
}
