// Stand-in for the host platform's ERD link between two entities: made from a foreign key or by the
// diagram's editor, with the column pairs it joins on; it attaches itself to both entities.
package org.jkiss.dbeaver.ext.erd.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;

public class ERDAssociation extends ERDObject<DBSEntityAssociation> {
    private final ERDEntity sourceEntity;
    private final ERDEntity targetEntity;
    private final List<ERDEntityAttribute> sourceAttributes = new ArrayList<>();
    private final List<ERDEntityAttribute> targetAttributes = new ArrayList<>();

    public ERDAssociation(DBSEntityAssociation association, ERDEntity sourceEntity, ERDEntity targetEntity) {
        super(association);
        this.sourceEntity = sourceEntity;
        this.targetEntity = targetEntity;
        sourceEntity.getAssociations().add(this);
        targetEntity.getReferences().add(this);
    }

    public ERDEntity getSourceEntity() {
        return sourceEntity;
    }

    public ERDEntity getTargetEntity() {
        return targetEntity;
    }

    public List<ERDEntityAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public List<ERDEntityAttribute> getTargetAttributes() {
        return targetAttributes;
    }

    public void addCondition(ERDEntityAttribute sourceAttribute, ERDEntityAttribute targetAttribute) {
        sourceAttributes.add(sourceAttribute);
        targetAttributes.add(targetAttribute);
    }
}
