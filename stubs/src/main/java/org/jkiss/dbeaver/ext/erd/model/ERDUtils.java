// Stand-in for the host platform's ERDUtils: makes a diagram entity (with its attributes) from a table.
package org.jkiss.dbeaver.ext.erd.model;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class ERDUtils {
    private static final Log log = Log.getLog(ERDUtils.class);

    public static ERDEntity makeEntityFromObject(DBRProgressMonitor monitor, EntityDiagram diagram, DBSEntity entity, Object userData) {
        ERDEntity erdEntity = new ERDEntity(entity);
        erdEntity.setUserData(userData);
        try {
            Collection<? extends DBSEntityAttribute> attributes = entity.getAttributes(monitor);
            if (attributes != null) {
                for (DBSEntityAttribute attribute : attributes) {
                    erdEntity.addAttribute(new ERDEntityAttribute(attribute));
                }
            }
        } catch (DBException e) {
            log.debug("Error reading columns of " + entity.getName(), e);
        }
        return erdEntity;
    }
}
