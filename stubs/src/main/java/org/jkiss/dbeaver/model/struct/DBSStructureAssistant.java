// Stand-in for the host platform's object search (find objects by name mask).
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSStructureAssistant {

    List<DBSObject> findObjectsByMask(DBRProgressMonitor monitor, DBSObject parentObject, String objectNameMask, boolean caseSensitive, int maxResults) throws DBException;
}
