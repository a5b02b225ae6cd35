// Stand-in for the host platform's object edit command (org.jkiss.dbeaver.model.edit.DBECommand).
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBECommand<OBJECT extends DBSObject> {
    OBJECT getObject();

    DBEPersistAction[] getPersistActions(Map<String, Object> options);

    /** Reflects the executed command in the model (caches). */
    void updateModel();
}
