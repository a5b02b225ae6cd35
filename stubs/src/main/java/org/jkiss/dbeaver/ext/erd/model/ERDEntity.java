// Stand-in for the host platform's ERD entity: a table on the diagram with its attributes, alias
// and links.
package org.jkiss.dbeaver.ext.erd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;

public class ERDEntity extends ERDObject<DBSEntity> implements DBPNamedObject {
    private static final Log log = Log.getLog(ERDEntity.class);

    private final List<ERDEntityAttribute> attributes = new ArrayList<>();
    private final List<ERDAssociation> associations = new ArrayList<>();
    private final List<ERDAssociation> references = new ArrayList<>();
    private String alias;
    private boolean primary;

    public ERDEntity(DBSEntity entity) {
        super(entity);
    }

    @Override
    public String getName() {
        return object.getName();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public List<ERDEntityAttribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(ERDEntityAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * Links that start at this entity.
     */
    public List<ERDAssociation> getAssociations() {
        return associations;
    }

    /**
     * Links that end at this entity.
     */
    public List<ERDAssociation> getReferences() {
        return references;
    }

    /**
     * Adds the table's foreign keys to other tables already on the diagram as links.
     */
    public void addModelRelations(DBRProgressMonitor monitor, EntityDiagram diagram, boolean resolveRefs, boolean reflect) {
        // resolveRefs and reflect are ignored in this stub, which adds only links starting at this
        // table; the host platform's version, with resolveRefs, also adds links from other diagram
        // tables pointing here.
        try {
            Collection<? extends DBSEntityAssociation> fks = object.getAssociations(monitor);
            for (DBSEntityAssociation fk : fks == null ? List.<DBSEntityAssociation>of() : fks) {
                for (ERDEntity target : diagram.getEntities()) {
                    if (target.getObject() == fk.getAssociatedEntity()) {
                        new ERDAssociation(fk, this, target);
                    }
                }
            }
        } catch (DBException e) {
            log.debug("Error reading foreign keys of " + getName(), e);
        }
    }
}
